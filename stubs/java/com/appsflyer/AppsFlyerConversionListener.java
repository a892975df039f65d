/*
 * Stand-in for AppsFlyer's AppsFlyerConversionListener (AppsFlyer SDK can't be had here): the
 * install conversion callbacks the SDK's init provider implements.
 */
package com.appsflyer;

import java.util.Map;

/**
 * The AppsFlyer SDK's listener also has onAppOpenAttribution and onAttributionFailure, which are
 * absent here.
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);
}
