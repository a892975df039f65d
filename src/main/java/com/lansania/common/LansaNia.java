/*
 * Serves as the static entry point of an ad SDK that also bridges a Unity game: it reads a bundled
 * JSON settings asset, sets up analytics (JMData) and ad reporting, and exposes
 * reflection-callable methods that check, show and close interstitial, rewarded and native ads for
 * a game entry. There are two setup paths. The Unity path is init(Context) followed by
 * init(String), which runs setAdsHost, initSDK and the Unity listener wiring. initializeSdk runs a
 * core setup gated by the public init flags and reports completion through a countdown listener.
 * Location, browser-agent and init state live in static fields shared by every caller, and helpers
 * route work to the main looper or to new threads.
 */
package com.lansania.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.ads.AdMasterManager;
import com.ads.AdReporter;
import com.base.IPublic;
import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.lansania.common.logging.LansaNiaLog;
import com.lansania.common.logging.LansaNiaLog.SdkLogEvent;
import com.lansania.common.privacy.PersonalInfoManager;
import com.lansania.common.util.Reflection;
import com.lansania.common.util.ReflectionTarget;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaInterstitial;
import com.lansania.mobileads.LansaNiaRewardedVideoListener;
import com.lansania.mobileads.LansaNiaRewardedVideos;
import com.lansania.mobileads.JDInterstitalManager;
import com.lansania.nativeads.LansaNiaNative;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.network.Networking;
import com.branelin.BranelinSDKNativeAdListener;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The main class to initialize the LansaNia SDK, using the method
 * {@link #initializeSdk(Context, SdkConfiguration, SdkInitializationListener)}.
 */
public class LansaNia {
    public static final String SDK_VERSION = "5.5.0+unity";
    /**
     * Name of the Unity object passed as the first argument of every UnitySendMessage call in
     * setUnityAdsCallBack.
     */
    public static final String UNITY_CLASS = "BranelinManager";
    /**
     * Set by getAbSettingFromServer each time it runs.
     */
    public static Context sContext;
    /**
     * PUID and InjectCgi are written by setUpParams and read by initTargetSDK, so they carry
     * values between those two calls.
     */
    public static String PUID;
    public static String InjectCgi;

    private static boolean brandEnabled = true;
    public static boolean getBrand() {
        return brandEnabled;
    }

    /**
     * Only stored and returned by the setter and getter at the end of this class.
     */
    public interface InGameOnlineParamsListener extends IPublic{
        public void onlineParamsUpdate(Map<String, String> onlineParams);
    }

    /**
     * init(String) installs an implementation that forwards every ad event to JMData.
     */
    public interface AdsEventInterface extends IPublic{
        void onEvent(String eventNmae, Map parames);
    }

    public interface OnPluginResultListener extends IPublic{
        void callBackToCocos(String key, String value);
    }

    /**
     * Held here only; nothing in this class calls it.
     */
    private static OnPluginResultListener cocosPluginListener;

    public static void setCocosPluginListener(OnPluginResultListener listener) {
        cocosPluginListener = listener;
    }

    public static OnPluginResultListener getCocosPluginListener() {
        return cocosPluginListener;
    }

    /**
     * Captured once at class load; isOnMainThread compares thread identity against it.
     */
    private static Thread mainThread = Looper.getMainLooper().getThread();
    /**
     * Shared by runOnMainThread for immediate posts and delayed posts.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());




    // Defines the browser user agent used for web requests
    public enum BrowserAgent {
        IN_APP, NATIVE;

        @NonNull
        public static BrowserAgent fromHeader(@Nullable final Integer browserAgentHeader) {
            if (browserAgentHeader == null) {
                return IN_APP;
            }

            if (browserAgentHeader == 1) {
                return NATIVE;
            } else {
                return IN_APP;
            }

        }
    }

    public enum LocationAwareness {
        NORMAL,
        TRUNCATED,
        DISABLED;
    }

    /*
     * SDK-level configurations
     */
    private static volatile LocationAwareness locationAwareness = LocationAwareness.NORMAL;
    private static volatile int locationPrecision = 6;
    private static volatile long minLocationRefreshTimeMillis = 60000L;
    @NonNull
    private static volatile BrowserAgent browserAgent = BrowserAgent.IN_APP;
    /**
     * Set by setBrowserAgent and cleared only by resetBrowserAgent. While it is true,
     * setBrowserAgentFromAdServer leaves browserAgent unchanged.
     */
    private static volatile boolean browserAgentOverridden = false;

    // These are cached values so we can update activities at a later time
    private static boolean activityUpdateAttempted = false;
    @Nullable
    private static Method updateActivityMethod;

    /**
     * Written by initializeSdk and notifyInitializationFinished. initializeSdk reads both flags to
     * reject repeat or overlapping calls.
     */
    private static boolean sdkInitialized = false;
    private static boolean sdkInitializing = false;
    @Nullable
    private static PersonalInfoManager personalInfoManager;
    private static AdapterConfigurationManager adapterConfigurationManager;

    /**
     * Each flag gates one block of initializeSdk, so it must be set before that call. Turning off
     * initPersonalInfo or initAdapter stops the countdown in initializeSdk from reaching zero.
     */
    public static boolean initLog = true;
    public static boolean initRewardedVideo = true;
    public static boolean initCore = true;
    public static boolean initMainThreadCheck = true;
    public static boolean initRequestQueue = true;
    public static boolean initListeners = true;
    public static boolean initPersonalInfo = true;
    public static boolean initAdapter = true;
    public static boolean initLManager = true;

    public static String abTag = "";

    private static InGameOnlineParamsListener inGameOnlineParamsListener;
    /**
     * Cache filled once by loadSdkInfo, with either the parsed asset or an empty object after a
     * failure. It is never reloaded.
     */
    private static JSONObject sdkInfoConfig = null;

    /**
     * Set by init(Context) and used by init(String), so init(Context) has to run first.
     */
    public static Context mContext;

    /**
     * Calls a static method by reflection, which is why invoke gets a null receiver. Any failure,
     * including a missing class, is swallowed and the method returns null.
     */
    public static String getAPuid(Context context) {
        String puid = null;

        try {
            String className = "com.banana.Interface";
            String methodName = "getPuid";
            Class puidClazz = Class.forName(className);
            Method method = puidClazz.getMethod(methodName, Context.class);
            puid = (String)method.invoke(null, context);

        } catch(Exception e) {

        }
        return puid;
    }

    /**
     * Finds the entry in the running process list whose pid matches this process. It returns def
     * when the list is null, when no entry matches, or when an exception occurs.
     */
    public static String getProcessName(Context context, String def) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if(processes == null) {
                return def;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Sets up analytics from the bundled settings. game_id is expected in the form cgi_appId, and
     * it also provides the cgi_appId header key. Each process sends a launch event, but only the
     * main process initializes JMData here.
     */
    public static void appInit(Context context) {

        String gameId = getStringConfig("game_id", context);
        String cgi = null;
        String appId = null;
        // When game_id is missing or has no underscore, cgi and appId stay null. The header key
        // then becomes the string "null_null" through string concatenation.
        if(gameId != null && gameId.length() > 0)
        {
            if(gameId.contains("_"))
            {
                // split keeps the first two parts, so "12_34" gives cgi "12" and appId "34", and
                // "12_34_56" still gives "12" and "34".
                String[] tmp = gameId.split("_");
                cgi = tmp[0];
                appId = tmp[1];
            }
            else
            {
                Log.e("LManager", "Get cgi in application err:cgi not contain _");
            }
        }
        else
        {
            Log.e("LManager", "Get cgi in application err:cgi is null");
        }
        String postUrl = getStringConfig("analyze_post_url", context);
        String timeUrl = getStringConfig("analyze_time_url", context);

        String puid = getAPuid(context);

        JMConfiguration configuration = JMConfiguration.init(cgi, appId)
                .setPostUrl(postUrl)
                .setTimeUrl(timeUrl)
                .setPostMaskKey("YOUR_POST_MASK_KEY");

        // The PUID is attached only when the reflective lookup returned a non-empty string.
        if(puid != null && puid.length() > 0)
        {
            Log.i("LManager", "get apuid :" + puid);
            configuration.setPUID(puid);
        }
        else
        {
            Log.e("LManager", "get apuid null");
        }

        HeaderManager.getInstance().init(context, cgi + "_" + appId);
        HeaderManager.getInstance().putHeader("sdk_version", "1");

        String eventName = "process_launch_client";
        String mainProcessName = "unknow";
        try
        {
            mainProcessName = getProcessName(context, "unknow");
            Log.i("LManager", "ProcessName:" + mainProcessName);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The process name equals the package name only in the app's default process. Helper
        // processes keep the event name process_launch_client and skip JMData.init.
        if(mainProcessName.equals(context.getPackageName()))
        {
            eventName = "game_launch_client";
            JMData.init(context, configuration);
        }
        Log.i("LManager", "eventName:" + eventName);
        JMData.onEvent(eventName);
    }

    /**
     * This creates a way for us to ensure that methods are always run on the main thread, which is
     * often required.
     * Returns true if the current calling thread is the main thread.
     */
    public static boolean isOnMainThread() {
        return mainThread == Thread.currentThread();
    }

    /**
     * On the main thread r runs synchronously before this returns. Otherwise it is queued and runs
     * later, so callers must not depend on it having finished.
     */
    public static void runOnMainThread(Runnable r) {
        if(isOnMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runInBackground(Runnable r) {
        // Starts a new unpooled thread on every call.
        new Thread(r).start();
    }

    /**
     * job and callback run in order on one new thread. If job throws, callback never runs. With
     * cbInMainThread set, runOnMainThread always posts here because the caller is the background
     * thread.
     */
    public static void runInBackground(final Runnable job, final Runnable callback, final boolean cbInMainThread) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                job.run();
                if(cbInMainThread) {
                    runOnMainThread(callback);
                } else {
                    callback.run();
                }
            }
        }).start();
    }

    public static void runOnMainThread(Runnable r, long delayMillis) {
        // Always posts, even when called on the main thread, unlike the one-argument overload.
        mainHandler.postDelayed(r, delayMillis);
    }

    @NonNull
    public static LocationAwareness getLocationAwareness() {
        Preconditions.checkNotNull(locationAwareness);
        return locationAwareness;
    }

    public static void setLocationAwareness(@NonNull final LocationAwareness awareness) {
        Preconditions.checkNotNull(awareness);
        locationAwareness = awareness;
    }

    public static int getLocationPrecision() {
        return locationPrecision;
    }

    // Values outside the range 0 to 6 are constrained to 0 or 6.
    public static void setLocationPrecision(final int precision) {
        // For example, 9 gives min(max(0, 9), 6) = 6, and -3 gives min(0, 6) = 0.
        locationPrecision = Math.min(Math.max(0, precision), 6);
    }

    /**
     * Sets the minimum location refresh time in milliseconds.
     *
     * @param timeMillis the minimum refresh time in milliseconds
     */
    public static void setMinimumLocationRefreshTimeMillis(final long timeMillis) {
        // Stored without a range check, so zero or negative values are kept as given.
        minLocationRefreshTimeMillis = timeMillis;
    }

    public static long getMinimumLocationRefreshTimeMillis() {
        return minLocationRefreshTimeMillis;
    }

    /**
     * Sets the browser agent on behalf of the client; values sent later by the ad server are
     * then ignored.
     */
    public static void setBrowserAgent(@NonNull final BrowserAgent agent) {
        Preconditions.checkNotNull(agent);

        browserAgent = agent;
        browserAgentOverridden = true;
    }

    /**
     * Once the client has chosen an agent, ad-server values are logged and dropped.
     */
    public static void setBrowserAgentFromAdServer(@NonNull final BrowserAgent agent) {
        Preconditions.checkNotNull(agent);

        if (browserAgentOverridden) {
            LansaNiaLog.log(SdkLogEvent.CUSTOM, "Browser agent already overridden by client with value " + browserAgent);
            return;
        }

        browserAgent = agent;
    }

    @NonNull
    public static BrowserAgent getBrowserAgent() {
        Preconditions.checkNotNull(browserAgent);
        return browserAgent;
    }



    /**
     * A null context is logged and leaves any earlier mContext in place.
     */
    @ReflectionTarget
    public static void init(Context context)
    {
        if(context == null)
        {
            Log.e("LManager", "LansaNia - init Context is null");
            return;
        }
        mContext = context;
    }

    /**
     * The argument is only null-checked before setup proceeds. Setup uses mContext, so a null
     * mContext reaches setAdsHost and initSDK.
     */
    @ReflectionTarget
    public static void init(String gamecontentVersion)
    {
        if(gamecontentVersion == null)
        {
            Log.e("LManager", "LansaNia - init gamecontentVersion is null");
            return;
        }
        // These AdReporter fields are set before init(mContext, true), so ad events raised during
        // setup already reach JMData.
        AdReporter.useLansaNia = true;
        AdReporter.eventListener = new AdsEventInterface() {
            @Override
            public void onEvent(String eventNmae, Map parames) {
                JMData.onEvent(eventNmae, parames);
            }
        };
        // Passes adsOnly as true, the only value for which init(Context, boolean) does any work.
        init(mContext, true);
        setUnityAdsCallBack();
    }

    @ReflectionTarget
    public static void showDebugLog(boolean enabled)
    {
        AdReporter.logEnabled = enabled;
    }

    /**
     * Returns false for forbidden entries. Otherwise it returns true exactly when a non-empty
     * interstitial ad unit is configured for the entry; it does not check whether an ad is loaded.
     */
    @ReflectionTarget
    public static boolean hasInterstitial(String gameEntry)
    {
        if(AdMasterManager.forbiddenEntries.contains(gameEntry)) {
            return false;
        }

        String cgiAdunit = AdMasterManager.getSuitableAdUnit(gameEntry, "interstitial");
        if(cgiAdunit == null || cgiAdunit.length() <= 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * The forbidden check and ad-unit lookup run on the caller's thread, and only the show call
     * moves to the main thread. gameEntry is captured by the inner class, so it must stay
     * effectively final.
     */
    @ReflectionTarget
    public static void showInterstitialAd(String gameEntry)
    {
        if(AdMasterManager.forbiddenEntries.contains(gameEntry)) {
            Log.e("LManager", "gemeEntry is in entrysForbid");
            return;
        }

        final String callBackAdUnit = AdMasterManager.getSuitableAdUnit(gameEntry, "interstitial");
        if(callBackAdUnit == null || callBackAdUnit.length() <= 0)
        {
            Log.e("LManager", "callBackAdUnit is null");
        }
        else
        {
            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    JDInterstitalManager.showTargetAdunit(gameEntry, callBackAdUnit);
                }
            });

        }
    }


    /**
     * Delegates the whole check, with no forbidden-entry test here.
     */
    @ReflectionTarget
    public static boolean hasRewardedVideo(String gameEntry)
    {
        return LansaNiaRewardedVideos.hasRewardedVideo(gameEntry);
    }

    /**
     * Always dispatched to the main thread, with no forbidden-entry or ad-unit check before it.
     */
    @ReflectionTarget
    public static void showVideoAd(String gameEntry)
    {
        runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                LansaNiaRewardedVideos.showRewardedVideo(gameEntry);
            }
        });
    }

    /**
     * Same rule as hasInterstitial, using the native ad-unit lookup.
     */
    @ReflectionTarget
    public static boolean hasNativeAd(String gameEntry)
    {
        if(AdMasterManager.forbiddenEntries.contains(gameEntry)) {
            return false;
        }

        String cgiAdunit = AdMasterManager.getSuitableAdUnit(gameEntry, "native");
        if(cgiAdunit == null || cgiAdunit.length() <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Unlike the interstitial and video paths, the native show runs on the caller's thread. x and
     * y are passed through unchanged.
     */
    @ReflectionTarget
    public static void showNativeAdFixed(String gameEntry, int x, float y)
    {
        if(AdMasterManager.forbiddenEntries.contains(gameEntry)) {
            Log.e("LManager", "entry is in entrysForbid");
            return;
        }
        String callBackAdUnit = AdMasterManager.getSuitableAdUnit(gameEntry, "native");
        if(callBackAdUnit == null || callBackAdUnit.length() <= 0)
        {
            Log.e("LManager", "callBackAdUnit is null");
        }
        else
        {
            JDNativeManager.showTargetAdUnit(gameEntry, callBackAdUnit, x, y);
        }
    }

    @ReflectionTarget
    public static void closeNativeAd(String gameEntry)
    {
        JDNativeManager.closeTargetAdUnit(gameEntry, false);
    }


    /**
     * Gathers the device id, the app version and the game id, each in its own try block so one
     * failure does not stop the others. It then passes the id and game id to
     * getAbSettingFromServer, with empty strings for any value that failed.
     */
    public static void initSDK(Context context)
    {
        Log.i("LManager", "i--1");
        String puid = "";
        String app = "";

        try
        {
            // AdReporter.context is assigned before the id lookup, so it is set even when getUid
            // throws.
            AdReporter.context = context;
            puid = FingerInfo.getFinger(context).getUid(context);

        }
        catch (Exception e)
        {
            JMData.onEvent("ErrorSupperEraSDKgetPuid");
            Log.e("LManager", "initSDK get puid error");
        }

        try {
            AdReporter.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("LManager", "initSDK get appVersionName error");
            e.printStackTrace();
        }

        try
        {
            app = getStringConfig("game_id", context);
        }
        catch (Exception e)
        {
            JMData.onEvent("ErrorSupperEraSDKgetGameIdFromAssets");
            Log.e("LManager", "ErrorSupperEraSDKgetGameIdFromAssets");
            e.printStackTrace();
        }
        Log.i("LManager", "i--2");
        getAbSettingFromServer(app,puid,context);

        Log.i("LManager", "i--3");
    }


    /**
     * loadSdkInfo falls back to an empty object, so a missing asset or a missing key both yield an
     * empty string through optString.
     */
    public static String getStringConfig(String key, Context context) {
        JSONObject jsonObject = loadSdkInfo(context);
        if(jsonObject == null) {
            return null;
        }
        return jsonObject.optString(key);
    }

    /**
     * Reads ad_host from the bundled settings and hands it to AdMasterManager. Any exception is
     * logged rather than rethrown.
     */
    public static void setAdsHost(Context context)
    {
        try {
            String host = getStringConfig("ad_host", context);
            if(host == null || host.length() > 0){
                AdMasterManager.setHost(host);
            }

        }
        catch(Exception e)
        {
            Log.e("LManager","can't find ads host in asset");
        }
    }

    /**
     * Registers one listener each for rewarded video, interstitial and native ads. Each forwards
     * display, tap, close and error events to the Unity object by method name. Load success and
     * failure are not forwarded.
     */
    @ReflectionTarget
    public static void setUnityAdsCallBack() // add for unity game callback
    {
        LansaNiaRewardedVideos.setGameRewardedVideoListener(new LansaNiaRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull LansaNiaErrorCode errorCode) {
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidAppear", adUnitId);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull LansaNiaErrorCode errorCode) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidFailToPlay", adUnitId);
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidReceiveTap", adUnitId);
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidDisappear", adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull LansaNiaReward reward) {
                // Sends one message per ad unit in the set. Each send has its own try, so a
                // failure on one id does not stop the rest.
                for (final String adUnitId : adUnitIds) {
                    try {
                        UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidFinishPlay", adUnitId);
                    }catch (Exception e){}
                }
            }
        });
        LansaNiaInterstitial.setGameInterstitialListener(new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                // Interstitial messages carry the game entry currently being shown, not an ad unit
                // id.
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidAppear", interstitial.getCurrentTryToShowGameEntry());
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidReceiveTap",  interstitial.getCurrentTryToShowGameEntry());
            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidDisappear", interstitial.getCurrentTryToShowGameEntry());
            }
        });

        LansaNiaNative.setGameNativeListener(new BranelinSDKNativeAdListener() {
            @Override
            public void onNativeAdDidShown(String adUnitId) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdDidShown", adUnitId);
            }

            @Override
            public void onNativeAdDismissed(String adUnitId) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdDismissed", adUnitId);
            }

            @Override
            public void onNativeAdClicked(String adUnitId) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdClicked", adUnitId);
            }
        });
    }

    /**
     * Runs the ads host setup, then ids and logging through initSDK, then the Unity listeners, in
     * that order.
     */
    @ReflectionTarget
    public static void init(Context context, boolean adsOnly)
    {
        // With adsOnly false, nothing is set up.
        if(!adsOnly) return;

        setAdsHost(context);
        initSDK(context);
        // The ads-only path skips the SDK init that would wire the Unity ad callbacks.
        setUnityAdsCallBack();
    }


    /**
     * Updates the init flags and AdReporter synchronously on the calling thread. The caller's
     * listener is posted to the main looper, so it always fires on the main thread and is skipped
     * when null.
     */
    private static void notifyInitializationFinished(@Nullable final SdkInitializationListener listener) {
        sdkInitializing = false;
        sdkInitialized = true;
        AdReporter.onLansaNiaInitSucc();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /**
     * Runs only the blocks whose public init flags are true. The repeat and concurrent-call guard
     * sits inside the initRewardedVideo block, so it applies only while that flag is true.
     */
    public static void initializeSdk(final @NonNull Context context,
                                     final @NonNull SdkConfiguration sdkConfiguration,
                                     @Nullable final SdkInitializationListener listener)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(sdkConfiguration);

        if(initLog)
        {
            LansaNiaLog.setLogLevel(sdkConfiguration.logLevel);
            LansaNiaLog.log(SdkLogEvent.INIT_STARTED);
            LansaNiaLog.log(SdkLogEvent.CUSTOM, "SDK initialize has been called with ad unit: "+sdkConfiguration.getAdUnitId());
        }

        // Instantiate the rewarded video manager if we have the integration
        if(initRewardedVideo)
        {
            // Rewarded video setup needs an Activity and is reached by reflection, so a build
            // without that module only logs. It runs before the already-initialized check, so
            // repeat calls run it again.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                Preconditions.checkNotNull(activity);
                Preconditions.checkNotNull(sdkConfiguration);
                try {
                    Reflection.MethodBuilder methodBuilder = new Reflection
                            .MethodBuilder(null, "initializeRewardedVideo")
                            .setStatic(Class.forName("com.lansania.mobileads.LansaNiaRewardedVideos"))
                            .setAccessible()
                            .addParam(Activity.class, activity)
                            .addParam(SdkConfiguration.class, sdkConfiguration);
                    methodBuilder.execute();
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    LansaNiaLog.log(SdkLogEvent.CUSTOM, "initializeRewardedVideo was called without the rewarded video module");
                } catch (Exception e) {
                    LansaNiaLog.log(SdkLogEvent.ERROR, "Error while initializing rewarded video", e);
                }
            }
            // A repeat call after success fires the listener again and calls
            // AdReporter.onLansaNiaInitSucc again.
            if (sdkInitialized) {
                LansaNiaLog.log(SdkLogEvent.CUSTOM, "LansaNia SDK is already initialized");

                notifyInitializationFinished(listener);

                return;
            } else if (sdkInitializing) {
                LansaNiaLog.log(SdkLogEvent.CUSTOM, "LansaNia SDK is currently initializing.");
                return;
            }
        }

        if(initCore)
        {
            // This return happens before sdkInitializing is set, so a rejected off-main-thread
            // call leaves the state untouched.
            if(initMainThreadCheck && Looper.getMainLooper() != Looper.myLooper()) {
                LansaNiaLog.log(SdkLogEvent.CUSTOM, "LansaNia can only be initialized on the main thread.");
                return;
            }
            if(initRequestQueue)
            {
                // sdkInitializing is set only inside this block. With initRequestQueue false,
                // overlapping calls are not detected.
                sdkInitializing = true;
                Networking.getRequestQueue(context);
            }

            if(initListeners)
            {
                // Wrap the SDK initialization listener so we can perform some work after the listener fires.
                final SdkInitializationListener wrappedListener = new InitializationListenerWrapper(listener);
                // The count of 2 matches the two holders of this executor below,
                // PersonalInfoManager and AdapterConfigurationManager. Both initPersonalInfo and
                // initAdapter must stay true for the wrapped listener to fire.
                CountdownInitializationListener sdkFinishedExecutor = new CountdownInitializationListener(wrappedListener, 2);
                if(initPersonalInfo)
                {
                    // The PersonalInfoManager gets the countdown as its completion listener and is
                    // one of the two holders it waits on.
                    personalInfoManager = new PersonalInfoManager(context, sdkConfiguration.getAdUnitId(), sdkFinishedExecutor);
                    personalInfoManager.setAllowLegitimateInterest(sdkConfiguration.getLegitimateInterestAllowed());
                    ClientMetadata.getInstance(context); //Sets the context in the client metadata
                }
                if(initAdapter)
                {
                    // The adapter manager is the second holder of the countdown. Its completion,
                    // together with the personal-info one, triggers the wrapped listener.
                    adapterConfigurationManager = new AdapterConfigurationManager(sdkFinishedExecutor);
                    adapterConfigurationManager.initialize(context,
                            sdkConfiguration.getAdapterConfigurationClasses(),
                            sdkConfiguration.getMediatedNetworkConfigurations(),
                            sdkConfiguration.getLansaNiaRequestOptions());
                }
            }
        }

        if(initLManager)
        {
            try
            {
                // Called when this method ends, whether or not the countdown has finished, and any
                // exception is printed rather than rethrown.
                AdReporter.onLansaNiaInit();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the finish with adapter bidder details and then notifies. It reads
     * adapterConfigurationManager, which is set only when initAdapter is true. The listener field
     * is cleared afterwards, so a second finish passes null and notifyInitializationFinished skips
     * the callback.
     */
    static final class InitializationListenerWrapper implements SdkInitializationListener {
        @Nullable
        private SdkInitializationListener listener;

        InitializationListenerWrapper(@Nullable final SdkInitializationListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onInitializationFinished() {
            LansaNiaLog.log(SdkLogEvent.INIT_FINISHED, adapterConfigurationManager.getAdvancedBidderDetails());
            notifyInitializationFinished(listener);
            listener = null;
        }
    }

    /**
     * Returns whether or not the SDK has been successfully initialized.
     */
    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * Returns whether or not LansaNia is able to collect personal information.
     */
    public static boolean canCollectPersonalInformation() {
        // Returns false until initializeSdk has created the manager with initPersonalInfo set.
        return personalInfoManager != null && personalInfoManager.canCollectPersonalInformation();
    }

    /**
     * Sets whether LansaNia may collect personal information based on legitimate interest.
     */
    public static void setAllowLegitimateInterest(boolean allowLegitimateInterest) {
        // Does nothing before initializeSdk has created the manager.
        if (personalInfoManager != null) {
            personalInfoManager.setAllowLegitimateInterest(allowLegitimateInterest);
        }
    }

    /**
     * Returns whether or not LansaNia is able to collect personal information based on legitimate
     * interest.
     */
    public static boolean shouldAllowLegitimateInterest() {
        return personalInfoManager != null && personalInfoManager.shouldAllowLegitimateInterest();
    }

    /**
     * Returns null when the adapter manager was never created or reports no info. Otherwise it
     * returns the details as JSON text.
     */
    @Nullable
    static String getAdapterDetails(@NonNull final Context context) {
        Preconditions.checkNotNull(context);

        if (adapterConfigurationManager == null) {
            return null;
        }

        final JSONObject details = adapterConfigurationManager.getAdapterConfigurationInfo(context);
        if (details == null) {
            return null;
        }

        return details.toString();
    }

    /**
     * Returns the {@link PersonalInfoManager} if LansaNia has been initialized; otherwise it returns
     * null.
     */
    @Nullable
    public static PersonalInfoManager getPersonalInformationManager() {
        return LansaNia.personalInfoManager;
    }

    @Deprecated
    @VisibleForTesting
    public static void resetBrowserAgent() {
        // Restores the IN_APP default and clears the override, so ad-server values are accepted
        // again.
        browserAgent = BrowserAgent.IN_APP;
        browserAgentOverridden = false;
    }

    /**
     * onCreate, onStart, onResume and onRestart also pass the activity to the rewarded video
     * manager through updateActivity. The pause, stop, destroy and back-press forwards do not.
     */
    public static void onCreate(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onCreate(activity);
        updateActivity(activity);
    }

    public static void onStart(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onStart(activity);
        updateActivity(activity);
    }

    public static void onPause(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onPause(activity);
    }

    public static void onResume(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onResume(activity);
        updateActivity(activity);
    }

    /**
     * Only drives JMData session tracking and does not touch LansaNiaLifecycleManager.
     */
    @ReflectionTarget
    public static void onActivityResume() {
        JMData.onResume();
    }

    @ReflectionTarget
    public static void onActivityPause(){
        JMData.onPause();
    }


    public static void onRestart(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onRestart(activity);
        updateActivity(activity);
    }

    public static void onStop(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onStop(activity);
    }

    public static void onDestroy(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onDestroy(activity);
    }

    public static void onBackPressed(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onBackPressed(activity);
    }

    @VisibleForTesting
    private static void updateActivity(@NonNull final Activity activity) {
        // The flag is set before the lookup, so a failed lookup is not retried on later lifecycle
        // calls.
        if (!activityUpdateAttempted) {
            activityUpdateAttempted = true;
            try {
                final Method method = Reflection.getDeclaredMethodWithTraversal(
                        Class.forName("com.lansania.mobileads.LansaNiaRewardedVideoManager"),
                        "updateActivity", Activity.class);
                updateActivityMethod = method;
            } catch (ClassNotFoundException | NoSuchMethodException exception) {
                // Handled below in null check
            }
        }

        if (updateActivityMethod != null) {
            try {
                // Called with a null receiver, so the target must be a static method.
                updateActivityMethod.invoke(null, activity);
            } catch (IllegalAccessException exception) {
                LansaNiaLog.log(SdkLogEvent.ERROR, "Error while attempting to access the update activity method - this should not have happened", exception);
            } catch (InvocationTargetException exception) {
                LansaNiaLog.log(SdkLogEvent.ERROR, "Error while attempting to access the update activity method - this should not have happened", exception);
            }
        }
    }


    public static void disableViewability(@NonNull final ExternalViewabilitySessionManager.ViewabilityVendor vendor) {
        Preconditions.checkNotNull(vendor);

        vendor.disable();
    }

    /**
     * Stores the context and ids, then sets up the logger. If anything in the first attempt
     * throws, initTargetSDK is called again.
     */
    public static void getAbSettingFromServer(String app, String puid, Context context) {
        try{
            sContext = context;
            setUpParams(app,puid);
            initTargetSDK(context, false, "A");
        }
        catch(Exception e)
        {
            initTargetSDK(context, true, "JDAdMasterManager----getAbSettingFromServer---ERROR--1");
        }
    }

    /**
     * Must run before initTargetSDK, which reads these statics instead of taking arguments.
     */
    public static void setUpParams(String cgi, String puid){
        InjectCgi = cgi;
        PUID = puid;
    }

    public static void initTargetSDK(Context context, boolean error, String flag){
        // The statics are passed as app then puid, and initLansaNia reorders them as puid then app
        // for AdReporter.setUpLogger.
        initLansaNia(context, InjectCgi, PUID);
    }

    public static void initLansaNia(Context context, String app, String puid)
    {
        AdReporter.setUpLogger(context, puid, app);
    }

    /**
     * Returns the cached object when present. Otherwise it loads the asset once under the class
     * lock, and the second null check stops two threads from both loading. The result is never
     * null.
     */
    private static JSONObject loadSdkInfo(Context context) {
        if (null!=sdkInfoConfig) {
            return sdkInfoConfig;
        }
        synchronized (LansaNia.class) {
            if (null!=sdkInfoConfig){
                return sdkInfoConfig;
            }

            String sproperty="sdkinfo.res";
            LogUtil.e("testLoggetPropertyContent");
            InputStream fin = null;
            StringBuilder builder = new StringBuilder();
            try {
                try {
                    fin = context.getAssets().open(sproperty);
                }catch (Throwable t){

                }
                // When the exact asset name cannot be opened, the first root asset whose name
                // starts with that name is used instead. If none exists, the thrown exception
                // leads to the empty fallback.
                if(null == fin) {
                    String configFile = null;
                    String[] assetNames = context.getAssets().list("");
                    for (String assetName : assetNames){
                        if(assetName.startsWith("sdkinfo.res")){
                            configFile = assetName;
                            break;
                        }
                    }
                    if (null==configFile) {
                        LogUtil.e("djtest not found configFile");
                        throw new Exception("not found configFile");
                    }
                    fin = context.getAssets().open(configFile);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                String line = null;
                // Lines are joined without separators, so a line break inside a JSON string value
                // is lost.
                while ( ( line = reader.readLine() ) != null) {
                    builder.append(line);
                }
                String jsonStr = builder.toString();

                sdkInfoConfig = new JSONObject(jsonStr);
                LogUtil.e("testLoggetPropertyContent finish:" + jsonStr);
            } catch (Exception e) {
                LogUtil.e("testLoggetPropertyContent error");
                e.printStackTrace();
                // A failure is cached as an empty object, so later lookups return empty strings
                // without trying the asset again.
                sdkInfoConfig = new JSONObject();
            } finally {
                // Closing fin also covers the reader built on it, and close errors are ignored.
                if (null != fin) {
                    try {
                        fin.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return sdkInfoConfig;
    }

    /**
     * Only stores the listener; getInGameOnlineParamsListener returns it.
     */
    @ReflectionTarget
    public static void setInGameOnlineParamsListener(InGameOnlineParamsListener onlineInfo) {
        inGameOnlineParamsListener = onlineInfo;
    }

    @ReflectionTarget
    public static InGameOnlineParamsListener getInGameOnlineParamsListener() {
        return inGameOnlineParamsListener;
    }
}
