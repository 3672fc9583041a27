/*
 * Records whether two marker classes are on the classpath and exposes the results as static flags.
 * The static block runs checkInJarStatus during class initialization, before any getter can run,
 * so the getters never see an unprobed state. Calling checkInJarStatus again probes again and
 * overwrites both flags.
 */
package com.calvatro.soa.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoaEnv {
    private static boolean inAliTomcat = false;
    private static boolean inDubboSpringBoot = false;

    private static final Logger logger = LoggerFactory.getLogger(SoaEnv.class);

    static {
        checkInJarStatus();
    }


    /**
     * Each probe catches Throwable, so a missing class and a linkage error both just give false
     * instead of failing class initialization. The two probes are independent of each other.
     */
    public static void checkInJarStatus() {
        try {
            Class.forName("com.taobao.hsf.app.api.util.HSFApiConsumerBean");
            logger.info("soa env: current project is in ali tomcat");
            inAliTomcat = true;
        } catch (Throwable e) {
            inAliTomcat = false;
            logger.info("soa env: current project is not in ali tomcat");
        }
        try {
            Class.forName("com.alibaba.dubbo.spring.boot.DubboProperties");
            logger.info("soa env: current project is in dubbo spring boot ");
            inDubboSpringBoot = true;
        } catch (Throwable e) {
            inDubboSpringBoot = false;
            logger.info("soa env: current project is not in dubbo spring boot");
        }

    }

    /**
     * 当前项目是否使用了ali tomcat jar包
     *
     * @return true 示当前项目使用了ali tomcat jar包
     */
    public static boolean isInAliTomcat() {
        return inAliTomcat;
    }

    /**
     * 当前项目是否使用了dubbo spring boot jar包
     *
     * @return true 示当前项目使用了dubbo spring boot jar包
     */
    public static boolean isInDubboSpringBoot() {
        return inDubboSpringBoot;
    }
}
