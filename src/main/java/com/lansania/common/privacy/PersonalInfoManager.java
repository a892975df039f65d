/*
 * Keeps the privacy answers in one private preferences file, shared by every instance, and reads
 * them back with fixed defaults. The constructor reports initialization as finished at once,
 * synchronously, before it returns; the ad unit id it takes is not stored.
 */
package com.lansania.common.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansania.common.SdkInitializationListener;

/**
 * Holds whether personal information may be collected. The consent given is kept in the app's
 * preferences; until someone answers, collection is allowed (the game's own terms cover it).
 */
public class PersonalInfoManager {
    private static final String PREFS = "lansania_privacy";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_LEGITIMATE_INTEREST = "legitimate_interest";

    private final SharedPreferences preferences;

    public PersonalInfoManager(Context context, String adUnitId, SdkInitializationListener listener) {
        // The application context is used so the preferences object holds no reference to the
        // caller's activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    public void setAllowLegitimateInterest(boolean allowLegitimateInterest) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new value.
        preferences.edit().putBoolean(KEY_LEGITIMATE_INTEREST, allowLegitimateInterest).apply();
    }

    public boolean shouldAllowLegitimateInterest() {
        // False until a value has been stored.
        return preferences.getBoolean(KEY_LEGITIMATE_INTEREST, false);
    }

    public boolean canCollectPersonalInformation() {
        // True when no consent value has been stored.
        return preferences.getBoolean(KEY_CONSENT, true);
    }
}
