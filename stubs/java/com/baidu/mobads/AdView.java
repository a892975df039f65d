/*
 * Stand-in for the Baidu Mobads SDK's AdView, of which the code only uses the static app id (app
 * sid) that banner and interstitial ads are requested for.
 */
package com.baidu.mobads;

import android.content.Context;

/**
 * A plain holder of the app sid here. The Baidu SDK's AdView is a banner view.
 */
public class AdView {
    private static String appSid;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public static String getAppSid() {
        return appSid;
    }
}
