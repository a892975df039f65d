/*
 * Stand-in for the Fyber Marketplace (Inneractive) SDK: the process-wide SDK state, initialized for one app id
 * until destroy().
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    private static volatile String appId;
    private static volatile boolean gdprConsent;

    public static String getVersion() {
        // A fixed string, not the version of any installed Fyber SDK.
        return "7.4.1";
    }

    public static void initialize(Context context, String appId) {
        InneractiveAdManager.appId = appId;
    }

    public static void destroy() {
        appId = null;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static boolean getGdprConsent() {
        return gdprConsent;
    }

    public static boolean wasInitialized() {
        return appId != null;
    }
}
