/*
 * Stand-in for ByteDance applog's TeaAgent (the applog SDK can't be had here): init takes the config
 * and keeps it; this stand-in reports nothing anywhere.
 */
package com.ss.android.common.applog;

import android.util.Log;

public class TeaAgent {
    private static TeaConfig config;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i("TeaAgent", "init aid=" + teaConfig.aid + " app=" + teaConfig.appName + " channel=" + teaConfig.channel);
    }
}
