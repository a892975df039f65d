/*
 * Forwards activity results to the login manager, but only after app init has run. Before init,
 * onAppinitError returns false, so the task fails with the not-initialised error.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.login.google.GoogleLoginManager;

public class CmdActivityResult extends AppinitDependentTask<ActivityResultInfo, Object> {

    @Override
    public String getTaskName() {
        return "CmdActivityResult";
    }

    @Override
    protected boolean onAppinitError(ActivityResultInfo activityResultInfo, BranelinSDKError e) {
        return false;
    }

    @Override
    protected void onAppinitFinish(ActivityResultInfo activityResultInfo, CallbackHelper helper) {
        if (activityResultInfo != null) {
			// The context is cast to Activity, so the result info must be built with an Activity
			// or this line throws ClassCastException.
			GoogleLoginManager.getInstance().onActivityResult((Activity)activityResultInfo.getContext(),activityResultInfo.getRequestCode(),activityResultInfo.getResultCode(),activityResultInfo.getData());
        }

    }

}
