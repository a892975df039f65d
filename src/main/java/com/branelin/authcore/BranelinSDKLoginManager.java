/*
 * Serves as the public entry point for sign-in. Each login, link or auto-login method starts a
 * BaseTask command class with a start-info object, then turns the task's CommonAccount result into
 * an SDK result object or an error on the supplied callback. The three per-provider logins differ
 * only in the command class they run, and each takes an optional create-account flag from its
 * request. fetchCurrentLinkedAccount and lastLoginType run no task; they read the current account
 * or the last login type directly. One shared instance is reached through getInstance.
 */
package com.branelin.authcore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.util.StringUtil;
import com.branelin.authcore.info.FetchLinkedAccountRequest;
import com.branelin.authcore.info.FetchLinkedAccountResult;
import com.branelin.authcore.info.LinkRequest;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithOppoNetRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.transform.BranelinTransMaker;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.commond.task.CmdLinkGooglePlayGame;
import com.branelin.sdk.commond.task.CmdLogin;
import com.branelin.sdk.commond.task.CmdLoginDevice;
import com.branelin.sdk.commond.task.CmdLoginGoogle;
import com.branelin.sdk.commond.task.CmdLoginOppoNet;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

public class BranelinSDKLoginManager implements IPublic {

    private BranelinSDKLoginManager() { }

    public static BranelinSDKLoginManager getInstance() {
        // The holder class is loaded only on the first getInstance call, and the JVM runs class
        // initialization at most once, so the instance is created lazily without explicit locking.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static BranelinSDKLoginManager instance = new BranelinSDKLoginManager();
    }

    public void loginWithGooglePlayGame(Context context, LoginWithGooglePlayGameRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // A null request means no new account is created; the flag is handed to the task
        // unchanged.
        boolean isCreateAccount = request == null ? false : request.isCreateAccount();
        BaseTask.runTask(CmdLoginGoogle.class, new SingleLoginTypeStartInfo(context, isCreateAccount),
                new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                // A null callback only discards the outcome; the task is started either way.
                if (callback != null) {
                    if (result.isSuccess()) {
                        // If the task succeeds with a null account, parse yields null and the
                        // result wraps a null token.
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getValue())));
                    } else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }

    public void loginWithOppoNet(Context context, LoginWithOppoNetRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Same flow as loginWithGooglePlayGame, with CmdLoginOppoNet as the command.
        boolean isCreateAccount = request == null ? false : request.isCreateAccount();
        BaseTask.runTask(CmdLoginOppoNet.class, new SingleLoginTypeStartInfo(context, isCreateAccount),
                new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getValue())));
                    } else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }


    public void loginWithDevice(Context context, LoginWithDeviceRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        boolean isCreateAccount = request == null ? false : request.isCreateAccount();
        BaseTask.runTask(CmdLoginDevice.class, new SingleLoginTypeStartInfo(context, isCreateAccount),
                new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getValue())));
                    } else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }

    public void linkGooglePlayGame(Context context, BranelinSDKCallback<LinkResult> callback) {
        linkGooglePlayGame(context, null, callback);
    }

    public void linkGooglePlayGame(Context context, LinkRequest request, BranelinSDKCallback<LinkResult> callback) {
        BaseTask.runTask(CmdLinkGooglePlayGame.class, new BaseTaskStartInfo(context),
                new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        // Success reports an empty LinkResult; the account value from the task is
                        // not passed to the caller here.
                        callback.success(new LinkResult());
                    } else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }

    public void fetchCurrentLinkedAccount(Context context, BranelinSDKCallback<FetchLinkedAccountResult> callback) {
        fetchCurrentLinkedAccount(context, null, callback);
    }

    public void fetchCurrentLinkedAccount(Context context, FetchLinkedAccountRequest request, BranelinSDKCallback<FetchLinkedAccountResult> callback) {
        // A null callback is ignored, as in the task-based methods.
        if (callback == null) return;
        // The callback is invoked before this method returns, with a linked-account list built
        // from the current account.
        CommonAccount account = CommonAccountManager.getInstance(context).getCurrentAccount();
        if (account != null) {
            BranelinSDKLinkedAccount sdkAccount = new BranelinSDKLinkedAccount();
            BranelinTransMaker.transferData(sdkAccount, account);
            callback.success(new FetchLinkedAccountResult(sdkAccount));
        } else {
            // A missing current account is reported as the user-not-logged-in client error rather
            // than as an empty list.
            callback.failure(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserNotLoggedIn).setClientMessage("notLogin").build());
        }
    }

    public void autoLoginAndLink(Activity activity, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Passes Unknow, so the login command receives "UNKNOW" as its account type, whereas the
        // Google Play variant below passes "GOOGLE_PLAY_GAME".
        autoLoginAndLink(activity, BranelinSDKAccountType.Unknow, callback);
    }

    public void autoLoginAndLinkWithGooglePlayPriority(Activity activity, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        Log.i("LManager","autoLoginAndLinkWithGooglePlayPriority");
        autoLoginAndLink(activity, BranelinSDKAccountType.Google, callback);
    }

    public void autoLoginAndLink(Activity activity, BranelinSDKAccountType type, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // type must not be null, since its name is read before the task starts; a null type throws
        // NullPointerException here.
        BaseTask.runTask(CmdLogin.class, new LoginInfo(activity).setAccountType(type.getName()), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                // Failure is decided by hasError rather than isSuccess as in the other methods, so
                // any result without an error counts as success.
                if (result.hasError()) {
                    if (callback != null) {
                        callback.failure(result.getError());
                    }
                }  else {
                    if (callback != null)
                    callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getValue())));
                }
            }
        });
    }

    public BranelinSDKAccountType lastLoginType(Context context) {
        // Returns null when there is no recorded last login or its value is blank, and Unknow when
        // the value is present but matches no constant, so callers can tell the two cases apart.
        BaseAdditionAccount.AccountType accountType = CommonLoginManager.getInstance().getLastLoginType(context);
        String typeStr = accountType == null ? null : accountType.getValue();
        return StringUtil.isBlank(typeStr) ? null : BranelinSDKAccountType.parse(typeStr);
    }
}
