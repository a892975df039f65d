/*
 * Builds an app-details settings intent for this package and starts it, swallowing any failure.
 */
package com.base.permission.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of this app, where the player can grant refused permissions.
 */
public final class IntentUtils {

    public static void gotoPermissionSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            // A non-Activity context has no task to launch into, so NEW_TASK is needed there; an
            // Activity opens the page in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Example: on a device with no such settings screen, ActivityNotFoundException is
            // printed and nothing else happens.
            e.printStackTrace();
        }
    }
}
