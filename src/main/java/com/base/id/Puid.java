/*
 * Gives each install one stable id. The first call reads the stored value from preferences, makes
 * and saves a new UUID only when nothing usable is stored, and caches the result in a static field
 * so later calls skip the preferences read.
 */
package com.base.id;

import android.content.Context;

import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;

import java.util.UUID;

/**
 * The per-install id of this device: made once (a random UUID without dashes), kept in the
 * preferences file "sdk_puid" and returned unchanged afterwards. Never null.
 */
public final class Puid {
    private static final String PREF_NAME = "sdk_puid";
    private static final String KEY_PUID = "puid";
    private static String sPuid;

    public static synchronized String getPuid(Context context) {
        // A blank cached or stored value counts as missing, so a whitespace-only stored id is
        // overwritten with a new one.
        if (StringUtil.isBlank(sPuid)) {
            String stored = PreferencesUtil.getString(context, PREF_NAME, KEY_PUID, null);
            if (StringUtil.isBlank(stored)) {
                stored = UUID.randomUUID().toString().replace("-", "");
                PreferencesUtil.putString(context, PREF_NAME, KEY_PUID, stored);
            }
            sPuid = stored;
        }
        return sPuid;
    }
}
