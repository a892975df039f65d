/*
 * Stand-in for Google Play services' GoogleSignInClient (Play services AARs can't be had here): the
 * sign-in intent opens the stand-in sign-in page; sign-out forgets the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        activity.getSharedPreferences(SignInHubActivity.PREFS, Activity.MODE_PRIVATE).edit()
                .remove(SignInHubActivity.KEY_SIGNED_IN).apply();
        // Comes back already complete, while in Play services sign-out finishes later, after this
        // call.
        return new Task<Void>(null, null);
    }
}
