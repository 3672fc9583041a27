/*
 * Builds one shared Properties on first call from classpath soa.properties, or empty if absent,
 * and hands that same mutable instance to every later caller.
 */
package com.calvatro.soa.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置：classpath下的soa.properties，JVM系统属性优先
 */
public class ProperitesContainer {
    private static Properties properties;

    public static synchronized Properties provider() {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = ProperitesContainer.class.getClassLoader().getResourceAsStream("soa.properties")) {
                if (in != null)
                    loaded.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("soa.properties load error", e);
            }
            // Copied after the file so system properties override it, and copied only once, at
            // first call.
            loaded.putAll(System.getProperties());
            properties = loaded;
        }
        return properties;
    }
}
