/*
 * Stand-in for ByteDance applog's TeaConfig (the applog SDK can't be had here): the settings that
 * TeaConfigBuilder makes and TeaAgent.init takes.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
    final Context context;
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
