/*
 * Gathers every provider of a service interface that the JDK ServiceLoader finds into a list,
 * logging each implementation class as it is loaded.
 */
package com.calvatro.soa.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLoaderUtil {


    private static final Logger LOG = LoggerFactory.getLogger(ServiceLoaderUtil.class);

    public static <T> List<T> load(Class<T> clazz) {
        List<T> result = new ArrayList<T>();

        // Uses the thread context class loader; when no provider is registered, the result is an
        // empty list rather than null.
        ServiceLoader<T> loaders = ServiceLoader.load(clazz);
        for (T loader : loaders) {
            result.add(loader);
            LOG.info("加载[" + clazz.getSimpleName() + "]: " + loader.getClass().getName());
        }

        return result;
    }

}
