/*
 * Binds an OPPO account type to the current SDK account after SDK init and reports the current
 * account on success. A context that is not an Activity fails at once with ParamError and
 * contextError, because bindAdditionAccount needs an Activity. Each bind outcome leads to exactly
 * one helper call, and a cancel becomes a UserCanceled error with the message cancel.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdLinkOppoNet extends SdkinitDependentTask<BaseTaskStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startinfo, final CallbackHelper helper) {
        if (startinfo.getContext()!=null&&startinfo.getContext() instanceof Activity) {
            final Activity activity=(Activity)startinfo.getContext();
            CommonLoginManager.getInstance().bindAdditionAccount(activity,BaseAdditionAccount.AccountType.oppoNet, new CommonLoginManager.BindAccountListener() {
                @Override
                public void onBindSucceed() {
                    // The bind callback supplies no account, so the result is the current account
                    // read again from CommonAccountManager.
                    helper.finish(CommonAccountManager.getInstance(activity).getCurrentAccount());
                }

                @Override
                public void onBindFail(BranelinSDKError error) {
                    helper.fail(error);
                }

                @Override
                public void onBindCancel() {
                    helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserCanceled).setClientMessage("cancel").build());
                }
            });
        }else {
            helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError).setClientMessage("contextError").build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdLinkOppoNet";
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, BranelinSDKError error) {
        // Returns false for every init error without inspecting it.
        return false;
    }
}
