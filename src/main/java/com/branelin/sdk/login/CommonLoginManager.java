/*
 * Logs a user in to the SDK server and links third-party accounts to that login. A login provider
 * is chosen by account type and runs the client-side login. The account it returns is sent as JSON
 * to the login endpoint, or to the link-account endpoint when binding. On a successful login, the
 * parsed CommonAccount becomes the current account, the session-token header is set, the account
 * type is saved to preferences and finished-listeners are notified. Public logins go through
 * LoginAdditionAccountTask, which calls back into this singleton's doLoginAdditionAccount.
 * Client-side network errors and the server's relogin state code both fall back to
 * startReloginFlow, which logs in again with the stored relogin token of the first saved account.
 */
package com.branelin.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount.AccountType;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.google.GoogleLoginManager;
import com.branelin.sdk.login.oppoNet.OppoNetLoginManager;
import com.branelin.sdk.login.vivoNet.VivoNetLoginManager;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.LinkAccountRequest;
import com.branelin.sdk.network.routers.LoginAccountRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一的登录管理
 */

public class CommonLoginManager {
    /**
     * Holds the account parsed from the latest successful server login, or null before one. It is
     * assigned inside the Retrofit callback before its null check, so a failed parse leaves it
     * null. bindAccountAtServer adds newly linked accounts to this same object and stores it as
     * the current account.
     */
    CommonAccount account = null;

    /**
     * Preference file name and key. saveLastLoginType writes the AccountType value string under
     * them after each successful server login, and getLastLoginType reads it back.
     */
    final String prefName = "PrefLastLoginType";
    final String prefKey = "lastLoginType";

    /**
     * Pairs one AccountType with the BaseAdditionLoginManager that performs its client-side login.
     * Implementations are found by reflection in ProviderRegistry, so each one needs a no-argument
     * constructor the constructor below can call.
     */
    interface LoginProvider {
        AccountType getAccountType();

        BaseAdditionLoginManager createLoginManager();
    }

    /**
     * The constructor instantiates every class nested here. Adding a login type only takes adding
     * a static nested class that implements LoginProvider; no other registration step exists.
     */
    static class ProviderRegistry {
        static class DeviceProvider implements LoginProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.device;
            }

            @Override
            public BaseAdditionLoginManager createLoginManager() {
                // The device provider builds a new manager on each call, while the three other
                // providers hand back their manager's getInstance() result.
                return new DeviceLoginManager();
            }
        }

        static class VivoProvider implements LoginProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.vivoNet;
            }

            @Override
            public BaseAdditionLoginManager createLoginManager() {
                return VivoNetLoginManager.getInstance();
            }
        }

        static class OppoProvider implements LoginProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.oppoNet;
            }

            @Override
            public BaseAdditionLoginManager createLoginManager() {
                return OppoNetLoginManager.getInstance();
            }
        }

        static class GoogleProvider implements LoginProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.googlePlayGame;
            }

            @Override
            public BaseAdditionLoginManager createLoginManager() {
                return GoogleLoginManager.getInstance();
            }
        }
    }

    /**
     * Keyed by AccountType.getValue() rather than the enum, so two providers reporting the same
     * value leave only the one instantiated last. It is filled only in the constructor and read
     * only by getLoginManager.
     */
    Map<String, CommonLoginManager.LoginProvider> providers = new HashMap<>();

    /**
     * Class.newInstance needs an accessible no-argument constructor. A nested class that cannot be
     * instantiated or cast to LoginProvider is skipped by the empty catch. Its type then surfaces
     * later only as a "BaseAdditionLoginManager not found" failure.
     */
    private CommonLoginManager() {
        // 通过反射注册 ProviderRegistry 中声明的所有登录提供者
        Class<?>[] providerClasses = ProviderRegistry.class.getDeclaredClasses();
        if (providerClasses != null) {
            for (Class<?> zClass : providerClasses) {
                try {
                    LoginProvider provider = (LoginProvider) zClass.newInstance();
                    // Registration is keyed by the type the provider itself reports, not by the
                    // nested class name.
                    providers.put(provider.getAccountType().getValue(), provider);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches SingletonHolder. JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        static CommonLoginManager INSTANCE = new CommonLoginManager();
    }

    public static CommonLoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Returns null when no provider is registered for the type. A null accountType throws
     * NullPointerException at getValue() before the lookup.
     */
    private BaseAdditionLoginManager getLoginManager(AccountType accountType) {
        LoginProvider provider = providers.get(accountType.getValue());
        if (provider == null) {
            return null;
        }

        return provider.createLoginManager();
    }

    /**
     * Returns the in-memory account from the latest successful server login or bind, or null if
     * none succeeded in this process.
     */
    public CommonAccount getAccount() {
        return account;
    }

    /**
     * 第三方登录调起登录界面
     */
    public void loginAdditionAccount(final Activity activity, final AccountType accountType, final boolean createAccount, final LoginListener listener) {

        // The login runs as a BaseTask. LoginAdditionAccountTask.onStart calls
        // doLoginAdditionAccount and converts a cancel into an error with the UserCanceled client
        // code. The else branch below turns that code back into onLoginCancel, so callers still
        // see three distinct outcomes.
        BaseTask.runTask(LoginAdditionAccountTask.class, new AdditionAccountTaskInfo(activity, accountType, createAccount), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                // With a null listener the task still runs, so a successful login still stores the
                // account, sets the header and notifies finished-listeners; only this callback is
                // skipped.
                if (listener == null) {
                    return;
                }

                if (result.isSuccess()) {
                    final CommonAccount account = result.getValue();
                    // The event map is an anonymous HashMap subclass filled in its initializer.
                    // accountId is put only when the task returned a non-null account.
                    BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccountSucceed", new HashMap<String, Object>() {{
                        if (account != null) {
                            put("accountId", account.getGameAccountId());
                        }
                    }}, new BranelinSDKModuleInfo("sdk", "login"));
                    listener.onLoginSucceed(result.getValue());
                } else {
                    BranelinSDKEvents.logSDKError("SDK_loginAdditionAccountFail", new HashMap<String, Object>() {{
                        put("error", result.getError());
                    }}, result.getError(), new BranelinSDKModuleInfo("sdk", "login"));
                    // Every failure result is treated as carrying an error. A cancel is told apart
                    // from a real failure only by its client code.
                    if (result.getError().getClientCode() == BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserCanceled) {
                        listener.onLoginCancel();
                    } else {
                        listener.onLoginFail(result.getError());
                    }
                }
            }
        });
    }


    private void doLoginAdditionAccount(final Activity activity, final AccountType accountType, final boolean createAccount, final LoginListener listener) {

        // Logs the requested type, or "empty" for null. A null type still goes on to
        // getLoginManager, which dereferences it.
        BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccount", new HashMap<String, Object>() {{
            put("accountType", accountType == null ? "empty" : accountType.getValue());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        // An unregistered type ends the flow at once with AccountTypeError, and no client login is
        // started.
        BaseAdditionLoginManager additionLoginManager = getLoginManager(accountType);
        if (additionLoginManager == null) {
            if (listener != null) {
                listener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeAccountTypeError).setClientMessage("BaseAdditionLoginManager not found for " + accountType).build());
            }
            return;
        }
        additionLoginManager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSuccess(BaseAdditionAccount account) {
                if (account != null) {
                    LogUtil.e("testLog CmdLogin onSucceed:" + account.getAccountId());
                }
                // The addition account itself is the SdkLoginInfo. This path goes through
                // loginWithSdkInfo, which calls loginSdkServer with tryRelogin true. A null
                // account is rejected there as SdkLoginInfoEmpty.
                loginWithSdkInfo(activity, account, createAccount, listener);
            }

            @Override
            public void onError(BranelinSDKError error) {
                LogUtil.e("testLog loginAdditionAccount onFail:" + error.toString());
                // 错误码 10012 时改用上次的账号重新登录
                if (error.getClientCode() == BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError) {
                    // Only a NetWorkError client code takes this fallback. Every other
                    // client-login error reaches the listener unchanged.
                    startRelogin(activity, accountType, listener);
                } else {
                    if (listener != null) {
                        listener.onLoginFail(error);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("testLog loginAdditionAccount onCancel");
                if (listener != null) {
                    listener.onLoginCancel();
                }
            }
        });
    }

    /**
     * 重新登录
     */
    private void startRelogin(final Context context, final AccountType accountType, final LoginListener listener) {
        // Passes a null accountId, so startReloginFlow checks only that the stored account links
        // an account of this type, not which one.
        startReloginFlow(context, accountType, null, listener);
    }

    /**
     * 登录 完成前进行 relogin 处理
     */
    private void startReloginFlow(final Context context, final AccountType accountType, final String accountId, final LoginListener listener) {
        // Preconditions are checked in order, and each failure ends through
        // reloginListener.onLoginFail with its own message. A first stored account must exist. It
        // must link an account of accountType. When accountId is non-blank, it must link that
        // exact id.
        LogUtil.e("testLogstartReloginFlow accountType：" + accountType + " accountId：" + accountId);
        BranelinSDKEvents.logSDKInfo("SDK_startReloginFlow", new HashMap<String, Object>() {{
            put("accounttype", accountType == null ? "empty" : accountType.getValue());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        // Wraps the caller's listener so each outcome is logged as a relogin event before being
        // forwarded. A null caller listener is tolerated on every branch.
        LoginListener reloginListener = new LoginListener() {
            @Override
            public void onLoginSucceed(CommonAccount account) {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowSucceed", new HashMap<String, Object>() {{
                    put("sdkAccountid", account.getGameAccountId());
                }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null)
                    listener.onLoginSucceed(account);
            }

            @Override
            public void onLoginFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_startReloginFlowFail", new HashMap<String, Object>() {{
                    put("error", error == null ? "empty" : error.toString());
                }}, error, new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) listener.onLoginFail(error);
            }

            @Override
            public void onLoginCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowCancel", new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) listener.onLoginCancel();
            }
        };
        // Relogin starts from the first account kept by CommonAccountManager. Binding instead uses
        // getCurrentAccount.
        final CommonAccount lastAccount = CommonAccountManager.getInstance(context).getFirstAccount();
        if (lastAccount == null) {
            reloginListener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserNotLoggedIn).setClientMessage("reloginErrorLastAccountEmpty").build());
            return;
        }
        LogUtil.d("testLoglastAccount:" + lastAccount.toJsonString());

        if (!lastAccount.hasLinkAccountOfType(accountType)) {
            reloginListener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeAccountTypeError).setClientMessage("reloginErrorLastAccountTypeError").build());
            return;
        }

        // Example: the server asks to relogin vivoNet account "abc". If the stored account links a
        // vivoNet account but not "abc", the flow fails here rather than logging in as someone
        // else.
        if (!StringUtil.isBlank(accountId) && !lastAccount.hasLinkAccount(accountId)) {
            reloginListener.onLoginFail(BranelinSDKError.newBuilder(10020).setClientMessage("reloginErrorLastAccountIdError").build());
            return;
        }

        // The request is built from the stored relogin record: its type, id and token, with
        // reloginAuth as the auth method.
        SdkLoginInfo sdkLoginInfo = new SdkLoginInfo() {

            @Override
            public AccountType getAccountType() {
                return lastAccount.getRelogin().getAccountType();
            }

            @Override
            public JSONObject toJson() {
                JSONObject relogin = new JSONObject();
                try {
                    // Produces auth params of the form {"relogin_token": token}. A JSONException
                    // is printed and an empty object is sent instead.
                    relogin.put("relogin_token", lastAccount.getRelogin().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return relogin;
            }

            @Override
            public String getAccountId() {
                return lastAccount.getRelogin().getAccountId();
            }

            @Override
            public String getAuthType() {
                return BaseAdditionAccount.AuthType.reloginAuth;
            }
        };

        // Sends createAccount false, so the server is not asked to create an account. Sends
        // tryRelogin false, so a second relogin code from the server becomes a LoginSDKCodeError
        // instead of starting another relogin.
        loginSdkServer(context, sdkLoginInfo, false, reloginListener, false);

    }

    /**
     * 绑定登录
     */
    public void bindAdditionAccount(Activity activity, final AccountType needBindAccountType, final BindAccountListener listener) {

        // Binding links a third-party account to the logged-in SDK account. Unlike login, it has
        // no relogin fallback, and client errors and cancels map straight to onBindFail and
        // onBindCancel.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccount", new HashMap<String, Object>() {{
            put("bindAccountType", needBindAccountType == null ? "empty" : needBindAccountType.getValue());
        }}, new BranelinSDKModuleInfo("sdk", "login"));

        // Wraps the caller's listener so each outcome is logged before being forwarded. onBindFail
        // calls error.toString(), so it expects a non-null error.
        final BindAccountListener bindAccountListener = new BindAccountListener() {
            @Override
            public void onBindSucceed() {

                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountSucceed", new HashMap<String, Object>() {{
                    put("bindAccountType", needBindAccountType == null ? "empty" : needBindAccountType.getValue());
                }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) listener.onBindSucceed();
            }

            @Override
            public void onBindFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_bindAdditionAccountFail", new HashMap<String, Object>() {{
                    put("error", error.toString());
                }}, error, new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) listener.onBindFail(error);
            }

            @Override
            public void onBindCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountCancel", new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) listener.onBindCancel();
            }
        };

        // The provider lookup comes before the login-state check, so an unknown type fails with
        // AccountTypeError even when nobody is logged in.
        BaseAdditionLoginManager additionLoginManager = getLoginManager(needBindAccountType);
        if (additionLoginManager == null) {
            bindAccountListener.onBindFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeAccountTypeError).setClientMessage("BaseAdditionLoginManager not found for " + needBindAccountType).build());
            return;
        }

        CommonAccount lastAccount = CommonAccountManager.getInstance(activity).getCurrentAccount();
        // If the current account already links this type, binding succeeds at once and
        // finished-listeners fire. No client login or server call is made.
        if (lastAccount != null && lastAccount.hasLinkAccountOfType(needBindAccountType)) {
            bindAccountListener.onBindSucceed();
            notifyLoginFinished();
            return;
        } else {
            // Reached when no account is current. The condition only matters for that case,
            // because the other way to reach this else, a current account without the type, falls
            // through to the client login below.
            if (lastAccount == null) {
                bindAccountListener.onBindFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserNotLoggedIn).setClientMessage("had not Login").build());
                return;
            }
        }

        // The client-side login of the type to bind. Its account is then sent to the server's link
        // endpoint.
        additionLoginManager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSuccess(BaseAdditionAccount account) {
                if (account != null) {
                    LogUtil.e("testLog bind onSucceed:" + account.getAccountId());
                }
                // A null account is passed on, and bindAccountAtServer rejects it with
                // AdditionAccountError.
                bindAccountAtServer(account, bindAccountListener);
            }

            @Override
            public void onError(BranelinSDKError error) {
                bindAccountListener.onBindFail(error);
            }

            @Override
            public void onCancel() {
                bindAccountListener.onBindCancel();
            }
        });
    }

    /**
     * 设备登录
     */
    public void loginWithDevice(Activity activity, final LoginListener listener) {
        // Uses createAccount true, so the server may create a new SDK account for this device id.
        // DeviceLoginManager always reports success with the device's Puid.
        loginAdditionAccount(activity, AccountType.device, true, listener);
    }


    /**
     * 第三方绑定sdkserver
     */
    private void bindAccountAtServer(final BaseAdditionAccount addtionAccount, final BindAccountListener listener) {
        // Request body: {"linked_account": {"type", "id", "auth": {"method", "params"}},
        // "timestamp": seconds}. The login request uses the key "link_account" instead. Each put
        // has its own try, so one failing field does not stop the rest from being added.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountAtSdkServer", new HashMap<String, Object>() {{
            if (addtionAccount != null) {
                put("additonAccountType", addtionAccount.getAccountType());
                put("additonAccountId", addtionAccount.getAccountId());
            }
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        if (addtionAccount == null) {
            if (listener != null)
                listener.onBindFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeAdditonAccountError).setClientMessage("BindError AdditionAccountEmpty").build());
            return;
        }
        //由第三方账号请求 绑定SDK账号
        JSONObject requestObj = new JSONObject();
        JSONObject linkAccountObj = new JSONObject();
        JSONObject authObj = new JSONObject();

        try {
            authObj.put("method", addtionAccount.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            authObj.put("params", addtionAccount.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkAccountObj.put("type", addtionAccount.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkAccountObj.put("id", addtionAccount.getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkAccountObj.put("auth", authObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            requestObj.put("linked_account", linkAccountObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Seconds, not milliseconds: for example, 1234567 ms is sent as 1234 through integer
            // division.
            requestObj.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after every field is put and before toString() below, so it is applied to the
        // complete request object.
        WebUtil.encryptSHA256(requestObj);

        // The headers come from HeaderManager and include session-token once a login has set it.
        // The result arrives asynchronously through the enqueued callback.
        UrlManager.getInstance().createService(LinkAccountRequest.class).linkAccount(HeaderManager.getInstance().getHeadersMap(), requestObj.toString()).enqueue(new Callback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                LogUtil.e("testLogbindAccount onResponse 0");
                // There are four outcomes. HTTP success with a success state binds. HTTP success
                // with another or missing state fails with ServerResponseError. A non-2xx status
                // fails with ServerRequestError. A transport failure reaches onFailure.
                if (response.isSuccessful()) {
                    LogUtil.e("testLogbindAccount onResponse：" + response.body().toString());
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        //绑定SDK账号成功
                        account.addLinkAccount(addtionAccount);
                        // The new link is added to the in-memory account field, which is then
                        // stored as current. The stored account therefore includes the link
                        // without another login.
                        CommonAccountManager.getInstance(null).setCurrentAccount(account);
                        BranelinSDKEvents.logSDKInfo("game_account_link_client", new HashMap<String, Object>() {{
                            put("account_type", addtionAccount.getAccountType().toString());
                            put("game_account_id", addtionAccount.getAccountId());
                        }}, new BranelinSDKModuleInfo("sdk", "login"));
                        if (listener != null) listener.onBindSucceed();
                        notifyLoginFinished();
                    } else {
                        if (listener != null) {
                            if (response.body().getState() != null) {
                                listener.onBindFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                        .setClientMessage("BindError BindSDKCodeError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .build());
                            } else {
                                listener.onBindFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError).setClientMessage("BindError BindSDKStateEmpty").build());
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        // The HTTP error body becomes the domain message. A read failure or null
                        // body text falls back to "loginHttpCodeError".
                        String returnMsg = null;
                        try {
                            returnMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (returnMsg == null) {
                            returnMsg = "loginHttpCodeError";
                        }
                        // The HTTP status becomes the domain code; for example, a 500 response
                        // gives domain code 500 and the error body text.
                        listener.onBindFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError).setClientMessage("BindError BindHttpCodeError").setDomainCode(response.code()).setDomainMessage(returnMsg).build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable throwable) {
                LogUtil.e("testLogloginAccount onFailure");
                throwable.printStackTrace();
                // A transport failure is reported as NetWorkError. For binding nothing retries it,
                // unlike the client-login fallback in doLoginAdditionAccount.
                if (listener != null)
                    listener.onBindFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError).setClientMessage("BindError SDKLoginError").setException(throwable).build());
            }
        });
    }


    /**
     * 三方账号登录sdkserver
     */
    private void loginWithSdkInfo(Context context, SdkLoginInfo sdkLoginInfo, boolean createAccount, final LoginListener listener) {
        // 可尝试重新登录
        loginSdkServer(context, sdkLoginInfo, createAccount, listener, true);
    }

    /**
     * 三方账号登录sdkserver
     */
    private void loginSdkServer(final Context context, final SdkLoginInfo loginInfo, boolean createAccount, final LoginListener listener, final boolean tryRelogin) {
        // A null login info fails with client code 10020 before any event is logged or any request
        // is sent.
        if (loginInfo == null) {
            if (listener != null)
                listener.onLoginFail(BranelinSDKError.newBuilder(10020).setClientMessage("SdkLoginInfoEmpty").build());
            return;
        }
        BranelinSDKEvents.logSDKInfo("SDK_loginSdkServer", new HashMap<String, Object>() {{
            put("accountype", loginInfo.getAccountType().getValue());
            put("accountid", loginInfo.getAccountId());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        // The unknown account type is rejected locally with code 10026, so no request is sent for
        // it.
        if (AccountType.unknown.equals(loginInfo.getAccountType())) {
            //未知类型的账号，禁止登陆
            if (listener != null)
                listener.onLoginFail(BranelinSDKError.newBuilder(10026).setClientMessage("cannotLoginWithUnknowAccuntType").build());
            return;
        }
        // Request body: {"link_account": {"type", "id", "auth": {"method", "params"}},
        // "timestamp": seconds, "create_account": 1 or 0}.
        JSONObject requestObj = new JSONObject();
        JSONObject linkAccountObj = new JSONObject();
        JSONObject authObj = new JSONObject();

        try {
            authObj.put("method", loginInfo.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            authObj.put("params", loginInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkAccountObj.put("type", loginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkAccountObj.put("id", loginInfo.getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkAccountObj.put("auth", authObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            requestObj.put("link_account", linkAccountObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            requestObj.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The boolean is sent as an integer, 1 for true and 0 for false.
            requestObj.put("create_account", createAccount ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Applied once the request object holds all its fields, right before it is serialized.
        WebUtil.encryptSHA256(requestObj);

        LogUtil.e("testLogloginSdkAccount accountId:" + loginInfo.getAccountId());

        UrlManager.getInstance().createService(LoginAccountRequest.class).loginAccount(HeaderManager.getInstance().getHeadersMap(), requestObj.toString()).enqueue(new Callback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                LogUtil.e("testLogloginAccount onResponse 0");
                if (response.isSuccessful()) {
                    LogUtil.e("testLogloginAccount onResponse：" + response.body().toString());
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        // The shared account field is replaced by whatever the server data parses
                        // to, including null, before the null check below.
                        account = CommonAccount.fromJsonAtNow(response.body().getData());
                        if (account == null) {
                            listener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseDataError).setClientMessage("LoginSDKParseServiceInfoError").build());
                        } else {
                            // Success runs in a set order. The current account is stored, the
                            // login type is saved, the event is logged and the session-token
                            // header is set for later requests. Only then is the listener called
                            // and the finished-listeners notified.
                            CommonAccountManager.getInstance(context).setCurrentAccount(account);
                            saveLastLoginType(context, loginInfo.getAccountType());
                            BranelinSDKEvents.logSDKInfo("game_account_login_client", new HashMap<String, Object>() {{
                                put("account_type", loginInfo.getAccountType().toString());
                                put("game_account_id", loginInfo.getAccountId());
                            }}, new BranelinSDKModuleInfo("sdk", "login"));
                            // From here on, HeaderManager headers carry this session token,
                            // including those sent by bindAccountAtServer.
                            HeaderManager.getInstance().putHeader("session-token", account.getSessionToken());
                            if (listener != null) listener.onLoginSucceed(account);
                            notifyLoginFinished();
                        }
                    } else {
                        if (response.body().getState() == null) {
                            if (listener != null)
                                listener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError).setClientMessage("LoginSDKStateEmpty").build());
                        } else {
                            // Relogin happens only when tryRelogin is true and the state code
                            // equals SERVICE_LOGIN_STATE_CODE_RELOGIN. The login's own type and id
                            // are passed, so the stored account must link that exact id. The
                            // flow's inner server login uses tryRelogin false, which stops any
                            // loop.
                            if (tryRelogin && response.body().getState().getCode() == BranelinSDKCode.SERVICE_LOGIN_STATE_CODE_RELOGIN) {
                                //需要重新登录
                                startReloginFlow(context, loginInfo.getAccountType(), loginInfo.getAccountId(), new LoginListener() {
                                    @Override
                                    public void onLoginSucceed(CommonAccount account) {
                                        if (listener != null) listener.onLoginSucceed(account);
                                    }

                                    @Override
                                    public void onLoginFail(BranelinSDKError error) {
                                        if (listener != null) listener.onLoginFail(error);

                                    }

                                    @Override
                                    public void onLoginCancel() {
                                        if (listener != null) listener.onLoginCancel();
                                    }
                                });
                            } else {
                                // Any other non-success state code fails with ServerResponseError,
                                // carrying the server's code and message as the domain fields.
                                if (listener != null)
                                    listener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                            .setClientMessage("LoginSDKCodeError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .build());
                            }


                        }
                    }
                } else {
                    if (listener != null) {
                        String returnMsg = null;
                        try {
                            returnMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (returnMsg == null) {
                            returnMsg = "loginHttpCodeError";
                        }
                        // Same mapping as binding: the HTTP status becomes the domain code, and
                        // the error body, or "loginHttpCodeError", becomes the domain message.
                        listener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError).setClientMessage("LoginHttpCodeError").setDomainCode(response.code()).setDomainMessage(returnMsg).build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable throwable) {
                LogUtil.e("testLogloginAccount onFailure");
                throwable.printStackTrace();
                // A transport failure of the server request is reported as NetWorkError. It is not
                // retried here; the relogin fallback in doLoginAdditionAccount reacts only to
                // errors from the client-side login manager.
                if (listener != null)
                    listener.onLoginFail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError).setClientMessage("SDKLoginError").setException(throwable).build());
            }
        });

    }

    /**
     * Any Throwable is swallowed, so a preference write failure does not stop the success path
     * that calls this before notifying the listener.
     */
    private void saveLastLoginType(Context context, AccountType type) {
        try {
            PreferencesUtil.putString(context, prefName, prefKey, type.getValue());
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * sdk上一次登录类型
     */
    public AccountType getLastLoginType(Context context) {
        // lastType stays null when context is null or the stored string is missing or blank.
        // Otherwise it is whatever AccountType.fromValue returns for the stored string. The logged
        // event records "notFound" whenever the result is null.
        AccountType lastType = null;
        if (context != null) {
            String lastTypeString = PreferencesUtil.getString(context, prefName, prefKey, null);
            if (!StringUtil.isBlank(lastTypeString)) {
                lastType = AccountType.fromValue(lastTypeString);
            }
        }
        Map<String, Object> dataMap = new HashMap<>();
        if (lastType != null) {
            dataMap.put("lastAccountType", lastType.getValue());
        } else {
            dataMap.put("lastAccountType", "notFound");
        }
        BranelinSDKEvents.logSDKInfo("SDK_getLastLoginType", dataMap, new BranelinSDKModuleInfo("sdk", "login"));
        return lastType;
    }

    /**
     * Bridges BaseTask and the listener-based login. finish carries the account, fail carries the
     * error, and a cancel becomes a UserCanceled error, which loginAdditionAccount maps back to
     * onLoginCancel.
     */
    public static class LoginAdditionAccountTask extends SingleTask<AdditionAccountTaskInfo, CommonAccount> {
        @Override
        protected void onStart(AdditionAccountTaskInfo info, final BaseTask<AdditionAccountTaskInfo, CommonAccount>.CallbackHelper helper) {
            // getContext() is cast to Activity. This holds because AdditionAccountTaskInfo can
            // only be built from an Activity.
            CommonLoginManager.getInstance().doLoginAdditionAccount((Activity) info.getContext(), info.getAccountType(), info.isCreateAccount(), new LoginListener() {
                @Override
                public void onLoginSucceed(CommonAccount account) {
                    helper.finish(account);
                }

                @Override
                public void onLoginFail(BranelinSDKError error) {
                    helper.fail(error);
                }

                @Override
                public void onLoginCancel() {
                    helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserCanceled).setClientMessage("loginCancel").build());
                }
            });
        }

        @Override
        public String getTaskName() {
            return "LoginAdditionAccountTask";
        }
    }


    /**
     * Carries the login arguments into the task. The Activity is passed up to BaseTaskStartInfo as
     * its context.
     */
    static class AdditionAccountTaskInfo extends BaseTaskStartInfo {
        AccountType accountType;
        boolean createAccount;

        public AdditionAccountTaskInfo(Activity activity, AccountType accountType, boolean createAccount) {
            super(activity);
            this.accountType = accountType;
            this.createAccount = createAccount;
        }

        public AccountType getAccountType() {
            return accountType;
        }

        public boolean isCreateAccount() {
            return createAccount;
        }
    }


    /**
     * 第三方设备登录
     */
    static class DeviceAccount extends BaseAdditionAccount {
        /**
         * A device identity built from the Puid. The puid serves as both account id and account
         * token.
         */
        String puid = null;

        @Override
        public Object getAccountToken() {
            return getPuid();
        }

        public DeviceAccount(String puid) {
            this.puid = puid;
        }

        @Override
        public AccountType getAccountType() {
            return AccountType.device;
        }

        public String getPuid() {
            return puid;
        }

        @Override
        public JSONObject toJson() {
            // Device login sends empty auth params {}, so the server sees only the type and the
            // device id.
            return new JSONObject();
        }

        @Override
        public String getAccountId() {
            return puid;
        }
    }


    /**
     * 设备登录管理
     */
    static class DeviceLoginManager extends BaseAdditionLoginManager<DeviceAccount> {
        /**
         * Both login and relogin succeed synchronously with the current Puid and never call
         * onError or onCancel. They differ only in the isSilently value they log. logout always
         * reports success.
         */
        @Override
        public void login(Activity activity, BaseAdditionLoginManager.AdditionLoginListener<DeviceAccount> listener) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap<String, Object>() {{
                put("isSilently", false);
            }}, new BranelinSDKModuleInfo("sdk", "login"));
            if (listener != null)
                listener.onSuccess(new DeviceAccount(Puid.getPuid(activity)));
        }

        @Override
        public void relogin(Activity activity, BaseAdditionLoginManager.AdditionLoginListener<DeviceAccount> listener) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap<String, Object>() {{
                put("isSilently", true);
            }}, new BranelinSDKModuleInfo("sdk", "login"));
            if (listener != null)
                listener.onSuccess(new DeviceAccount(Puid.getPuid(activity)));
        }

        @Override
        public void logout(Activity activity, BaseAdditionLoginManager.AdditionLogoutListener listener) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogout", new BranelinSDKModuleInfo("sdk", "login"));
            if (listener != null)
                listener.onSuccess();
        }
    }


    /**
     * Notified after a successful server login, including one made by relogin, after a successful
     * server bind and after the already-linked bind shortcut. Duplicates are allowed.
     */
    private List<OnLoginFinishedListener> finishedListeners = new ArrayList<>();

    public void addOnLoginFinishedListener(OnLoginFinishedListener finishedListener) {
        // Registering the same listener twice makes it fire twice on each notification.
        this.finishedListeners.add(finishedListener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * removals.
     */
    public void removeOnLoginFinishedListener(OnLoginFinishedListener finishedListener) {
        this.finishedListeners.remove(finishedListener);
    }

    /**
     * A copy of the list is iterated, so an onLoginFinished callback may add or remove listeners.
     * The list has no synchronization, so registration and notification are expected on the same
     * thread.
     */
    private void notifyLoginFinished() {
        // The size check skips the copy when nobody is registered. Each listener runs on whatever
        // thread reached a success path, including Retrofit callbacks.
        if (finishedListeners.size() > 0) {
            for (OnLoginFinishedListener finishedListener : new ArrayList<>(finishedListeners)) {
                finishedListener.onLoginFinished();
            }
        }
    }


    /**
     * 登录或绑定成功后回调
     */
    public interface OnLoginFinishedListener {
        /**
         * Takes no arguments. Receivers read the result through getAccount() or
         * CommonAccountManager.
         */
        void onLoginFinished();
    }

    /**
     * Outcome callback for login flows. Cancel reaches it only when a client-side login manager
     * reports onCancel. Server-side problems always arrive as onLoginFail with a BranelinSDKError.
     */
    public interface LoginListener {
        void onLoginSucceed(CommonAccount account);

        void onLoginFail(BranelinSDKError error);

        void onLoginCancel();
    }


    /**
     * Outcome callback for binding. onBindCancel is called only when the client-side login of the
     * type being bound is cancelled.
     */
    public interface BindAccountListener {
        void onBindSucceed();

        void onBindFail(BranelinSDKError error);

        void onBindCancel();
    }


}
