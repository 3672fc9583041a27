package com.alibaba.dubbo.spring.boot;

/** 测试用：让SoaEnv看到dubbo spring boot的jar包 */
public class DubboProperties {
}
