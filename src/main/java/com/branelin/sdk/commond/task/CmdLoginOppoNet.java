/*
 * Logs in with the OPPO account type only, after SDK init, passing the create-account flag from
 * the start info to CommonLoginManager. Unlike CmdLogin there is no distributor check, no device
 * fallback and no bind, so each outcome leads to exactly one helper call. A cancel becomes a
 * UserCanceled error, and a context that is not an Activity fails with ParamError and
 * contextError.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;

public class CmdLoginOppoNet extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startinfo, final CallbackHelper helper) {
        if (startinfo.getContext()!=null&&startinfo.getContext() instanceof Activity) {
            final Activity activity=(Activity)startinfo.getContext();
            CommonLoginManager.getInstance().loginAdditionAccount(activity,BaseAdditionAccount.AccountType.oppoNet,startinfo.isCreateAccount(),new CommonLoginManager.LoginListener() {
                @Override
                public void onLoginSucceed(CommonAccount account) {
                    // The account comes straight from the login callback and is not read again
                    // from the account manager.
                    helper.finish(account);
                }

                @Override
                public void onLoginFail(BranelinSDKError error) {
                    helper.fail(error);
                }

                @Override
                public void onLoginCancel() {
                    helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserCanceled).setClientMessage("cancel").build());
                }
            });
        }else {
            helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError).setClientMessage("contextError").build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdLoginOppoNet";
    }

    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError error) {
        // Returns false for every init error, whatever its kind.
        return false;
    }
}
