/*
 * Stand-in for Google Play services' sign-in page (Play services AARs can't be had here). It answers
 * plainly: the device's Google account (an id kept on the device) signs in at once, with an id
 * token issued for the requested server client id ("idtoken.<id>.<client id>").
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {
    public static final String PREFS = "gms-signin";
    public static final String KEY_SIGNED_IN = "signedIn";
    public static final String EXTRA_ID = "googleSignInAccount.id";
    public static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        String id = sp.getString(EXTRA_ID, null);
        if (id == null) {
            id = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
        }
        sp.edit().putString(EXTRA_ID, id).putBoolean(KEY_SIGNED_IN, true).apply();
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, "idtoken." + id + "." + clientId));
        finish();
    }
}
