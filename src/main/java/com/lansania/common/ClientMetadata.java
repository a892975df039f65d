/*
 * Creates one process-wide instance on the first getInstance(Context), built from the application
 * context, and later calls ignore their argument. The identifier lives in a private preferences
 * file, so it stays the same across restarts until the app's data is cleared. AdvertisingId
 * exposes it only through getIdentifier, with a prefix that depends on the consent flag.
 */
package com.lansania.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device facts for the ad requests. The advertising id is this SDK's own random id, kept in the
 * app's preferences (Google Play services' advertising id can't be had here).
 */
public class ClientMetadata {
    /**
     * volatile lets the double-checked creation publish a fully built object to other threads.
     */
    private static volatile ClientMetadata instance;

    private final LansaNiaIdentifier lansaNiaIdentifier;

    private ClientMetadata(Context context) {
        lansaNiaIdentifier = new LansaNiaIdentifier(context.getApplicationContext());
    }

    public static ClientMetadata getInstance(Context context) {
        if (instance == null) {
            synchronized (ClientMetadata.class) {
                if (instance == null) {
                    instance = new ClientMetadata(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null until getInstance(Context) has run.
     */
    public static ClientMetadata getInstance() {
        return instance;
    }

    public LansaNiaIdentifier getLansaNiaIdentifier() {
        return lansaNiaIdentifier;
    }

    public static class LansaNiaIdentifier {
        private final AdvertisingId advertisingInfo;

        LansaNiaIdentifier(Context context) {
            SharedPreferences preferences = context.getSharedPreferences("lansania_identifier", Context.MODE_PRIVATE);
            String id = preferences.getString("ifa", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // apply writes in the background, but the value is already held in memory, so this
                // instance uses it at once.
                preferences.edit().putString("ifa", id).apply();
            }
            advertisingInfo = new AdvertisingId(id);
        }

        public AdvertisingId getAdvertisingInfo() {
            return advertisingInfo;
        }
    }

    public static class AdvertisingId {
        private final String id;

        AdvertisingId(String id) {
            this.id = id;
        }

        /**
         * The id itself only when personal information may be collected.
         */
        public String getIdentifier(boolean canCollectPersonalInformation) {
            // Both branches carry the same id and differ only in the prefix, so abc gives ifa:abc
            // or lansania:abc.
            return canCollectPersonalInformation ? "ifa:" + id : "lansania:" + id;
        }
    }
}
