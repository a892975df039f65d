/*
 * Stand-in for the Baidu Mobads SDK's video ad manager, com.baidu.mobad.video.XAdManager: one per
 * process, holding the app id (app sid) that video ads are requested for.
 */
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {
    private static XAdManager instance;
    private String appSid;

    public static synchronized XAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new XAdManager();
        }
        return instance;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public String getAppSid() {
        return appSid;
    }
}
