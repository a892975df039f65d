/*
 * Runs the OPPO online-game login as a task and reports its outcome to an AdditionLoginListener.
 * login and relogin both call startLogin. They differ only in the silently flag, which
 * LoginStartInfo carries and which is used just for the logged event. startLogin runs
 * OppoNetLoginTask through BaseTask.runTask and maps the TaskResult to onError, onCancel or
 * onSuccess. The task requires a non-null Activity, then calls GameCenterSDK doLogin. Only after
 * that succeeds does it call doGetTokenAndSsoid, parse the returned JSON into an OppoNetAccount
 * and finish with it. Each failure point reports its own client error code.
 */
package com.branelin.sdk.login.oppoNet;

import android.app.Activity;
import android.content.Context;

import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OPPO网游登录管理器
 */
public class OppoNetLoginManager extends BaseAdditionLoginManager<OppoNetAccount> {

    AdditionLoginListener<OppoNetAccount> pendingListener = null;

    @Override
    public void login(Activity activity, AdditionLoginListener<OppoNetAccount> listener) {
        startLogin(activity,false, listener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {

    }

    /**
     * 单例
     */
    public static OppoNetLoginManager getInstance() {
        // InstanceHolder is loaded on the first getInstance call, so the single instance is
        // created lazily and only once per class loader.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static OppoNetLoginManager INSTANCE = new OppoNetLoginManager();
    }

    @Override
    public void relogin(Activity activity, AdditionLoginListener<OppoNetAccount> listener) {
        startLogin(activity,true, listener);
    }

    /**
     * The isSilently flag only travels inside LoginStartInfo, so login and relogin run the same
     * SDK flow.
     */
    private void startLogin(Activity activity, boolean isSilently, final AdditionLoginListener<OppoNetAccount> listener) {
        BaseTask.runTask(OppoNetLoginTask.class, new LoginStartInfo(activity,isSilently), new BaseTask.FinishListner<LoginResult>() {
            @Override
            public void onFinish(TaskResult<LoginResult> result) {
                // A null listener still runs the task; the result is simply dropped.
                if (listener == null)
                    return;

                // An error takes precedence over the cancel flag. This task never sets cancelled,
                // so every non-error result reaches onSuccess with the parsed account.
                if (result.hasError())
                    listener.onError(result.getError());
                else if (result.getValue().isCancelled())
                    listener.onCancel();
                else
                    listener.onSuccess(result.getValue().getAccount());
            }
        });
    }


    /**
     * Carries either the account or a cancel flag; the setters return this so they can be chained.
     */
    private static class LoginResult{
        OppoNetAccount account;
        boolean cancelled = false;

        public OppoNetAccount getAccount() {
            return account;
        }

        public LoginResult setAccount(OppoNetAccount accounts) {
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


    public static abstract class OppoNetAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        /**
         * Returns the abstract base class as the tag instead of the concrete class, so every task
         * derived from it reports the same tag to SingleTask.
         */
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return OppoNetAccountBaseTask.class;
        }
    }

    public static class OppoNetLoginTask extends OppoNetAccountBaseTask<LoginStartInfo, LoginResult>{
        @Override
        public String getTaskName() {
            return "OppoNetLoginTask";
        }

        @Override
        protected void onStart(final LoginStartInfo startInfo, BaseTask<LoginStartInfo, LoginResult>.CallbackHelper helper) {
            if (startInfo.getContext() == null) {
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError)
                        .setClientMessage("contextEmpty").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                return;
            }

            // Both checks run before any SDK call. A null context fails with contextEmpty; any
            // non-Activity context fails with contextNotActivity followed by its class name.
            if (!(startInfo.getContext() instanceof Activity)) {
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError)
                        .setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                return;
            }
            // The anonymous HashMap subclass fills the event map in its instance initializer,
            // recording whether this was a silent login.
            BranelinSDKEvents.logSDKInfo("SDK_OppoNetLogin"
                    , new HashMap<String, Object>() {
                        {
                            put("isSilently", startInfo.isSilently());
                        }
                    }, new BranelinSDKModuleInfo("sdk", "opponetlogin"));

            try {
                // The two SDK steps run in sequence: doGetTokenAndSsoid is only called from the
                // onSuccess of doLogin. A doLogin failure ends the task with OppoClientLoginFail
                // and the SDK message.
                GameCenterSDK.getInstance().doLogin(startInfo.getContext(), new ApiCallback() {
                    @Override
                    public void onSuccess(String s) {

                        final ApiCallback callback=new ApiCallback() {
                            @Override
                            public void onSuccess(String s) {
                                try{
                                    // The token call returns a JSON string with token and ssoid
                                    // keys. getString throws JSONException if either key is
                                    // missing, which ends the task with OppoClientParseJsonFail
                                    // carrying the raw string.
                                    JSONObject jsonObject=new JSONObject(s);
                                    String token= jsonObject.getString("token");
                                    try {
                                        // The token is URL-encoded as UTF-8 before it is stored,
                                        // so the account and its toJson hold the encoded form; for
                                        // example "a+b/c" becomes "a%2Bb%2Fc". If encoding threw,
                                        // the unencoded token would be kept.
                                        token= URLEncoder.encode(token, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e("编码错误");
                                        e.printStackTrace();
                                    }
                                    String ssoid= jsonObject.getString("ssoid");
                                    LoginResult result=new LoginResult();
                                    result.setAccount(new OppoNetAccount(token,ssoid));
                                    helper.finish(result);
                                }catch (JSONException jsonE){
                                    jsonE.printStackTrace();
                                    helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeOppoClientParseJsonFail)
                                            .setClientMessage(s).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                                }
                            }

                            @Override
                            public void onFailure(final String s, int i) {
                                // A failed token fetch reports OppoClientGetTokenFail with the SDK
                                // message; the int code is not used.
                                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeOppoClientGetTokenFail)
                                        .setClientMessage(s).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                            }
                        };
                        GameCenterSDK.getInstance().doGetTokenAndSsoid(callback);
                    }

                    @Override
                    public void onFailure(final String s, int i) {
                        helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeOppoClientLoginFail)
                                .setClientMessage(s).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());                    }
                });

            } catch (Exception e) {
                // An exception thrown by the doLogin call is reported as OppoClientLoginFail, with
                // the exception message as the client message.
                e.printStackTrace();
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeOppoClientLoginFail)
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
