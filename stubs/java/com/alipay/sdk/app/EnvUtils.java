/*
 * Stand-in for the Alipay SDK's EnvUtils (the Alipay SDK can't be had here): the environment the
 * SDK pays in.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE
    }

    /**
     * Always ONLINE here. The Alipay SDK also has SANDBOX, chosen with EnvUtils.setEnv.
     */
    public static EnvEnum geEnv() {
        return EnvEnum.ONLINE;
    }
}
