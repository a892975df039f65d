/*
 * Stand-in for Google Play services' GoogleSignIn (Play services AARs can't be had here).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SignInHubActivity.PREFS, Context.MODE_PRIVATE);
        if (!sp.getBoolean(SignInHubActivity.KEY_SIGNED_IN, false)) {
            return null;
        }
        return new GoogleSignInAccount(sp.getString(SignInHubActivity.EXTRA_ID, null), null);
    }
}
