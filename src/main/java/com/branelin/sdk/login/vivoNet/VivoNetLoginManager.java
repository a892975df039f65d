/*
 * Runs the vivo online-game login as a task and passes the result to an AdditionLoginListener.
 * login and relogin both go through startLogin, which runs VivoNetLoginTask via BaseTask.runTask
 * and maps the TaskResult to onError, onCancel or onSuccess. The task requires a non-null
 * Activity, registers a VivoAccountCallback and then calls VivoUnionSDK.login. The callback
 * finishes the task either with a VivoNetAccount or with a result marked cancelled.
 */
package com.branelin.sdk.login.vivoNet;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

/**
 * VIVO网游登录管理器
 */
public class VivoNetLoginManager extends BaseAdditionLoginManager<VivoNetAccount> {

    AdditionLoginListener<VivoNetAccount> pendingListener = null;

    @Override
    public void login(Activity activity, AdditionLoginListener<VivoNetAccount> listener) {
        startLogin(activity,false, listener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {

    }

    /**
     * 单例
     */
    public static VivoNetLoginManager getInstance() {
        // InstanceHolder is loaded on the first getInstance call, so the single instance is
        // created lazily and only once per class loader.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static VivoNetLoginManager INSTANCE = new VivoNetLoginManager();
    }

    @Override
    public void relogin(Activity activity, AdditionLoginListener<VivoNetAccount> listener) {
        startLogin(activity,true, listener);
    }

    private void startLogin(Activity activity, boolean isSilently, final AdditionLoginListener<VivoNetAccount> listener) {
        BaseTask.runTask(VivoNetLoginTask.class, new LoginStartInfo(activity,isSilently), new BaseTask.FinishListner<LoginResult>() {
            @Override
            public void onFinish(TaskResult<LoginResult> result) {
                // A null listener still runs the task; the result is simply dropped.
                if (listener == null)
                    return;

                // An error wins over a cancel. A cancelled result carries no account, so
                // isCancelled is checked first; this keeps onSuccess from receiving a null
                // account.
                if (result.hasError())
                    listener.onError(result.getError());
                else if (result.getValue().isCancelled())
                    listener.onCancel();
                else
                    listener.onSuccess(result.getValue().getAccount());
            }
        });
    }


    private static class LoginResult{
        VivoNetAccount account;
        boolean cancelled = false;

        public VivoNetAccount getAccount() {
            return account;
        }

        public LoginResult setAccount(VivoNetAccount accounts) {
            this.account = accounts;
            return this;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public LoginResult setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }


    public static abstract class VivoNetAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        /**
         * Returns the abstract base class as the tag, so every task derived from it reports the
         * same tag to SingleTask rather than its own class.
         */
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return VivoNetAccountBaseTask.class;
        }
    }

    public static class VivoNetLoginTask extends VivoNetAccountBaseTask<LoginStartInfo, LoginResult>{
        @Override
        public String getTaskName() {
            return "VivoNetLoginTask";
        }

        @Override
        protected void onStart(final LoginStartInfo startInfo, BaseTask<LoginStartInfo, LoginResult>.CallbackHelper helper) {
            if (startInfo.getContext() == null) {
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError)
                        .setClientMessage("contextEmpty").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                return;
            }

            // This check is what makes the Activity casts below valid for registerAccountCallback
            // and login. A non-Activity context fails with its class name in the message.
            if (!(startInfo.getContext() instanceof Activity)) {
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError)
                        .setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                return;
            }
            // The anonymous HashMap subclass fills the event map in its instance initializer,
            // recording only the silently flag.
            BranelinSDKEvents.logSDKInfo("SDK_VivoNetLogin"
                    , new HashMap<String, Object>() {
                        {
                            put("isSilently", startInfo.isSilently());
                        }
                    }, new BranelinSDKModuleInfo("sdk", "vivonetlogin"));

            try {
                // The callback is registered before login is called so that the SDK's answer has a
                // receiver. Each run registers a new callback.
                VivoUnionSDK.registerAccountCallback((Activity) startInfo.getContext(), new VivoAccountCallback() {
                    @Override
                    public void onVivoAccountLogin(String s, String openId, String authToken) {
                        // The openId is copied to VivoPayManager.openId for use by the payment side
                        // before the result is reported.
                        VivoPayManager.openId=openId;
                        LoginResult loginResult=new LoginResult();
                        loginResult.setAccount(new VivoNetAccount(authToken,openId));
                        helper.finish(loginResult);
                    }

                    @Override
                    public void onVivoAccountLoginCancel() {
                        // A cancel finishes the task normally, with no account and cancelled set;
                        // startLogin turns this into onCancel.
                        LoginResult loginResult=new LoginResult();
                        loginResult.setCancelled(true);
                        helper.finish(loginResult);

                    }

                    // This method is left empty, so a logout reported by the SDK neither finishes
                    // nor fails the task.
                    @Override
                    public void onVivoAccountLogout(int i) {

                    }
                });
                VivoUnionSDK.login((Activity) startInfo.getContext());

            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown while registering or starting the login is reported as
                // VivoClientLoginFail, with the exception message.
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeVivoClientLoginFail)
                        .setClientMessage(e.getMessage()).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
        }
    }

    /**
     * Carries the context required by BaseTaskStartInfo plus the silently flag; the one-argument
     * constructor defaults the flag to false.
     */
    static class LoginStartInfo extends BaseTaskStartInfo{
        boolean silently = false;

        public LoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public LoginStartInfo(Context context) {
            this(context, false);
        }

        public boolean isSilently() {
            return silently;
        }
    }
}
