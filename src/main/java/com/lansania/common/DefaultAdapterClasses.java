/*
 * Keeps the fallback adapter configuration class names in a fixed order, plus a helper that
 * rewrites hub-prefixed report tokens into event names.
 */
package com.lansania.common;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The adapter configurations LansaNia starts when the ad settings name none, and the event names
 * behind the report tokens.
 */
public class DefaultAdapterClasses {
    private static final String HUB_PREFIX = "myhub";
    private static final String EVENT_PREFIX = "Lansania";

    public static final Set<String> CLASS_NAMES = new LinkedHashSet<>(Arrays.asList(
            "com.lansania.mobileads.BaiduAdapterConfiguration",
            "com.lansania.mobileads.GDTAdapterConfiguration",
            "com.lansania.mobileads.MintegralAdapterConfiguration",
            "com.lansania.mobileads.FyberAdapterConfiguration"));

    public static Set<String> getClassNamesSet() {
        // A fresh copy each time, so a caller changing its set leaves CLASS_NAMES and later
        // callers untouched.
        return new LinkedHashSet<>(CLASS_NAMES);
    }

    /**
     * "myhubX" is the event "LansaniaX"; any other name is kept as it is.
     */
    public static String eventName(String token) {
        if (token != null && token.startsWith(HUB_PREFIX)) {
            // Only the prefix is swapped, so myhubClick becomes LansaniaClick; a null token comes
            // back null.
            return EVENT_PREFIX + token.substring(HUB_PREFIX.length());
        }
        return token;
    }
}
