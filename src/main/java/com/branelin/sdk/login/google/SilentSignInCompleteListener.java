/*
 * Receives the completion of a Google Play services sign-in task and reports it once to the stored
 * login listener, either as a GoogleAccount wrapping the task result or as a client-domain error.
 */
package com.branelin.sdk.login.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;

/**
 * Maps a completed Google sign-in task to the login listener: success wraps the result account,
 * and failure reports 10017 with the task exception attached, which may be null.
 */
class SilentSignInCompleteListener implements OnCompleteListener<GoogleSignInAccount> {
    final BaseAdditionLoginManager.AdditionLoginListener listener;
    final GoogleLoginManager manager;
    SilentSignInCompleteListener(GoogleLoginManager manager, BaseAdditionLoginManager.AdditionLoginListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onComplete(Task<GoogleSignInAccount> task) {
        // Success is tested first because getResult on a failed task throws rather than returning
        // null.
        if (task.isSuccessful()) {
            // The signed in account is stored in the task's result.
            GoogleSignInAccount signedInAccount = task.getResult();
            if(listener != null) {
                listener.onSuccess(new GoogleAccount(signedInAccount));
            }
        } else {
            Exception e = task.getException();
            // The stack trace is printed only when an exception exists; with no listener that
            // print is the only trace of a failure, and a success is dropped.
            if(e != null) {
                e.printStackTrace();
            }

            if(listener != null) {
                listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePlayLoginError).setClientMessage("silentSignInGoogleFail").setException(e).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
        }
    }
}
