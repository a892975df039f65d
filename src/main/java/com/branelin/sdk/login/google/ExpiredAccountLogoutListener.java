/*
 * Turns the end of a sign-out into a login failure. Whichever logout callback runs, the stored
 * login listener receives one freshly built client-domain error, and no other state changes. A
 * null listener makes both callbacks do nothing.
 */
package com.branelin.sdk.login.google;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;

/**
 * Both outcomes of a logout end in the same error 10016, so the login listener sees the expired
 * account whether or not the sign-out worked.
 */
class ExpiredAccountLogoutListener implements BaseAdditionLoginManager.AdditionLogoutListener {

    final GoogleLoginManager manager;
    final BaseAdditionLoginManager.AdditionLoginListener listener;

    ExpiredAccountLogoutListener(GoogleLoginManager manager, BaseAdditionLoginManager.AdditionLoginListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        if(listener != null) {
            listener.onError(BranelinSDKError.newBuilder(10016).setClientMessage("lastGoogleAcccountExpired").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
        }
    }

    @Override
    public void onError(BranelinSDKError error) {
        // The error passed in is not forwarded, so the login side cannot tell a failed sign-out
        // from a completed one.
        if(listener != null) {
            listener.onError(BranelinSDKError.newBuilder(10016).setClientMessage("lastGoogleAcccountExpired").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
        }
    }
}
