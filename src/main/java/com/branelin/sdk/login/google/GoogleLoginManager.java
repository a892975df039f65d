/*
 * Runs Google Play Games sign-in and sign-out for the SDK through a singleton manager and task
 * classes. login and relogin both run GoogleLoginTask, differing only in the silent flag it
 * carries. The non-silent path calls signInSilently, which in this code always reports an error,
 * so it falls through to signInInteractively, which stores a wrapping listener in pendingListener
 * and starts the Google sign-in activity. The host must then forward its activity result to
 * onActivityResult, which takes that listener and reports success, cancel or error. logout runs
 * GoogleLogoutTask, which calls signOut on a client built from the configured server client id.
 */
package com.branelin.sdk.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKCode;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.HashMap;

public class GoogleLoginManager extends BaseAdditionLoginManager<GoogleAccount> {

    private GoogleLoginManager(){}

    /**
     * Holder idiom: the singleton is created when getInstance first touches this class, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    public static GoogleLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Registers the activity's decor view as the host for Play Games popups so they show over the
     * game; with a null activity it only logs.
     */
    private void showLoginTips(final Activity context, GoogleSignInAccount account) {
        if(context == null) {
            LogUtil.d("testLoggoogleLogin showGoogleLoginTips context empty");
            return;
        }
        LogUtil.d("testLoggoogleLogin showGoogleLoginTips show");
        Games.getGamesClient(context, account).setViewForPopups(context.getWindow().getDecorView());
    }

    @Override
    public void login(final Activity activity, final AdditionLoginListener<GoogleAccount> listener) {
        // silent is false, so the task tries the silent path first and then the interactive
        // sign-in.
        startLogin(activity, false, listener);
    }

    @Override
    public void relogin(Activity activity, AdditionLoginListener<GoogleAccount> listener) {
        // silent is true, so the task calls only signInSilently; as written that always ends in
        // onError, so the listener gets an error.
        startLogin(activity, true, listener);
    }


    @Override
    public void logout(Activity activity, final AdditionLogoutListener listener) {

        // Any task error goes to onError and any other outcome to onSuccess; a null listener means
        // the result is dropped.
        BaseTask.runTask(GoogleLogoutTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<Object>() {
            @Override
            public void onFinish(TaskResult<Object> result) {
                if(listener == null) {
                    return;
                }

                if(result.hasError()) {
                    listener.onError(result.getError());
                } else {
                    listener.onSuccess();
                }

            }
        });
    }


    /**
     * Cancellation arrives as a normal result with the cancelled flag set, not as an error, so it
     * is checked after hasError. On success the account may be null, giving a GoogleAccount whose
     * accessors all return null.
     */
    private void startLogin(Activity activity, boolean silent, final AdditionLoginListener<GoogleAccount> listener) {
        BaseTask.runTask(GoogleLoginTask.class, new LoginStartInfo(activity, silent), new BaseTask.FinishListner<LoginResult>() {
            @Override
            public void onFinish(TaskResult<LoginResult> result) {
                if (listener == null) {
                    return;
                }

                if(result.hasError()) {
                    listener.onError(result.getError());
                } else if(result.getValue().isCancelled()) {
                    listener.onCancel();
                } else {
                    listener.onSuccess(new GoogleAccount(result.getValue().getAccount()));
                }

            }
        });
    }


    /**
     * GoogleLoginTask checks for a null or non-activity context before calling this, so the early
     * return is not reached from there; when it is taken, no listener is called.
     */
    private void loginSilentOrInteractive(final Activity activity, final AdditionLoginListener<GoogleAccount> listener) {
        if (activity == null) {
            return;
        }

        if (activity instanceof Activity) {
            // The silent attempt runs first; both its error and its cancel fall back to
            // interactive sign-in, so only the interactive outcome reaches the caller on those
            // paths.
            signInSilently(activity, new AdditionLoginListener<GoogleAccount>() {
                @Override
                public void onSuccess(GoogleAccount account) {

                    LogUtil.d("testLoggoogleLogin silent onSucceed");
                    if(account != null) {
                        LogUtil.d("testLoggoogleLogin showGoogleLoginTips");
                        showLoginTips(activity, account.getSignInAccount());
                    }
                    if(listener != null) {
                        listener.onSuccess(account);
                    }
                }

                @Override
                public void onError(BranelinSDKError error) {
                    LogUtil.d("testLoggoogleLogin silent onFail");
                    signInInteractively(activity, listener);
                }

                @Override
                public void onCancel() {
                    LogUtil.d("testLoggoogleLogin silent onCancel");
                    //cancel 情况下也尝试一次交互式login.
                    signInInteractively(activity, listener);
                }
            });
        }
    }




    /**
     * A null activity is reported as a parameter error before the event is logged. Otherwise the
     * client is built from configuration, and a blank client id makes the build return null, which
     * is reported through the else branch below.
     */
    private void signOut(Activity activity, final AdditionLogoutListener listener) {
        if(activity == null) {

            if(listener != null) {
                listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError).setClientMessage("activity null").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }

            return;
        }

        BranelinSDKEvents.logSDKInfo("SDK_GoogleLogout", new BranelinSDKModuleInfo("sdk", "googlelogin"));
        GoogleSignInClient signInClient = buildSignInClient(activity);
        if(signInClient != null){
            signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    // Success depends only on the Google task completing successfully; a failure
                    // does not pass the task's exception into the SDK error.
                    boolean isSuccess = task.isSuccessful();
                    if(listener != null) {
                        if(isSuccess){
                            listener.onSuccess();
                        }else{
                            listener.onError(BranelinSDKError.newBuilder(10017).setClientMessage("GooglePlayGamesLogoutFail").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                        }
                    }
                }
            });
        }else{
            if(listener != null) {
                listener.onError(BranelinSDKError.newBuilder(10017).setClientMessage("GooglePlayGamesLogoutFailGoogleSignInClientEmpty").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
        }

    }


    /**
     * Returns null when the activity is null or when no server client id is configured; both
     * sign-in and sign-out treat null as a configuration failure.
     */
    private GoogleSignInClient buildSignInClient(Activity activity){
        if(activity == null) {
            return null;
        }
        GoogleSignInOptions options = buildSignInOptions(activity);
        if(options == null) {
            return null;
        }
        return GoogleSignIn.getClient(activity, options);
    }

    private GoogleSignInOptions buildSignInOptions(Context context){
        // The default of "" makes a missing key blank, so options are null rather than built with
        // an empty client id.
        String serverClientId = SDKConfigManager.getConfigValueOrDefault(SDKConfigManager.ConfigName.KEY_GOOGLE_PLAY_GAMES_CLIENT_ID, context, "");
        if(StringUtil.isBlank(serverClientId)){
            return null;
        }
        // Requesting the ID token for the server client id is what makes GoogleAccount's
        // getIdToken, and therefore its account token and JSON, non-null.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(serverClientId)
                .build();
    }

    /**
     * Shared between signInInteractively, which sets it, and onActivityResult, which reads and
     * clears it. Only one is held at a time, so starting a second interactive sign-in before the
     * first result arrives replaces the earlier listener, and that earlier one is never called.
     */
    AdditionLoginListener<GoogleAccount> pendingListener = null;

    private void signInInteractively(final Activity activity, final AdditionLoginListener<GoogleAccount> listener) {

        // The wrapper shows the popup view before forwarding success, so the caller sees the
        // account only after popups are attached.
        pendingListener = new AdditionLoginListener<GoogleAccount>() {
            @Override
            public void onSuccess(GoogleAccount account) {
                if(account != null) {
                    LogUtil.d("testLoggoogleLogin showGoogleLoginTips 1");
                    showLoginTips(activity, account.getSignInAccount());
                }
                if(listener != null) {
                    listener.onSuccess(account);
                }
            }

            @Override
            public void onError(BranelinSDKError error) {
                if(listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onCancel() {
                if(listener != null) {
                    listener.onCancel();
                }
            }
        };


        GoogleSignInClient signInClient = buildSignInClient(activity);
        if(signInClient == null) {
            // The config error goes through the wrapper just stored, so the caller is told
            // immediately and no activity is started.
            pendingListener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKConfigError).setClientMessage("Google Game ConfigError").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return;
        }
        // The result returns to the host activity, not here; it reaches the listener only if the
        // host passes it to onActivityResult with this request code.
        activity.startActivityForResult(
                signInClient.getSignInIntent(),
                BranelinSDKCode.CODE_RequestCode_google_singin);

    }

    /**
     * Never contacts Google: a null activity reports an error ending in "ActivityNull" and every
     * other call reports one ending in "disable", both through the null-checking wrapper. In
     * loginSilentOrInteractive that error is what triggers the interactive fallback.
     */
    private void signInSilently(final Activity activity, final AdditionLoginListener<GoogleAccount> loginListener) {

        final AdditionLoginListener<GoogleAccount> listener = new AdditionLoginListener<GoogleAccount>() {
            @Override
            public void onSuccess(GoogleAccount account) {
                if(loginListener != null) {
                    loginListener.onSuccess(account);
                }
            }

            @Override
            public void onError(BranelinSDKError error) {
                if(loginListener != null) {
                    loginListener.onError(error);
                }
            }

            @Override
            public void onCancel() {
                if(loginListener != null) {
                    loginListener.onCancel();
                }
            }
        };

        if(activity == null) {
            listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePlayLoginError).setClientMessage("silentSignInGoogleFail_ActivityNull").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return;
        }
        listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePlayLoginError).setClientMessage("silentSignInGoogleFail_disable").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
    }



    /**
     * Returns true for the sign-in request code, even on failure, so the host knows the result was
     * consumed, and false for any other code so the host can route it elsewhere.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode == BranelinSDKCode.CODE_RequestCode_google_singin) {
            AdditionLoginListener<GoogleAccount> listener = pendingListener;
            // Clearing the field before dispatch means a repeated or late result for the same code
            // finds a null listener and reports nothing.
            pendingListener = null;

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);


            // A null parse result is reported with domain code 0 and a fixed domain message, since
            // no Google status is available.
            if (result == null) {

                if(listener != null) {
                    listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePlayLoginError).setClientMessage("SignInGoogleOnActivityFailResultIsNull").setDomainCode(0).setDomainMessage("google sign result is null").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                }

                return true;
            }

            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                if(listener != null) {
                    listener.onSuccess(new GoogleAccount(signedInAccount));
                }
                return true;
            } else {
                if (listener != null) {
                    // The status is read only when a listener exists, so with no listener a
                    // failure is not even logged.
                    int statusCode = result.getStatus().getStatusCode();
                    LogUtil.e("Google---onActivityResult:" + statusCode);
                    // Both the sign-in cancel code and the common cancel code count as a user
                    // cancel; in GoogleLoginTask that becomes a finished result with the cancelled
                    // flag, not a failure.
                    if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || statusCode == CommonStatusCodes.CANCELED) {
                        listener.onCancel();
                    } else if (statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        // Example: a NETWORK_ERROR status with no message gives the domain message
                        // "sign in Google game error-1--statusCode:7", with 7 as the domain code.
                        String statusMsg = result.getStatus().getStatusMessage();
                        // 断网的错误码这里会走到。
                        if (statusMsg == null || statusMsg.isEmpty()) {
                            statusMsg = "sign in Google game error-1--statusCode:" + statusCode;
                        }
                        listener.onError(BranelinSDKError.newBuilder(10018)
                                .setClientMessage("SignInGoogleOnActivityFail")
                                .setDomainCode(result.getStatus().getStatusCode())
                                .setDomainMessage(statusMsg)
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                    } else {
                        // Every other failure uses the Play login error code; "error-2" in the
                        // fallback text tells it apart from the network branch above.
                        String statusMsg = result.getStatus().getStatusMessage();
                        if (statusMsg == null || statusMsg.isEmpty()) {
                            statusMsg = "sign in Google game error-2--statusCode:" + statusCode;
                        }
                        listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePlayLoginError).setClientMessage("SignInGoogleOnActivityFail").setDomainCode(result.getStatus().getStatusCode()).setDomainMessage(statusMsg).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                    }
                }

            }

            return true;
        }
        return false;
    }


    /**
     * Value produced by GoogleLoginTask: success sets the account, which may be null, while cancel
     * sets only the flag and leaves the account null.
     */
    private static class LoginResult{
        GoogleSignInAccount  account;
        boolean cancelled = false;

        public GoogleSignInAccount getAccount() {
            return account;
        }

        public LoginResult setAccount(GoogleSignInAccount account) {
            this.account = account;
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

    /**
     * The silent flag selects between the silent-only path and the silent-then-interactive path in
     * GoogleLoginTask; the one-argument constructor makes it false.
     */
    static class LoginStartInfo extends  BaseTaskStartInfo{

        boolean silent = false;

        public LoginStartInfo(Context context) {
            this(context, false);
        }

        public LoginStartInfo(Context context, boolean silent) {
            super(context);
            this.silent = silent;
        }

        public boolean isSilent() {
            return silent;
        }
    }

    /**
     * getSingleTag returns this base class for both subclasses, so login and logout tasks give
     * SingleTask the same tag.
     */
    public abstract static class GoogleAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage>{

        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return GoogleAccountBaseTask.class;
        }
    }

    public static class GoogleLoginTask extends GoogleAccountBaseTask<LoginStartInfo, LoginResult>{

        @Override
        protected void onStart(final LoginStartInfo startInfo, final BaseTask<LoginStartInfo, LoginResult>.CallbackHelper helper) {
            // Both checks fail the task with a parameter error before any event is logged; the
            // non-activity case puts the context's class name in the message.
            if(startInfo.getContext() == null) {
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError).setClientMessage("contextEmpty").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                return;
            }

            if(!(startInfo.getContext() instanceof Activity)) {
                helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError).setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                return;
            }


            // Logs the login event together with whether this is a silent attempt.
            BranelinSDKEvents.logSDKInfo("SDK_GoogleLogin",new HashMap(){

                {
                    put("isSilently",startInfo.isSilent());
                }
            }, new BranelinSDKModuleInfo("sdk", "googlelogin"));

            // Both branches map the three callbacks the same way: success and cancel finish the
            // task with a LoginResult, and errors fail it.
            if(!startInfo.isSilent()) {
                GoogleLoginManager.getInstance().loginSilentOrInteractive((Activity) startInfo.getContext(), new AdditionLoginListener<GoogleAccount>() {
                    @Override
                    public void onSuccess(GoogleAccount account) {
                        // A null account is passed on as a null sign-in account instead of
                        // throwing.
                        helper.finish(new LoginResult().
                                setAccount(account != null ? account.getSignInAccount() : null));
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        helper.fail(error);
                    }

                    @Override
                    public void onCancel() {
                        helper.finish(new LoginResult().setCancelled(true));
                    }
                });
            }else {
                GoogleLoginManager.getInstance().signInSilently((Activity) startInfo.getContext(), new AdditionLoginListener<GoogleAccount>() {
                    @Override
                    public void onSuccess(GoogleAccount account) {
                        helper.finish(new LoginResult().
                                setAccount(account != null ? account.getSignInAccount() : null));
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        helper.fail(error);
                    }

                    @Override
                    public void onCancel() {
                        helper.finish(new LoginResult().setCancelled(true));
                    }
                });
            }

        }

        @Override
        public String getTaskName() {
            return "GoogleLoginTask";
        }
    }

    /**
     * Sign-out task; its start info only needs a context, which signOut treats as an activity.
     */
    public static class GoogleLogoutTask extends GoogleAccountBaseTask<BaseTaskStartInfo, Object>{

        @Override
        protected void onStart(BaseTaskStartInfo info, final BaseTask<BaseTaskStartInfo, Object>.CallbackHelper helper) {
            // The cast fails at runtime if the start info holds a non-activity context; a null
            // context reaches signOut's null check.
            GoogleLoginManager.getInstance().signOut((Activity) info.getContext(), new AdditionLogoutListener() {
                @Override
                public void onSuccess() {
                    helper.fail(null);
                }

                @Override
                public void onError(BranelinSDKError error) {
                    helper.fail(error);
                }
            });
        }

        @Override
        public String getTaskName() {
            return "GoogleLogoutTask";
        }
    }


    /**
     * True only when the context is non-null and Google has a signed-in account cached for it.
     */
    private boolean hasLastSignedInAccount(Context context){
        if(context == null) {
            return false;
        }

        if(GoogleSignIn.getLastSignedInAccount(context) != null){
            return true;
        }

        return false;
    }

}
