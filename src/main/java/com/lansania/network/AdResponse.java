/*
 * Holds one waterfall step, built by fromJson from one element of the server's "waterfall" array.
 * Every string field comes from optString, so a missing key yields "" rather than null. The server
 * extras are flattened to a map of strings. The values sit in final fields that loaders read, and
 * toString leaves out the extras and the tracking URL.
 */
package com.lansania.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One step of an ad unit's waterfall as the ad server gives it: the network, the adapter class
 * that loads it, that adapter's server extras, and the click-tracking URL whose encoded query
 * carries the prices.
 */
public class AdResponse {
    private final String adUnitId;
    private final String networkType;
    private final String customEventClassName;
    private final Map<String, String> serverExtras;
    private final String clickTrackingUrl;

    public AdResponse(String adUnitId, String networkType, String customEventClassName,
                      Map<String, String> serverExtras, String clickTrackingUrl) {
        this.adUnitId = adUnitId;
        this.networkType = networkType;
        this.customEventClassName = customEventClassName;
        // A null map becomes an empty one, so getServerExtras().get(key) can always be called.
        this.serverExtras = serverExtras == null ? new HashMap<String, String>() : serverExtras;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    /** One waterfall entry of the ad server's answer for a unit. */
    static AdResponse fromJson(String adUnitId, JSONObject json) {
        Map<String, String> extras = new HashMap<>();
        // If "serverExtras" is absent or not a JSON object, the result is an empty map.
        JSONObject extrasJson = json.optJSONObject("serverExtras");
        if (extrasJson != null) {
            Iterator<String> keys = extrasJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text; for example, the number 3 is stored
                // as "3".
                extras.put(key, extrasJson.optString(key));
            }
        }
        // Each missing field becomes "", never null.
        return new AdResponse(adUnitId, json.optString("networkType"), json.optString("customEventClassName"),
                extras, json.optString("clickTrackingUrl"));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    @Override
    public String toString() {
        return "AdResponse{adUnitId=" + adUnitId + ", networkType=" + networkType
                + ", customEventClassName=" + customEventClassName + "}";
    }
}
