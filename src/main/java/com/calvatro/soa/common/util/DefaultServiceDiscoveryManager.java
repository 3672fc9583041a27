/*
 * Loads DefaultServiceDiscovery implementations through ServiceLoader once, at class
 * initialization, and hands out the first one found.
 */
package com.calvatro.soa.common.util;

import com.calvatro.soa.DefaultServiceDiscovery;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class DefaultServiceDiscoveryManager {

    /**
     * Keyed by implementation class name, so a duplicate class replaces the earlier entry;
     * LinkedHashMap keeps loader order.
     */
    private static Map<String, DefaultServiceDiscovery> serviceDiscoveryCaches = new LinkedHashMap<>();

    static {
        ServiceLoader<DefaultServiceDiscovery> serviceLoaders = ServiceLoader.load(DefaultServiceDiscovery.class);
        for (DefaultServiceDiscovery dsd : serviceLoaders) {
            serviceDiscoveryCaches.put(dsd.getClass().getName(), dsd);
        }
    }

    public static DefaultServiceDiscovery getServiceDiscovery() {
        if (serviceDiscoveryCaches.size() > 0) {
            // Returns the earliest-loaded provider; with none loaded, a RuntimeException is thrown
            // instead.
            return serviceDiscoveryCaches.values().iterator().next();
        }
        throw new RuntimeException("找不到ServiceDiscovery");
    }
}
