/*
 * Builds analytics events for ad loading and playback and sends each one, as a name plus a
 * parameter map, through sendEvent to either the registered eventListener or JMData. setUpLogger
 * should run first: it fills the shared static fields (version, signature digest, channel,
 * context) that baseParams copies into every event, and it starts AdMasterManager once. A load
 * cycle for an ad unit begins with onStartLoadAd, which records a loading uuid and start time and
 * resets the waterfall count. During the load, deliverResponse and deliverAdapterError add to that
 * unit's state, and onSuccLoadAd or onFailLoadAd read it back as loading time, waterfall level and
 * adapter failures. The playback callbacks (start, finish, click, close) each move the unit's
 * status in AdMasterManager and share a per-unit finished flag that onFinishPlayAd sets and
 * onClosePlayAd reports and then clears.
 */
package com.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.base.log.JMData;
import com.lansania.common.ClientMetadata;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.LansaNiaError;
import com.lansania.network.AdResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdReporter {
    /**
     * Log tag used by logInfo, logError and most direct Log calls in this class.
     */
    public static String TAG = "LManager";
    /**
     * Set by setPuid, or by setUpLogger only when the value passed in is non-empty; it is not
     * added to any event map in this class.
     */
    public static String puid = "";
    /**
     * Added to baseParams as "uid" only when non-empty; setUid ignores null or empty values, so it
     * keeps its last non-empty value.
     */
    public static String uid = "";
    public static String sdkVersion = "2.0.2";
    public static String appChannel;
    public static String packageName;
    /**
     * Replaced by the installed package's versionName in setUpLogger and sent as "version" in
     * every event.
     */
    public static String versionName = "1";
    public static String versionCode = "1";
    /**
     * Overwritten by getSignatureMd5 with a lowercase hex digest, or with "error" if the digest
     * cannot be computed; sent as "sn".
     */
    public static String signatureMd5 = "unknow";
    public static String emuName = "unknow";
    public static int isEmu = 0;
    /**
     * Gates logInfo and logError only; direct Log.i and Log.e calls elsewhere in the class log
     * regardless of this flag.
     */
    public static boolean logEnabled;
    /**
     * Chooses the event route in sendEvent: true sends to eventListener, false sends to JMData.
     */
    public static boolean useLansaNia;
    public static Context context;
    /**
     * Guards AdMasterManager.init in setUpLogger; it is set before init runs, so an init that
     * throws is not retried on a later setUpLogger call.
     */
    public static Boolean initialized = false;
    public static Class adapterClass = null;
    public static Method ruleName = null;
    static boolean googleActive = false;
    static String googleClientVersion = "0";

    /**
     * Ad type last passed to onStartLoadAd, keyed by unit id.
     */
    public static HashMap<String,String> adTypeByUnit = new HashMap<>();
    public static LansaNia.AdsEventInterface eventListener = null;
    /**
     * Counts onStartLoadAd calls over the life of the process and is reported as "adunitNumber" by
     * onBatchLoadFinish.
     */
    public static long totalLoadCount = 0;
    /**
     * Makes onBatchLoadFinish send its event at most once per process.
     */
    private static boolean batchLoadFinished = false;

    //key:   unit_id           value: uuid
    static HashMap<String,String> loadingUuidByUnit = new HashMap<>();
    //key:   unit_id           value: long timestamp in millis
    static HashMap<String,Long> loadStartTimeByUnit = new HashMap<>();

    /**
     * Per-unit flag: onFinishPlayAd sets it true, onClosePlayAd reports it as "isFinish" and then
     * resets it, and onStartLoadAd resets it too.
     */
    static HashMap<String,Boolean> finishedByUnit = new HashMap<>();
    /**
     * Number of responses delivered for a unit since its last onStartLoadAd; read as
     * "waterfallLevel" on load success or failure.
     */
    static HashMap<String,Integer> waterfallCountByUnit = new HashMap<>();
    /**
     * Adapter failure objects collected per loading uuid by deliverAdapterError and attached to
     * load events by getAdapterFailures.
     */
    public static HashMap<String, JSONArray> adapterFailuresByUuid = new HashMap<>();


    // Logs a long message line by line, in chunks of at most 4000 characters
    public static void logLong(String message){
        try {
            // i marks the start of the text not yet logged; each outer pass handles one line up to
            // the next newline or the end of the message.
            int i = 0;
            int length = message.length();
            while (i < length) {
                int newline = message.indexOf('\n', i);
                // With no further newline, the rest of the message is treated as one line.
                newline = (newline != -1) ? newline : length;
                do {
                    // Splits a long line into chunks of at most 4000 characters; for example a
                    // 9000-character line is logged as 4000, 4000 and 1000 characters.
                    int end = Math.min(newline, i + 4000);
                    logInfo(message.substring(i, end));
                    i = end;
                } while (i < newline);
                // Steps past the newline character itself so the next pass starts on the following
                // line and the newline is never logged.
                i++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the installed package's integer versionCode and returns it as a string; falls back to
     * "1" if the package cannot be found.
     */
    public static String getVersionCode(final Context context) {
        PackageManager manager = context.getPackageManager();
        String version = "1";
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }


    /**
     * Writes to the error log only while logEnabled is true; any exception from logging is
     * swallowed.
     */
    public static void logError(String message) {
        try {
            if (logEnabled == true) {
                Log.e(TAG, message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same gate as logError, at info level; logLong sends every chunk through here, so nothing is
     * printed while logging is off.
     */
    public static void logInfo(String message){
        try{
            if(logEnabled==true){
                Log.i(TAG,message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns a new mutable map each call, so callers can add their own keys without affecting
     * other events.
     */
    private static Map<String,Object> baseParams(){
        Map<String,Object> map = new HashMap<>();
        map.put("SdkVersion", sdkVersion);
        map.put("os","ANDROID");
        map.put("emu",emuName);
        map.put("isemu",isEmu);
        map.put("version",versionName);
        map.put("sn",signatureMd5);
        map.put("googleActive", googleActive);
        map.put("googleClientVersion", googleClientVersion);
        // The three rule, road and model names come from AdMasterManager and are added only when
        // set, so events sent before those are known lack these keys.
        if(AdMasterManager.ruleName != null){
            map.put("ruleName", AdMasterManager.ruleName);
        }
        if(AdMasterManager.roadName != null){
            map.put("roadName", AdMasterManager.roadName);
        }
        if(AdMasterManager.adModelName != null){
            map.put("adModelName", AdMasterManager.adModelName);
        }
        if(uid != null && uid.length()!=0){
            map.put("uid",uid);
        }

        return map;
    }

    /**
     * Hashes the first signing certificate of this app's package with MD5 and stores the hex
     * string in signatureMd5 as well as returning it.
     */
    private static String getSignatureMd5(Context context){
        MessageDigest md5;
        try {
            String pkgName = context.getPackageName();
            Signature[] sign = getSignatures(context,pkgName);

            md5 = MessageDigest.getInstance("MD5");
            // If getSignatures returns null or an empty array, indexing here throws, and the catch
            // below records "error" instead of a digest.
            md5.update(sign[0].toByteArray());
            byte[] result = md5.digest();
            String hex = null;
            if(result != null ){
                StringBuilder hexString = new StringBuilder(result.length * 2);
                for (int i = 0; i < result.length; i++) {
                    // Masking with 0xff turns the signed byte into 0..255 before hex conversion,
                    // so a byte of -1 gives "ff" rather than a negative value.
                    String h = Integer.toString(result[i] & 0xff, 16);
                    // Pads single-digit values so every byte takes two characters; for example
                    // 0x0a becomes "0a", and a 16-byte digest becomes 32 hex characters.
                    if (h.length() == 1) h = "0" + h;
                    hexString.append(h);
                }
                hex = hexString.toString();
            }
            signatureMd5 = hex;
        } catch (Exception e) {
            signatureMd5 = "error";
        }

        return signatureMd5;
    }

    /**
     * Returns null for a null or empty package name or a package that cannot be found; otherwise
     * the signatures array from the package info.
     */
    private static Signature[] getSignatures(Context context,String pkgName){
        if(pkgName == null || pkgName.length() == 0)
            return null;

        Signature[] sign = null;

        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,PackageManager.GET_SIGNATURES);
            if(packageInfo != null){
                sign = packageInfo.signatures;
            }
        }catch (PackageManager.NameNotFoundException e){
            sign = null;
        }

        return sign;
    }

    /**
     * Starts from baseParams and adds the unit id and ad type only when they are non-empty, so the
     * keys are absent rather than empty.
     */
    private static Map<String,Object> buildAdParams(String adUnitId,String adType){

        Map<String,Object> map = baseParams();
        if(adUnitId!=null && adUnitId.length() > 0){
            map.put("adUnitId",adUnitId);
        }
        if(adType != null && adType.length() > 0){
            map.put("adType",adType);
        }

        return map;
    }

    public static String getSdkVersion(){
        return sdkVersion;
    }

    public static void setUid(String uid){
        if( uid != null && uid.length() > 0){
            AdReporter.uid = uid;
        }
    }

    /**
     * Must run before the event callbacks so the version, signature, channel and context fields
     * hold real values; each call overwrites them again.
     */
    public static void setUpLogger(final Context context,String puid,final String channel){
        Log.i("LManager","setUpLogger");
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionName is read before the null check on context further down, so a null context
            // fails here rather than at that check.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Called for its side effect: getSignatureMd5 stores its result in signatureMd5.
            getSignatureMd5(context);
        } catch (Exception e) {
            e.printStackTrace();
        }


        versionCode = getVersionCode(context);

        Log.i(TAG,"setUpBaseParams-puid:"+puid);
        if (context == null){
            Log.e(TAG,"setUpBaseParams-mContext:is null");
        }else {
            AdReporter.context = context;
            Log.i(TAG,"setUpBaseParams-mContext:not null");
        }

        appChannel = channel;

        // An empty or null puid leaves the earlier value in place.
        if( puid != null && puid.length() > 0){
            AdReporter.puid = puid;
        }

        packageName = context.getPackageName();

        // Only the first call initializes AdMasterManager; later calls refresh the metadata fields
        // but skip init.
        if( !initialized ){
            initialized = true;

            try{
                AdMasterManager.init(context);
            }catch (Exception e){
                logError("classJDAdManager init error");
                e.printStackTrace();
            }
        }
    }
    /**
     * Looks up an identifier class by name through reflection, builds it with the context and
     * calls its getUid method; any failure, including the class not being present, gives "unknow".
     */
    public static String getPuid(Context context){
        try {
            Class<?> clazz = Class.forName("com.jdtech.jmdata.common.model.FingerInfo");
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            Object object = constructor.newInstance(context);
            Method method = clazz.getMethod("getUid",Context.class);
            String puid =(String) method.invoke(object,context);
            Log.e("LManager","getPuid From base:"+puid);
            return puid;
        }catch (Exception e ){
            Log.e("LManager","getPuid--ERROR");
            return "unknow";
        }
    }

    public static void setPuid(String puid){
        AdReporter.puid = puid;
    }

    /**
     * Sent under a fixed event name, unlike most events here whose names go through
     * DefaultAdapterClasses.eventName.
     */
    public static void onLansaNiaInit(){
        try{
            Log.i(TAG,"OnLansaNiaInit===idfa:"+getAdvertisingId());
            sendEvent("LansaNiaInit", baseParams());
        }catch (Exception e){
            Log.i(TAG,"LansaNiaInit===ERR");
        }

    }

    public static void onLansaNiaInitSucc(){
        try{
            Log.i(TAG,"LansaniaInitSucc===idfa:"+getAdvertisingId());
            sendEvent(DefaultAdapterClasses.eventName("myhubInitSucc"),baseParams());
        }catch (Exception e){
            Log.i(TAG,"LansaniaInitSucc===ERR");
        }

    }

    /**
     * Adds the pair only when the value is non-null and both key and value are non-empty, so
     * callers can pass null results from the lookups without guarding them.
     */
    private static void putIfNotEmpty(String key,String value,Map map){
        if( value != null && key.length() > 0 && value.length()>0){
            map.put(key,value);
        }
    }

    /**
     * For reward ads the entrance comes from AdMasterManager.getExtra; for other types the game
     * entry passed in is used.
     */
    public static void onStartPlayAd(final String adType, final String adUnitId, final String gameEntry, AdResponse mAdResponse){
        try{

            String entrance = null;
            if(adType.equals("reward")){
                // For reward ads the entrance comes from AdMasterManager and the gameEntry
                // argument is ignored.
                entrance = AdMasterManager.getExtra(adUnitId);
            }else{
                entrance = gameEntry;
            }

            Map<String,Object> map = buildAdParams(adUnitId,adType);

            String adSource = getNetworkName(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);

            // The three price values are read from the click tracking URL and are omitted from the
            // event when absent there.
            String bidPrice = getClickUrlParam(mAdResponse,"bid_price");
            String chargePrice = getClickUrlParam(mAdResponse,"charge_price");
            String ascPrice = getClickUrlParam(mAdResponse,"asc_price");



            putIfNotEmpty("adSource", adSource,map);
            putIfNotEmpty("adPlacementId", adPlacementId,map);
            putIfNotEmpty("bidPrice",bidPrice,map);
            putIfNotEmpty("chargePrice",chargePrice,map);
            putIfNotEmpty("ascPrice",ascPrice,map);
            putIfNotEmpty("AdEntrance",entrance,map);


            try{
                // The price lookup runs in its own try so a failure there only drops
                // "placementPrice" and the event is still sent.
                map.put("placementPrice", AdMasterManager.getAdUnitPrice(adUnitId));
            }catch (Exception e){
                Log.e(TAG,"LansaniaStartPlayAd---ERROR");
                e.printStackTrace();
            }

            putJmopubExtras(mAdResponse,map);

            try{
                // The cache status map from AdMasterManager is nested under "cacheStatus" as a
                // single value of the event.
                Map cacheInfo = AdMasterManager.getCacheStatus(adUnitId,gameEntry,adType);
                map.put("cacheStatus",cacheInfo);

                for (Object entry : cacheInfo.entrySet()) {
                }

            }catch (Exception e){
                Log.e(TAG,"LansaniaStartPlayAd---ERROR");
                e.printStackTrace();
            }



            try{
                // Marks the unit as showing before the event is sent; a failure here is logged and
                // does not stop the event.
                AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_SHOWING,getPlacementId(mAdResponse));
            }catch (Exception e){
                logError("onRewardedVideoStarted---err---video");
            }

            sendEvent(DefaultAdapterClasses.eventName("myhubStartPlayAd"), map);

            Log.i(TAG,"LansaniaStartPlayAd-------AdEntrance=="+entrance+"===adType:"+adType+"===adUnit:"+adUnitId+"===adSource:"+getNetworkName(mAdResponse)
                    +"======adPlacementId:"+getPlacementId(mAdResponse)+"===chargePrice:"+chargePrice);

        }catch (Exception e){
            Log.i(TAG,"LansaniaStartPlayAd===ERR");
        }

    }

    /**
     * With useLansaNia set, events go only to eventListener and are dropped while it is null;
     * otherwise they go to JMData. Exceptions are caught here, so one failing send does not stop
     * the caller.
     */
    private static void sendEvent(String name, Map map){
        try{
            if (useLansaNia){
                if (eventListener!=null) {
                    eventListener.onEvent(name, map);
                }
            }else {
                JMData.onEvent(name, map);
            }

        }catch (Exception e){
            logError("LManager sendEvent Error");
            e.printStackTrace();
        }
    }

    public static void onFinishPlayAd(final String adType, final String adUnitId, AdResponse mAdResponse){
        try{
            String entrance = null;
            if(adType.equals("reward")){
                entrance = AdMasterManager.getExtra(adUnitId);
            }

            try{
                // Finishing moves the unit to the state where it can be clicked or closed, the
                // same state onClickAd sets.
                AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE ,getPlacementId(mAdResponse));
            }catch (Exception e){
                logError("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }

            // Recorded before the event is built so that onClosePlayAd, which comes later, can
            // report whether the ad was played to the end.
            setFinished(adUnitId,true);
            Map<String,Object> map = buildAdParams(adUnitId,adType);

            String adSource = getNetworkName(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String bidPrice = getClickUrlParam(mAdResponse,"bid_price");
            String chargePrice = getClickUrlParam(mAdResponse,"charge_price");
            String ascPrice = getClickUrlParam(mAdResponse,"asc_price");

            putIfNotEmpty("bidPrice",bidPrice,map);
            putIfNotEmpty("chargePrice",chargePrice,map);
            putIfNotEmpty("ascPrice",ascPrice,map);
            putIfNotEmpty("adSource", adSource,map);
            putIfNotEmpty("adPlacementId", adPlacementId,map);
            // With a null value putIfNotEmpty adds nothing, so "MpPrice" never appears in the map.
            putIfNotEmpty("MpPrice", null, map);
            putIfNotEmpty("AdEntrance",entrance,map);

            putJmopubExtras(mAdResponse,map);


            try{
                map.put("placementPrice", AdMasterManager.getAdUnitPrice(adUnitId));
            }catch (Exception e){
                logError("LansaNiaFinishPlayAd--get place error");
            }

            sendEvent(DefaultAdapterClasses.eventName("myhubFinishPlayAd"), map);

            Log.i(TAG,"LansaNiaFinishPlayAd-------AdEntrance=="+entrance+"===adType:"+adType+"===adUnit:"+adUnitId+"===adSource:"+getNetworkName(mAdResponse)
                    +"===chargePrice:"+chargePrice+"===adPlacementId:"+getPlacementId(mAdResponse));
        }catch (Exception e){
            Log.i(TAG,"LansaNiaFinishPlayAd===ERR");
        }
    }

    /**
     * The entrance argument is used as passed except for reward ads, where it is replaced by the
     * value from AdMasterManager.
     */
    public static void onClosePlayAd(final String adType, final String adUnitId, String entrance, AdResponse mAdResponse) {
        try{
            if(adType.equals("reward")){
                entrance = AdMasterManager.getExtra(adUnitId);
            }

            try{
                AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_CLOSE_ADD ,getPlacementId(mAdResponse));
            }catch (Exception e){
                logError("ModifyAdsQueue---err---video");
            }

            Map<String,Object> map = buildAdParams(adUnitId,adType);

            String adSource = getNetworkName(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            // Read before the flag is cleared at the end of this method; it is null, not false,
            // when no finish or load start was recorded for this unit.
            Boolean isFinish = isFinished(adUnitId);

            String bidPrice = getClickUrlParam(mAdResponse,"bid_price");
            String chargePrice = getClickUrlParam(mAdResponse,"charge_price");
            String ascPrice = getClickUrlParam(mAdResponse,"asc_price");

            putIfNotEmpty("bidPrice",bidPrice,map);
            putIfNotEmpty("chargePrice",chargePrice,map);
            putIfNotEmpty("ascPrice",ascPrice,map);
            putIfNotEmpty("adSource", adSource,map);
            putIfNotEmpty("adPlacementId", adPlacementId,map);
            putIfNotEmpty("AdEntrance",entrance,map);
            putIfNotEmpty("MpPrice", null, map);

            map.put("isFinish", isFinish);

            putJmopubExtras(mAdResponse,map);

            try{
                map.put("placementPrice", AdMasterManager.getAdUnitPrice(adUnitId));
            }catch (Exception e){
                logError("closePlayAd--get place error");
            }

            sendEvent(DefaultAdapterClasses.eventName("myhubClosePlayAd"), map);


            Log.i(TAG,"EraSuperclosePlayAd-------AdEntrance=="+entrance+"===adType:"+adType+"===adUnit:"+adUnitId+"===adSource:"+getNetworkName(mAdResponse)
                    +"===chargePrice:"+chargePrice
                    +"===adPlacementId:"+getPlacementId(mAdResponse)+"===PlayFinish:"+isFinish);

            // Cleared after the close event so the next play of this unit starts as not finished.
            setFinished(adUnitId,false);

        }catch (Exception e){
            Log.i(TAG,"closePlayAd===ERR");
        }
    }


    /**
     * Leaves the unit in the ready-to-click-or-close state and sends a click event with the same
     * price and source fields as the other play events.
     */
    public static void onClickAd(final String adType, final String adUnitId, String entrance, AdResponse mAdResponse) {
        try{
            if(adType.equals("reward")){
                entrance = AdMasterManager.getExtra(adUnitId);
            }

            try{
                AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE ,getPlacementId(mAdResponse));
            }catch (Exception e){
                logError("LansaniaClickAd---err---video");
            }

            Map<String,Object> map = buildAdParams(adUnitId,adType);

            String adSource = getNetworkName(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String bidPrice = getClickUrlParam(mAdResponse,"bid_price");
            String chargePrice = getClickUrlParam(mAdResponse,"charge_price");
            String ascPrice = getClickUrlParam(mAdResponse,"asc_price");

            putIfNotEmpty("bidPrice",bidPrice,map);
            putIfNotEmpty("chargePrice",chargePrice,map);
            putIfNotEmpty("ascPrice",ascPrice,map);
            putIfNotEmpty("adSource", adSource,map);
            putIfNotEmpty("MpPrice", null, map);
            putIfNotEmpty("adPlacementId", adPlacementId,map);
            putIfNotEmpty("AdEntrance",entrance,map);

            putJmopubExtras(mAdResponse,map);

            try{
                map.put("placementPrice", AdMasterManager.getAdUnitPrice(adUnitId));
            }catch (Exception e){
                logError("LansaniaClickAd--get place error");
            }

            sendEvent(DefaultAdapterClasses.eventName("myhubClickAd"), map);

            Log.i(TAG,"LansaniaClickAd-------AdEntrance=="+entrance+"===adType:"+adType+"===adUnit:"+adUnitId
                    +"===adSource:"+getNetworkName(mAdResponse)
                    +"===chargePrice:"+chargePrice
                    +"===adPlacementId:"+getPlacementId(mAdResponse));
        }catch (Exception e){
            Log.i(TAG,"LansaniaClickAd===ERR");
        }

    }

    /**
     * Opens a load cycle: every piece of per-unit state that the success and failure events later
     * read is reset or recorded here, keyed by adUnitId.
     */
    public static void onStartLoadAd(String adType,String adUnitId,String  loadingUuid){
        try {

            try{
                AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_LOAD_ING ,"");
            }catch (Exception e){
                logError("LansaniaStartLoadAd---ModifyAdsQueue---err---video");
            }

            // Each shared map is recreated if null before use, so this method works even if a map
            // was set to null elsewhere.
            if(adTypeByUnit == null){
                adTypeByUnit = new HashMap<>();
            }
            adTypeByUnit.put(adUnitId,adType);

            if(loadStartTimeByUnit == null){
                loadStartTimeByUnit = new HashMap<>();
            }
            // Start time in milliseconds; getLoadingTime subtracts it from the current time when
            // the load ends.
            loadStartTimeByUnit.put(adUnitId, System.currentTimeMillis());

            try{
                if (waterfallCountByUnit != null) {
                    // Clearing the count makes the waterfall level start again at 0 for this load.
                    waterfallCountByUnit.remove(adUnitId);
                }
            }catch (Exception e){
                Log.i(TAG,"Err-get_count_in_map_water_fall");
            }

            setFinished(adUnitId,false);

            if(loadingUuidByUnit == null){
                loadingUuidByUnit = new HashMap<>();
            }
            // Responses and adapter errors that arrive until the next start for this unit are tied
            // to this uuid.
            loadingUuidByUnit.put(adUnitId,loadingUuid);

            Map<String,Object> map = buildAdParams(adUnitId,adType);

            putIfNotEmpty("adLoadingId", loadingUuid, map);

            totalLoadCount++;

            sendEvent( DefaultAdapterClasses.eventName("myhubStartLoadAd"), map );

            Log.i(TAG, String.format("LansaniaStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnitId, loadingUuid));
        }catch(Exception e){
            Log.i(TAG,"LansaniaStartLoadAd===ERR");
        }
    }

    public static void onSuccLoadAd(String adType, String adUnitId, AdResponse mAdResponse) {
        // A null response is treated as a failed load: only the status changes to load failure and
        // no success event is sent.
        if (mAdResponse != null) {
            try {
                try{
                    AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_LOAD_SUCCESS,getPlacementId(mAdResponse));
                }catch (Exception e){
                    logError("LansaniaSuccLoadAd---ModifyAdsQueue---err---video");
                }

                Long time = getLoadingTime(adUnitId);

                int waterFallLevel = getWaterfallLevel(adUnitId);
                // Combined network and placement label, for example a network name "unity" with
                // placement "123-456" gives "unity-123-456".
                String lnType = getNetworkName(mAdResponse) + "-" + getPlacementId(mAdResponse);
                String loadingUuid = getLoadingUuid(adUnitId);

                Map<String, Object> map = buildAdParams(adUnitId, adType);

                putIfNotEmpty("adLoadingId", loadingUuid, map);
                map.put("networkType", getNetworkName(mAdResponse));
                // The unconditional put means "adLoadingId" is always present, holding null when
                // no load was started for this unit.
                map.put("adLoadingId", loadingUuid);
                map.put("loadingTime", time);
                map.put("waterfallLevel", waterFallLevel);
                map.put("loadingSucc", lnType);

                putJmopubExtras(mAdResponse,map);

                try {
                    map.put("placementPrice", AdMasterManager.getAdUnitPrice(adUnitId));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Attaches the failures collected for this load uuid, or an empty array when
                    // none were recorded.
                    map.put("adapterFailure", getAdapterFailures(loadingUuid));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (adType.equals("reward")) {
                        map.put("adapterFailure", getAdapterFailures(loadingUuid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sendEvent(DefaultAdapterClasses.eventName("myhubSuccLoadAd"), map);

                Log.i(TAG, String.format("LansaniaSuccLoadAd adType:%-15s networkType:%-15s adUnitId:%-15s adLoadingId%-25s:", adType, getNetworkName(mAdResponse), adUnitId, loadingUuid));
            } catch (Exception e) {
                Log.e(TAG, "LansaniaSuccLoadAd===ERR");
            }
        } else {
            try {
                Log.e(TAG, "LansaniaSuccLoadAd------------adUnit:" + adUnitId+"----mAdResponse is null");
                // Without a unit id the status cannot be updated, so the method returns quietly.
                if (adUnitId == null || adUnitId.length() == 0 ){
                    return;
                }
                AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_LOAD_FAIL,"");
            }catch (Exception e){
                Log.e(TAG, "LansaniaSuccLoadAd===ERR");
            }
        }
    }

    /**
     * mErrorStep is passed through to the event as "errorStep" without being checked.
     */
    public static void onFailLoadAd(final String adType, final String adUnitId, LansaNiaError mLansaNiaError ,int mErrorStep){
        try{

            try{
                AdMasterManager.modifyAdStatus (adUnitId,AdStatus.AD_STATUS_LOAD_FAIL,"");
            }catch (Exception e){
                logError("ModifyAdsQueue---err---video");
            }


            // The loading time is 0 when no start time was recorded for this unit.
            Long time = getLoadingTime(adUnitId);
            int waterFallLevel = getWaterfallLevel(adUnitId);
            String loadingUuid = getLoadingUuid(adUnitId);

            Map<String, Object> map = buildAdParams(adUnitId, adType);

            putIfNotEmpty("adLoadingId", loadingUuid, map);
            map.put("adLoadingId", loadingUuid);
            map.put("loadingTime", time);
            map.put("waterfallLevel", waterFallLevel);

            try{
                // A null error makes toString throw here, which only drops "reason"; the same call
                // in the log line below then ends the method through the outer catch after the
                // event has been sent.
                map.put("reason", mLansaNiaError.toString());
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                map.put("errorStep", mErrorStep);
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                // Adapter failures are attached to failed loads only for reward ads.
                if(adType.equals("reward")){
                    map.put("adapterFailure", getAdapterFailures(loadingUuid));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            sendEvent(DefaultAdapterClasses.eventName("myhubFailLoadAd"), map);

            Log.i(TAG, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s",adType,adUnitId, loadingUuid,time, mLansaNiaError.toString()));

        }catch (Exception e){
            Log.i(TAG,"LansaniaFailLoadAd===ERR");
        }

    }

    /**
     * Reports how long the whole batch took, measured from AdMasterManager.lastRefreshTime,
     * together with the total number of loads started.
     */
    public static void onBatchLoadFinish(){
        try {
            if (batchLoadFinished) {
                return;
            }

            long now = System.currentTimeMillis();
            // For example, a refresh at 10000 ms and this call at 13500 ms give a loadingTime of
            // 3500.
            long diff = now - AdMasterManager.lastRefreshTime;

            Map<String, Object> map = baseParams();
            map.put("loadingTime", diff);
            map.put("adunitNumber", totalLoadCount);

            sendEvent(DefaultAdapterClasses.eventName("myhubBatchLoadFinish"), map);
            // Set only after the event was sent, so an exception before this point lets a later
            // call try again.
            batchLoadFinished = true;
            Log.e(TAG, "LansaniaBatchLoadFinish----------totalLoad:" + totalLoadCount + "-----loadingTime:" + diff);
        } catch (Exception e) {
            Log.i(TAG, "LansaniaBatchLoadFinish===ERR");
        }
    }

    /**
     * useCache is passed through unchanged so the event shows whether a cached config was used
     * after the fetch failed.
     */
    public static void onGetConfigFailed(String reason,boolean useCache){
        try {

            Map<String, Object> map = baseParams();
            map.put("reason", reason);
            map.put("useCache",useCache);
            sendEvent("LansaniaGetConfigFailed",map);

        }catch (Exception e){
            Log.e(TAG,"LansaniaGetConfigFailed===ERR");
        }
    }

    public static void onGetConfigSucc(){
        try{

            Map<String, Object> map = baseParams();
            sendEvent("LansaniaGetConfigSucc",map);
        }catch (Exception e){
            Log.e(TAG,"LansaniaGetConfigFailed===ERR");
        }

    }

    /**
     * Counts one more waterfall response for the response's ad unit; getWaterfallLevel reads the
     * count when the load ends.
     */
    public static void deliverResponse(AdResponse adResponse){
        try {

            try {
                logError("deliverResponse:"+adResponse.getNetworkType()+"__adunit id:"+ adResponse.getAdUnitId());
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                String adunit = adResponse.getAdUnitId();
                try {
                    if (waterfallCountByUnit == null) {
                        waterfallCountByUnit = new HashMap<>();
                    }

                    Integer count = waterfallCountByUnit.get(adunit);
                    if (count == null) {
                        // The first response for a unit after onStartLoadAd starts from 0, so
                        // after three responses the level reported is 3.
                        count = 0;
                    }
                    count++;
                    waterfallCountByUnit.put(adunit, count);
                }catch (Exception e){
                    Log.i(TAG, "Err-add_count_to_map_water_fall");
                }

            }catch (Exception e){
                Log.i(TAG, "deliverResponse===ERR");
            }

        }catch (Exception e){
            Log.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Appends one adapter failure to the list for the unit's current loading uuid, so failures
     * from different loads of the same unit stay separate.
     */
    public static void deliverAdapterError(String adunitId, JSONObject mAdapterFailure){
        try {
            try {
                logError("deliverAdapterError___adunitId:"+adunitId+"___mAdapterFailure:"+mAdapterFailure);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                String loadingUuid = getLoadingUuid(adunitId);
                // Failures that arrive before any onStartLoadAd for this unit have no uuid and are
                // logged and dropped.
                if(loadingUuid!=null && loadingUuid.length()>0){
                    try {
                        if (adapterFailuresByUuid == null) {
                            adapterFailuresByUuid = new HashMap<>();
                        }
                        JSONArray currentAdapterFailures = null;

                        if (adapterFailuresByUuid.containsKey(loadingUuid)) {
                            currentAdapterFailures = adapterFailuresByUuid.get(loadingUuid);
                        } else {
                            currentAdapterFailures = new JSONArray();
                        }
                        // The array is changed in place, so an array already returned by
                        // getAdapterFailures also sees the new entry.
                        currentAdapterFailures.put(mAdapterFailure);
                        adapterFailuresByUuid.put(loadingUuid, currentAdapterFailures);
                    } catch (Exception e) {
                        Log.e(TAG, "addAdapterError---Error");
                    }
                }else{
                    Log.i(TAG, "deliverResponse===ERR---2,null uuid");
                }
            }catch (Exception e){
                Log.i(TAG, "deliverResponse===ERR");
            }

        }catch (Exception e){
            Log.i(TAG, "deliverResponse===ERR");
        }
    }


    /**
     * Picks the server-extras keys that identify the placement for each network name from
     * getNetworkName and joins two-part ids with "-".
     */
    public static String getPlacementId(AdResponse adResponse){
        if(adResponse==null){
            // A null response gives "adnull", matching getNetworkName, so both fields of an event
            // show the same marker.
            return "adnull";
        }
        String placementId = "unknow";
        try {
            String name = getNetworkName(adResponse);
            if (name.equals("admob")) {

                // Within this network the custom event class name chooses the extras key: rewarded
                // and native classes use "adunit", interstitial and banner classes use "adUnitID",
                // and any other class keeps "unknow".
                if (!adResponse.getCustomEventClassName().contains("GooglePlayServicesRewardedVideo") && !adResponse.getCustomEventClassName().contains("GooglePlayServicesNative")) {
                    if (adResponse.getCustomEventClassName().contains("GooglePlayServicesInterstitial") || adResponse.getCustomEventClassName().contains("GooglePlayServicesBanner")) {
                        placementId = adResponse.getServerExtras().get("adUnitID");
                    }
                } else {
                    placementId = adResponse.getServerExtras().get("adunit");
                }
            } else if (name.equals("toutiao")) {
                placementId = adResponse.getServerExtras().get("codeid");
            } else if (name.equals("ironsource")) {
                String instanceId = adResponse.getServerExtras().get("instanceId");
                // String concatenation turns a missing extra into the text "null", so a present
                // key with an absent instance gives "key-null".
                placementId = adResponse.getServerExtras().get("applicationKey") + "-" + instanceId;
            } else if (name.equals(("facebook"))) {
                placementId = adResponse.getServerExtras().get("placement_id");
            } else if (name.equals("applovin")) {
                placementId = adResponse.getServerExtras().get("zone_id");
            } else if (name.equals("adcolony")) {
                placementId = adResponse.getServerExtras().get("appId") + "-" + adResponse.getServerExtras().get("zoneId");
            } else if (name.equals("vungle")) {
                placementId = adResponse.getServerExtras().get("appId") + "-" + adResponse.getServerExtras().get("pid");
            } else if (name.equals("unity")) {
                placementId = adResponse.getServerExtras().get("gameId") + "-" + adResponse.getServerExtras().get("zoneId");
            } else if (name.equals("xiaomi")) {
                placementId = adResponse.getServerExtras().get("codeid") + "-" + adResponse.getServerExtras().get("appid");
            } else if (name.equals("mtg")) {
                String codeid = adResponse.getServerExtras().get("codeid");
                placementId = adResponse.getServerExtras().get("appid") + "-" + codeid;
            } else if (name.equals("gdt")) {

                placementId = adResponse.getServerExtras().get("codeid") + "-" + adResponse.getServerExtras().get("appid");
            } else if (name.equals("baidu")) {
                placementId = adResponse.getServerExtras().get("codeid") + "-" + adResponse.getServerExtras().get("appid");
            } else if (name.equals("tiktok")) {
                placementId = adResponse.getServerExtras().get("codeid");
            } else if (name.equals("fyber")) {
                String spotid = adResponse.getServerExtras().get("spotid");
                placementId = adResponse.getServerExtras().get("appid") + "-" + spotid;

            } else if (name.equals("jmopub")) {
                placementId = adResponse.getServerExtras().get("placementId");

            } else {
                // Networks without a rule fall back to the custom event class name.
                placementId = adResponse.getCustomEventClassName();
            }
        }catch (Exception e){
            // Any exception, such as missing server extras, yields "error" instead of a partial
            // id.
            placementId = "error";
        }
        return placementId;
    }

    /**
     * Adds the creative and campaign details from server extras only for the "jmopub" network;
     * other networks add nothing.
     */
    private static void putJmopubExtras(AdResponse adResponse, Map<String,Object> map){
        if(getNetworkName(adResponse).equals("jmopub")){
            try {
                putIfNotEmpty("encardId", adResponse.getServerExtras().get("encardId"), map);
                putIfNotEmpty("endcardName", adResponse.getServerExtras().get("endcardName"), map);
                putIfNotEmpty("videoId", adResponse.getServerExtras().get("videoId"), map);
                putIfNotEmpty("videoName", adResponse.getServerExtras().get("videoName"), map);
                putIfNotEmpty("campaignId", adResponse.getServerExtras().get("campaignId"), map);
                putIfNotEmpty("campaignName", adResponse.getServerExtras().get("campaignName"), map);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the lowercased class name for known substrings in this order and returns the first
     * match; a null argument throws here, since nothing catches it.
     */
    public static String getNetworkNameByClass(String adCls){
        String lowerCls = adCls.toLowerCase();
        if (lowerCls.indexOf("ironsource") > 0){
            return "ironsource";
        }else if(lowerCls.indexOf("facebook") > 0){
            return "facebook";
        }else if(lowerCls.indexOf("googleplayservices") > 0){
            return "admob";
        }else if(lowerCls.indexOf("vungle") > 0){
            return "vungle";
        }else if(lowerCls.indexOf("applovin") > 0){
            return "applovin";
        }else if(lowerCls.indexOf("adcolony") > 0){
            return "adcolony";
        }else if(lowerCls.indexOf("chuanshanjia") > 0){
            return "toutiao";
        }else if(lowerCls.indexOf("unity") > 0){
            return "unity";
        }else if(lowerCls.indexOf("mintegral") > 0){
            return "mtg";
        }else if (lowerCls.indexOf("xiaomi") > 0){
            return "xiaomi";
        }else if(lowerCls.indexOf("gdt") > 0){
            return "gdt";
        }else if(lowerCls.indexOf("baidu") > 0){
            return "baidu";
        }else if(lowerCls.indexOf("tiktok") > 0){
            return "tiktok";
        }else if(lowerCls.indexOf("fyber") > 0){
            return "fyber";
        }else if(adCls.indexOf("LansaNiaRewardedVideo") > 0 || adCls.indexOf("LansaNiaInterstitial")>0 ){
                return "jmopub";
        }else {
            return "unknow";
        }
    }

    /**
     * Normalizes the response's network type to a short name; a null response gives "adnull", and
     * an exception such as a null network type gives "error".
     */
    public static String getNetworkName(AdResponse adResponse){
        if(adResponse == null){
            return "adnull";
        }
        String name;
        try{
            name = adResponse.getNetworkType();
            // For custom native responses the network is worked out from the custom event class
            // name, and a class matching neither rule is returned as the full class name.
            if (name.equals("custom_native")){
                name = adResponse.getCustomEventClassName();
                if (name != null && name.length() > 0){
                    if (name.contains("mobileads.GooglePlayServices")){
                        name = "admob";
                    }else if (name.equals("com.bytedance.ChuanshanjiaInterstitial") || name.equals("com.bytedance.ChuanshanjiaRewardedVideo")){
                        name = "toutiao";
                    }
                }else {
                    // An empty or missing class name is reported as "null_custom_native".
                    name = "null_custom_native";
                }
            }else if (name.equals("admob_native")){
                name = "admob";
            }else if (name.equals("adcolony")){
                name = "adcolony";
            }else if (name.equals("vungle")){
                name = "vungle";
            }else if (name.equals("unity")){
                name = "unity";
            }else if (name.equals("applovin_sdk")){
                name = "applovin";
            }else if (name.equals("ironsource")){
                name = "ironsource";
            }else if (name.equals("facebook")){
                name = "facebook";
            }else if (name.equals("marketplace")){
                name = "marketplace";
            }else if (name.equals("xiaomi")){
                name = "xiaomi";
            }else if (name.equals("mtg")){
                name = "mtg";
            }else if (name.equals("gdt")){
                name = "gdt";
            }else if (name.equals("baidu")){
                name = "baidu";
            }else if (name.equals("tiktok")){
                name = "tiktok";
            }else if (name.equals("fyber")){
                name = "fyber";
            }else {
                // Any other network type is passed through unchanged.
                name = adResponse.getNetworkType();
            }
        }catch (Exception e){
            name = "error";
        }
        return name;
    }


    /**
     * Returns null when no load was started for the unit, and "" only if the lookup itself throws.
     */
    private static String getLoadingUuid(String unitId){
        try {
            if (loadingUuidByUnit == null) {
                loadingUuidByUnit = new HashMap<>();
            }
            return loadingUuidByUnit.get(unitId);
        }catch (Exception e){
            Log.e(TAG,"getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
        }
        return "";
    }


    /**
     * A missing start time makes the unboxing of null throw, which the catch turns into 0.
     */
    private static Long getLoadingTime(String unitId){
        try {
            Long startTime = loadStartTimeByUnit.get(unitId);

            return System.currentTimeMillis() - startTime;
        }catch (Exception e){
            return 0L;
        }
    }

    /**
     * Stores the flag for a unit; a null map is recreated first.
     */
    private static void setFinished(String unit,Boolean finish){
        if (finishedByUnit == null){
            finishedByUnit = new HashMap<>();
        }

        finishedByUnit.put(unit,finish);
    }

    /**
     * Returns null, not false, for a unit with no entry, because the map lookup result replaces
     * the default.
     */
    private static Boolean isFinished(String unit){
        Boolean finish = false;
        try {
            finish = finishedByUnit.get(unit);
        }catch (Exception e){}
        return finish;
    }

    /**
     * Never returns null: a missing map or uuid, or an exception, gives a new empty array;
     * otherwise the stored array itself is returned.
     */
    private static JSONArray getAdapterFailures(String loadingUuid){
        try{
            if (adapterFailuresByUuid == null){
                return new JSONArray();
            }else {
                if ( adapterFailuresByUuid.containsKey(loadingUuid)){
                    return  adapterFailuresByUuid.get(loadingUuid);
                }else {
                    return new JSONArray();
                }
            }
        }catch (Exception e){
            Log.e(TAG,"getAdapterErrString---ERROR");
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Returns 0 when nothing was delivered for the unit since its last load start or when the map
     * is null.
     */
    private static int getWaterfallLevel(String unitId){
        Integer count = 0;
        try {
            if (waterfallCountByUnit != null) {
                count = waterfallCountByUnit.get(unitId);
                if (count == null) {
                    count = 0;
                }
            }else{
                Log.i(TAG,"Err-get_count_in_map_water_fall===is null");
            }
        }catch (Exception e){
            Log.i(TAG,"Err-get_count_in_map_water_fall");
        }
        return count;
    }


    /**
     * Reads the advertising identifier through ClientMetadata and passes the personal-information
     * setting to getIdentifier; any failure gives null, so the init log lines just show null.
     */
    private static String getAdvertisingId(){
        try {
            ClientMetadata clientMetadata = ClientMetadata.getInstance();
            if (clientMetadata == null) {
                return null;
            } else {
                return clientMetadata.getLansaNiaIdentifier().getAdvertisingInfo().getIdentifier(LansaNia.canCollectPersonalInformation());
            }
        } catch (Exception e) {
            return null;
        }
    }

    // Extracts the URL-encoded value of the given key from the click tracking URL
    private static String getClickUrlParam(AdResponse adResponse,String type){
        // Stays null when the URL is empty or the key is not found; any exception also leaves
        // null.
        String returnString = null;
        try{

            String url = adResponse.getClickTrackingUrl();

            if(url != null && url.length() >0){
                // Matches the URL-encoded form key=value&, where %3D is "=" and %26 is "&"; a
                // value that is not followed by %26 does not match.
                Matcher m = Pattern.compile(type + "%3D(.*?)%26").matcher(url);
                if(m.find()){
                    String result = m.group(0);
                    // Cuts the key plus "%3D" from the front and "%26" from the end of the match;
                    // for example "bid_price%3D1.5%26" gives "1.5".
                    returnString = result.substring(type.length()+3,result.length()-3);
                }

            }
        }catch (Exception e){

        }
        return returnString;
    }
}
