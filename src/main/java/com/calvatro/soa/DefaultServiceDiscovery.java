package com.calvatro.soa;

/**
 * 服务发现，由使用方通过META-INF/services注册实现
 */
public interface DefaultServiceDiscovery {
}
