/*
 * Holds the Spring bean names as shared string constants, so that bean definitions and lookups use
 * the same text.
 */
package com.calvatro.soa.common.constant;

public class SpringBeanNameConstants {


    /**
     * 作用：loadBalancedRestTemplate beanName
     */
    public static final String LOAD_BALANCED_REST_TEMPLATE = "loadBalancedRestTemplate";



    /**
     作用：cloudMvcInterceptor beanName
     */
    public static final String CLOUD_MVC_INTERCEPTOR = "cloudMvcInterceptor";

}
