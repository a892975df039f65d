/*
 * Stand-in for Google Play Games' Games entry point (Play services AARs can't be had here).
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        // Both arguments are ignored, while Play Games binds the client to them.
        return new GamesClient();
    }
}
