/*
 * Expects ServiceLoaderUtil to load exactly one DefaultServiceDiscovery, the nested Discovery, and
 * DefaultServiceDiscoveryManager to return it, and SoaEnv to find the Dubbo Spring Boot class but
 * not Ali Tomcat.
 */
package com.calvatro.soa.common.util;

import com.calvatro.soa.DefaultServiceDiscovery;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ServiceLoaderUtilTest {
    public static class Discovery implements DefaultServiceDiscovery {
    }

    @Test
    void loadsRegisteredServiceDiscovery() {
        List<DefaultServiceDiscovery> loaded = ServiceLoaderUtil.load(DefaultServiceDiscovery.class);
        assertEquals(1, loaded.size());
        assertInstanceOf(Discovery.class, loaded.get(0));
        assertInstanceOf(Discovery.class, DefaultServiceDiscoveryManager.getServiceDiscovery());
    }

    @Test
    void detectsContainerJars() {
        // True because the test tree defines com.alibaba.dubbo.spring.boot.DubboProperties.
        assertTrue(SoaEnv.isInDubboSpringBoot());
        assertFalse(SoaEnv.isInAliTomcat());
    }
}
