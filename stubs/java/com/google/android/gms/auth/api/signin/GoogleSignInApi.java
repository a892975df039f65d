/*
 * Stand-in for Google Play services' GoogleSignInApi (Play services AARs can't be had here).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
