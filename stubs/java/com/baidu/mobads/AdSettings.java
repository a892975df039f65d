/*
 * Stand-in for the Baidu Mobads SDK's settings, com.baidu.mobads.AdSettings.
 */
package com.baidu.mobads;

public class AdSettings {
    private static boolean supportHttps;

    public static void setSupportHttps(boolean support) {
        supportHttps = support;
    }
}
