/*
 * Runs the SDK's one-time startup after app init has finished. It sets up the event log client,
 * loads game config into the request headers, checks the SDK config file, and starts ads, optional
 * TeaAgent analytics and payments. It then fetches online parameters from the server. Control
 * passes from onAppinitFinish to initOnlineParam, which waits for the device fingerprint, builds a
 * timestamped body with getNetworkParam and posts it with retries; the result returns through
 * OnlineParamCallback to the task's callbackHelper. Success is only reported after the APK update
 * check passes, and the static hadinitSucceed flag then makes later runs finish at once.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.base.util.LauncherUtil;
import com.base.util.LogUtil;
import com.base.util.WebUtil;
import com.lansania.common.LansaNia;
import com.mopub.MopubUnityPlugin;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.branelin.BraneLinSDK;
import com.branelin.BranelinUnityPlugin;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.apkupdate.ApkUpdateManager;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.OnlineParamRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.rating.RatingActivity;
import com.branelin.sdk.task.BaseTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSdkinit extends AppinitDependentSingleTask<SdkinitInfo, SdkinitFinishMessage> {


    /** 是否已经初始化过 */
    static boolean hadinitSucceed = false;

    /** 顺应激活头条 */
    static boolean activeToutiao = false;

    /**
     * Carries the outcome of initOnlineParam back to onAppinitFinish. onSuccess marks init as done
     * and finishes the task; onError fails the task with the error it is given.
     */
    interface OnlineParamCallback {
        void onSuccess();
        void onError(BranelinSDKError errorInfo);
    }

    /**
     * Reports finish or fail through callbackHelper. A failed config check reports before
     * returning; otherwise the report comes later from the online-param callback, not when this
     * method returns. The log client and the cp_content_version header are set up before the
     * config-file check, so they are in place even when that check fails.
     */
    @Override
    protected void onAppinitFinish(final SdkinitInfo sdkinitInfo, final BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper callbackHelper) {

        LogUtil.e("testLog CmdSdkInit start");
        LogUtil.e("Branelin SDK is debug mode:false");
        //如果已经初始化成功过了，直接通知 SDKINITSUCEED
        if(hadinitSucceed){
            callbackHelper.finish(new SdkinitFinishMessage("CmdSdkInitFinish"));
            return;
        }

        // The game id from the SDK config file becomes the log client's app id, paired with the
        // fixed "branelin" name.
        final String gameId = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_GAMEID, sdkinitInfo.getContext());
        JMData.init(
                sdkinitInfo.getContext(),
                JMConfiguration.init("branelin",gameId)
                        .setPostUrl(UrlManager.getLogPostUrl())
                        .setTimeUrl(UrlManager.getLogTimeUrl()).setPostMaskKey("YOUR_POST_MASK_KEY")
        );
        // The caller's params must reach the game config before the next line reads the content
        // version into the headers. In the other order, the header would carry the version from
        // before this update.
        GameConfigManager.getInstance().updateFromMap(sdkinitInfo.getParams());
        HeaderManager.getInstance().putHeader("cp_content_version", GameConfigManager.getInstance().getContentVersion());

        // 检查SDK配置文件
        if (!SDKConfigManager.isSdkInfoComplete(sdkinitInfo.getContext())) {
            callbackHelper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKInitFailed)
                    .setClientMessage("SdkConfigFileError")
                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                    .build());
            return;
        }

        final Context context = sdkinitInfo.getContext();
        // The same game-id key is read again here; ads receive it together with the device's Puid.
        final String adsGameId =SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_GAMEID, context) ;
        // The Unity ads callback is only wired when a Unity activity (of either Unity plugin)
        // already exists. Native hosts skip it.
        if(BranelinUnityPlugin.mActivity!=null || MopubUnityPlugin.mActivity!=null){
            LansaNia.setUnityAdsCallBack();
        }

        // Ad events reported through this listener are forwarded unchanged into the SDK's custom
        // event log.
        BraneLinSDK.initAds(context, adsGameId, Puid.getPuid(context), new LansaNia.AdsEventInterface() {
            @Override
            public void onEvent(String event, Map data) {
                BranelinSDKEvents.logCustomEvent(event, data);
            }
        });

        // TeaAgent is set up only when the app id, channel and app name are all non-empty.
        // Integer.parseInt throws on a non-numeric id such as "12ab"; the catch only prints it, so
        // TeaAgent is skipped and init carries on.
        try{
            String appIdStr = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_TOUTIAO_MOBILE_APPID, context);
            String channel = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_TOUTIAO_CHANNEL, context);
            String toutiaoAppName = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_TOUTIAO_APPNAME, context);
            if (!TextUtils.isEmpty(appIdStr)&&!TextUtils.isEmpty(channel)&&!TextUtils.isEmpty(toutiaoAppName)) {

                TeaConfigBuilder builder = TeaConfigBuilder.create(context)
                        .setAppName(toutiaoAppName)
                        .setChannel(channel)
                        .setAid(Integer.parseInt(appIdStr));
                TeaAgent.init(builder.createTeaConfig());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The finish or fail of the task comes only from this callback. The launcher step runs
        // only on success.
        initOnlineParam(sdkinitInfo.getContext(), new OnlineParamCallback() {
            @Override
            public void onSuccess() {
                // The flag is set before finish is reported, so any run that starts after this
                // point takes the early-return path.
                hadinitSucceed = true;
                LauncherUtil.onLauncher(context);
                callbackHelper.finish(new SdkinitFinishMessage("CmdSdkInitFinish"));
            }

            @Override
            public void onError(BranelinSDKError errorInfo) {
                callbackHelper.fail(errorInfo);
            }
        });
        // Called as soon as initOnlineParam returns rather than from its callback, so payment init
        // runs whether or not the online-param request later succeeds.
        BranelinSDKPaymentManager.getInstance().SDKPaymentInit(context);

    }

    @Override
    protected boolean onAppinitError(SdkinitInfo sdkinitInfo, BranelinSDKError errorInfo) {
        return false;
    }

    @Override
    public String getTaskName() {
        return "CmdSdkInit";
    }

    /**
     * 初始化
     * @param context
     */
    private void initOnlineParam(final Context context, OnlineParamCallback callback) {
        // Logged before waiting for the fingerprint, so a start event exists even if the request
        // is never sent.
        BranelinSDKEvents.logSDKInfo("BranelinSdkInitStart", new BranelinSDKModuleInfo("sdk","sdkinit"));
        // The request is built inside onFinish, so the idfa header below is in place before the
        // header map is read for the request.
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo info) {
                // Skipped when the info or its idfa is null, or when the idfa is the literal
                // "NULL" or the "__IDFA__" placeholder. In those cases the idfa header is left as
                // it was.
                if(info!=null&&info.getIdfa()!=null&&!info.getIdfa().equals("NULL")&&!info.getIdfa().equals("__IDFA__")){
                    HeaderManager.getInstance().putHeader("idfa",info.getIdfa());
                }

                JSONObject networkParam = getNetworkParam(context);
                // getNetworkParam returns null only for a null context, so this path reports a
                // client error without sending anything.
                if (networkParam == null) {
                    if (callback != null){
                        callback.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKInitFailed)
                                .setClientMessage("getNetworkParamError")
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                                .build());
                    }
                    return;
                }
                LogUtil.d("testLog" + "networkParam:" + networkParam.toString());
                // The last argument, 3, is the count given to enqueueWithRetry. getRetryDelay
                // below answers a fixed 5000 ms whatever count it is asked about.
                SDKRetrofitHelper.getInstance().enqueueWithRetry(
                        UrlManager.getSdkRetrofit()
                                .create(OnlineParamRequest.class)
                                .getOnlineParams(
                                        HeaderManager.getInstance().getHeadersMap(),
                                        networkParam.toString()),
                        new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
                            @Override
                            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                                // There are four outcomes. An HTTP success with a success state
                                // goes on to the update check. An HTTP success with a failed state
                                // gives ServerResponseError. A non-2xx reply gives
                                // ServerRequestError. A transport failure in onFailure gives
                                // NetWorkError. Each failure logs a BranelinSdkInitFail event
                                // before calling the callback.
                                if(response.isSuccessful()){
                                    if(SDKRetrofitHelper.isSuccess(response.body().getState())){
                                        BranelinSDKEvents.logSDKInfo("BranelinSdkInitSucceed", new BranelinSDKModuleInfo("sdk","sdkinit"));
                                        // The server data is passed to the update check, and
                                        // success is reported only from onCheckPassed. A blocked
                                        // check fails init, so hadinitSucceed stays false.
                                        ApkUpdateManager.newInstance().checkUpdate(context, response.body().getData(), new ApkUpdateManager.CheckCallback() {
                                            @Override
                                            public void onCheckBlocked() {
                                                // a forced update blocks the game: init ends failed, so the single-task tag is released
                                                if (callback != null){
                                                    callback.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKInitFailed)
                                                            .setClientMessage("apkUpdateBlocked")
                                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                                                            .build());
                                                }
                                            }

                                            @Override
                                            public void onCheckPassed() {
                                                if (callback != null){
                                                    callback.onSuccess();
                                                }
                                            }
                                        });
                                        // The open_params section is parsed after the update check
                                        // has been started. It writes static fields on
                                        // BranelinSDKCore and RatingActivity. A missing key leaves
                                        // the earlier value, and malformed JSON is only printed;
                                        // neither changes the init outcome.
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body().getData());
                                            if (jsonObject.has("open_params")){
                                                JSONObject openParams = jsonObject.getJSONObject("open_params");
                                                if (openParams.has("social")){
                                                    JSONObject social = openParams.getJSONObject("social");
                                                    BranelinSDKCore.addChatGroupUrl = social.optString("addChatGroupUrl");
                                                } else {
                                                    Log.e("LManager", "OpenParams no exit social:" + response.body().getData());
                                                }
                                                if (openParams.has("askRating")){
                                                    JSONObject askRating = openParams.getJSONObject("askRating");
                                                    if (askRating.has("isEnableRating")) {
                                                        // parseBoolean gives true only for "true" in any
                                                        // letter case. Values such as "1" or "yes" turn
                                                        // rating off.
                                                        RatingActivity.enableRating = Boolean.parseBoolean(askRating.optString("isEnableRating"));
                                                    }
                                                    if (askRating.has("rating_pgk")) {
                                                        RatingActivity.marketUrl = askRating.optString("rating_pgk");
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // If the social block was missing, this prints whatever
                                        // value was set earlier.
                                        Log.d("LManager", "addChatGroupUrl:" + BranelinSDKCore.addChatGroupUrl);
                                    } else {
                                        Map<String, String> logExtra = new HashMap<String, String>();
                                        logExtra.put("error", "BranelinSdkInitFail");
                                        BranelinSDKEvents.logSDKError("BranelinSdkInitFail",logExtra, BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                                .setClientMessage("onLineParamNetworkError")
                                                .setException(new Exception("response not success state"))
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                .build(), new BranelinSDKModuleInfo("sdk","sdkinit"));
                                        if (callback != null){
                                            // The logged error and the callback error are built
                                            // separately; only the callback error carries the HTTP
                                            // code and the body text.
                                            callback.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                                    .setClientMessage("onLineParamNetworkError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                    .build());
                                        }
                                    }
                                } else {
                                    Map<String, String> logExtra = new HashMap<String, String>();
                                    logExtra.put("error", "BranelinSdkInitFail");
                                    BranelinSDKEvents.logSDKError("BranelinSdkInitFail", logExtra, BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setException(new Exception("response not success"))
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                            .build(), new BranelinSDKModuleInfo("sdk","sdkinit"));
                                    if (callback != null){
                                        // For a non-2xx reply, the callback gets
                                        // ServerRequestError while the logged event carries
                                        // ServerResponseError.
                                        callback.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                                .setClientMessage("onLineParamNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                .build());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<SDKServerRespone> call, Throwable throwable) {
                                throwable.printStackTrace();
                                Map<String, String> logExtra = new HashMap<String, String>();
                                logExtra.put("error", "BranelinSdkInitFail");
                                BranelinSDKEvents.logSDKError("BranelinSdkInitFail", logExtra, BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                                        .setClientMessage("onLineParamNetworkError")
                                        .setException(throwable)
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                        .build(), new BranelinSDKModuleInfo("sdk","sdkinit"));
                                if (callback != null){
                                    callback.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setException(throwable)
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                            .build());
                                }
                            }

                            @Override
                            public long getRetryDelay(int maxTriedCount) {
                                return 5000;
                            }

                            @Override
                            public void onRetry(Call<SDKServerRespone> call, Throwable throwable, int curTriedCount) {

                            }
                        },
                        3);
            }
        });

    }

    /**
     * 获取初始化请求的参数
     */
    private JSONObject getNetworkParam(Context context) {
        // A null context is the only case that returns null; every other case returns an object,
        // even if some sections failed.
        if (context == null) return null;
        JSONObject root = new JSONObject();
        // Each section is added in its own try. If one section throws, for example package_info,
        // the ones before it stay and the ones after it are still added.
        try {
            root.put("device_info", DeviceConfigManager.getInstance().toJsonObject(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            root.put("sdk_info", SDKConfigManager.getSdkInfoArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            root.put("package_info", GameConfigManager.getInstance().toJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            root.put("pub_info", SDKConfigManager.getPublisherJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The timestamp is in whole seconds, for example 12345 ms becomes 12.
            root.put("timestamp",System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Applied to the finished object after every field, the timestamp included, has been
        // added. Fields put after this call would not be seen by it.
        WebUtil.encryptSHA256(root);

        return root;
    }


}
