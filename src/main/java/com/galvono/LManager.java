/*
 * Collects ad lifecycle telemetry for an Android app. Setup captures static state: the context,
 * the app version, a hash of the signing certificate and the user ids. getBaseParamsMap copies
 * that state into a fresh map for each event, and the load, show, click, finish and close hooks
 * add per-ad-unit details before sendEvent routes the map to JMData.onEvent or to a registered
 * LansaNia.AdsEventInterface. Per-ad-unit state lives in static HashMaps: a load start records the
 * time, clears the waterfall counter, resets the finish flag and stores the loading id, which the
 * later success, failure and adapter-error calls read back. So setUpLogger or initLog should run
 * before events, and a load start should come before its success or failure report.
 */
package com.galvono;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.util.Log;

import com.base.IPublic;
import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.lansania.common.ClientMetadata;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.LansaNiaError;
import com.lansania.network.AdResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LManager implements IPublic {
    /**
     * Set by setUpBaseParams and initLog and returned by getContext; LansaniaInitSucc passes it to
     * FingerInfo.getFinger, so that call fails until one of the setup methods has run.
     */
    public static Context mContext ;
    /**
     * Assigned only in setUpBaseParams; the four-argument setUpLogger stores the name joined to
     * the route id with an underscore.
     */
    public static String cgi;
    /**
     * One-shot guard for getAdConfigFromServer, so JDAdMasterManager.init runs at most once per
     * process however often setUpLogger is called.
     */
    public static Boolean hadInit=false;
    public static String pn;
    public static  String SdkVersion="2.3.6";
    /**
     * Holds "unknow" until getSh replaces it with the hex MD5 of the first signing certificate, or
     * with "error" when that lookup fails; every event carries it under the key "sn".
     */
    public static String sh="unknow";
    public static String TAG="LManager";
    /**
     * Gates elog and ilog, and through ilog also oklog; while false those calls produce nothing,
     * but the many direct Log.i and Log.e calls in this class still write to the log.
     */
    public static boolean showLoadingLog=false;
    /**
     * This class only reads emuInfo and isemu through getEmu and isemu, so events report these
     * defaults unless other code assigns the public fields.
     */
    public static String emuInfo="unknow";
    public static int isemu=0;
    /**
     * Overwritten with the package's versionName by setUpBaseParams and initLog, and sent as
     * "version"; it keeps "1" if the package lookup throws NameNotFoundException.
     */
    public static String appVersionName="1";
    public static String appVersionCode="1";
    /**
     * currentPuid is set by setUpBaseParams (non-empty values only), injectPuid and
     * setCurrentPuid; currentUid is set by setUserId (non-empty only) and setCurrentUid (any
     * value).
     */
    public static String currentPuid="";
    public static String currentUid="";
    public static  Method onEvent=null;
    public static  Class classJMData=null;
    /**
     * Chooses the route in sendEvent: false sends through JMData.onEvent, true hands the event to
     * mAdsEventInterface; initLog sets it back to false.
     */
    public static boolean sendEventBySDk=false;
    public static Class aClassErawowPlaySDKManager=null;
    public static Method aMethodOnCustomEvent=null;
    /**
     * Package-private flags that getBaseParamsMap reports as "googleActive" and
     * "googleClientVersion"; this class never changes them.
     */
    static boolean googleserviceFlag=false;
    static String googleserviceVersion="0";

    /**
     * Writes a possibly long message through ilog one line at a time, cutting each line into
     * pieces of at most 4000 characters, so nothing is logged unless showLoadingLog is true.
     */
    public static void oklog(String msg){
        try{
            int segmentSize = 4000;
            int start = 0;
            int length = msg.length();
            // Example: a line of 9000 characters with no newline is logged as 0..4000, 4000..8000
            // and 8000..9000; "ab\ncd" gives "ab" then "cd"; an empty line between two newlines is
            // logged as an empty string.
            while (start < length) {
                // log each line separately, splitting long lines into segments
                int lineEnd = msg.indexOf('\n', start);
                if (lineEnd == -1) {
                    lineEnd = length;
                }
                do {
                    int end = Math.min(lineEnd, start + segmentSize);
                    ilog(msg.substring(start, end));
                    start = end;
                } while (start < lineEnd);
                // Steps past the newline that ended the line, so it is never logged; at the end of
                // the message this pushes start past length and the outer loop stops.
                start++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionCode as a decimal string, or "1" when the package manager
     * throws NameNotFoundException; setUpBaseParams stores the result in appVersionCode.
     */
    public static String getVersionCode(Context context){
        String versionCode="1";
        PackageManager pm=context.getPackageManager();
        try {
            PackageInfo pi=pm.getPackageInfo(context.getPackageName(),0);
            versionCode = "" + pi.versionCode;
        }catch (NameNotFoundException e){
            e.printStackTrace();
        }
        return versionCode ;
    }

    /**
     * elog and ilog both write only while showLoadingLog is true, so the many error paths that
     * call them stay silent in a default build.
     */
    public static void elog(String msg){
        try{
            if(showLoadingLog){
                Log.e(TAG,msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void ilog(String msg){
        try{
            if(showLoadingLog){
                Log.i(TAG,msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new HashMap on each call, so every event helper can add its own keys without
     * touching shared state; the values are snapshots of the static fields at call time.
     */
    public static Map<String,Object> getBaseParamsMap(){
        Map<String,Object> parameterMap= new HashMap<String,Object>();
        parameterMap.put("SdkVersion",SdkVersion);
        parameterMap.put("os","ANDROID");
        parameterMap.put("emu",getEmu());
        parameterMap.put("isemu",isemu());
        parameterMap.put("version",appVersionName);
        parameterMap.put("sn",sh);
        parameterMap.put("googleActive",googleserviceFlag);
        parameterMap.put("googleClientVersion",googleserviceVersion);
        // The rule, road and model names come from JDAdMasterManager and are added only when
        // non-null, so their keys are absent before that manager sets them.
        if(JDAdMasterManager.ruleName!=null)
            parameterMap.put("ruleName",JDAdMasterManager.ruleName);
        if(JDAdMasterManager.roadName!=null)
            parameterMap.put("roadName",JDAdMasterManager.roadName);
        if(JDAdMasterManager.adModelName!=null)
            parameterMap.put("adModelName",JDAdMasterManager.adModelName);
        // The uid key appears only for a non-null, non-empty currentUid; a null or empty uid
        // simply leaves it out.
        if(currentUid!=null&&currentUid.length()!=0)
            parameterMap.put("uid",currentUid);

        return parameterMap;
    }
    /**
     * Fills the static sh and also returns it; any failure, including no signatures (signs is
     * null) or an empty array, is caught and gives "error" instead of an exception.
     */
    public static String getSh(Context context) {
        try{
            Signature[] signs = getRawSignature(context, context.getPackageName());
            Signature sign = signs[0];
            sh = getSignValidString(sign.toByteArray());
        }catch (Exception e){
            sh="error";
        }
        return sh;
    }
    /**
     * Returns null for a null or empty package name, for a package the manager cannot find, and
     * when PackageInfo has no signatures; getSh's catch turns each of these into "error".
     */
    private static Signature[] getRawSignature(Context context, String packageName) {
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if ((packageInfo != null) && (packageInfo.signatures != null)) {
                return packageInfo.signatures;
            }
        } catch (NameNotFoundException e) {
            return null;
        }
        return null;
    }
    /**
     * MD5 produces 16 bytes, so the result passed through toHexString is always 32 lowercase hex
     * characters; the checked NoSuchAlgorithmException reaches getSh's catch.
     */
    private static String getSignValidString(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(bytes);
        return toHexString(messageDigest.digest());
    }
    /**
     * Two lowercase hex digits per byte, high nibble first; a null array gives null, an empty
     * array gives "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The shift binds tighter than &, and the mask strips the sign extension of a negative
            // byte: 0xA3 is -93, -93 >> 4 is ...FFFA, and masking gives 10, so the byte prints as
            // "a3".
            int b = 0x0F & bytes[i] >> 4;
            ret.append("0123456789abcdef".charAt(b));
            b = 0x0F & bytes[i];
            ret.append("0123456789abcdef".charAt(b));
        }
        return ret.toString();
    }
    public static String getEmu(){
        return emuInfo;
    }
    public static int isemu() {
        return isemu;
    }

    /**
     * Adds "adUnitId" and "adType" on top of the base map only when each value is non-null and
     * non-empty; every ad lifecycle event starts from this map.
     */
    public static Map<String,Object> getBaseParamsMapWithAdUnitAndAdtype(String adUni, String adtype){
        Map<String,Object> parameterMap= getBaseParamsMap();
        if(adUni!=null&&adUni.length()>0)
            parameterMap.put("adUnitId",adUni);
        if(adtype!=null&&adtype.length()>0)
            parameterMap.put("adType",adtype);
        return parameterMap;
    }

    public static String getSdkVersion(){
        return SdkVersion;
    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * Read by sendEvent on every event, so changing sendEventBySDk takes effect from the next
     * event on.
     */
    public static boolean isSendEvenBySDK(){
        return sendEventBySDk;
    }

    /**
     * Null or empty ids are ignored and the previous uid stays; setCurrentUid below assigns
     * without this check.
     */
    public static void setUserId(String uid){
        if(uid!=null&&uid.length()>0)
            currentUid=uid;
    }

    /**
     * Stores the name as cgi_name + "_" + adRouteId (for "a" and "b", cgi becomes "a_b") and then
     * starts the ad config once; any exception is logged and swallowed here.
     */
    public static void setUpLogger(Context context,String puid,String cgi_name,String adRouteId){
        try{
        setUpBaseParams(context,puid,cgi_name+"_"+adRouteId);
        getAdConfigFromServer(context);
        }catch (Exception e){
            Log.e(TAG,"setUpLogger-Error:");
            e.printStackTrace();
        }
    }
    /**
     * Same sequence as the four-argument form but without the try, so an exception from
     * setUpBaseParams or getAdConfigFromServer reaches the caller.
     */
    public static void setUpLogger(Context context,String puid,String cgi_name){
        setUpBaseParams(context,puid,cgi_name);
        getAdConfigFromServer(context);
    }

    /**
     * Captures versionName, the signing hash, versionCode, the context, cgi, puid and package name
     * into static fields that every later event reads; the context is used on its first line, so a
     * null context throws there.
     */
    public static void setUpBaseParams(Context context,String puid,String cgi_name){
        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (NameNotFoundException e){
            e.printStackTrace();
        }
        try{
            // getSh already catches its own failures and sets sh to "error", so this catch is only
            // a second guard.
            getSh(context);
        }catch (Exception e){
            e.printStackTrace();
        }
        appVersionCode=getVersionCode(context);
        Log.i(TAG,"setUpBaseParams-puid:"+puid);
        if(context==null){
            elog("setUpBaseParams-mContext:is null");
        }else {
            mContext=context;
            ilog("setUpBaseParams-mContext:not null");

        }
        cgi=cgi_name;
        // A null or empty puid keeps the previous currentPuid instead of clearing it.
        if(puid!=null&&puid.length()>0)
            currentPuid=puid;

        pn=context.getPackageName();

    }
    /**
     * Runs JDAdMasterManager.init only on the first call; later calls do nothing.
     */
    public static void getAdConfigFromServer(Context context){
        if(hadInit==false){
            // The flag is set before init is attempted, so an init that throws is logged (only
            // while showLoadingLog is true) and never retried.
            hadInit=true;
            //========================AdConfig==================
            try {
                JDAdMasterManager.init(context);
            }catch (Exception e){
                elog("classJDAdManager init error");
                e.printStackTrace();
            }
            //========================AdConfig==================
        }
    }

    /**
     * Loads a FingerInfo class by name at run time, not the imported com.base.device.FingerInfo,
     * builds it with the context and calls its getUid(Context); any reflection or invocation
     * failure gives "unknow".
     */
    public static String getPuid(Context context){
        try{
            Class classFingerInfo=Class.forName("com.jdtech.jmdata.common.model.FingerInfo");
            Constructor c=classFingerInfo.getConstructor(Context.class);
            Object objectFingerInfo=c.newInstance(context);
            Method methodGetUid=classFingerInfo.getMethod("getUid",Context.class);
            String uId=(String) methodGetUid.invoke(objectFingerInfo,context);
            Log.e("LManager","getPuid From base:"+uId);
            return uId;
        }catch (Exception e){
            Log.e("LManager","getPuid--ERROR");
        }
        return "unknow";
    }

    public static void injectPuid(String puid){
        currentPuid=puid;
    }

    /**
     * Sets up JDData delivery by reflection: JMConfiguration.init(appKey, appSecret) returns a
     * configuration object, which gets an upload host and an optional PUID and is then passed to
     * JMData.init with the context.
     */
    public static void initLog(String appKey,String appSecret,String currentPuid,Context context){
        try {
            mContext=context;
            try{
                appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            }catch (NameNotFoundException e){
                e.printStackTrace();
            }
            // Sets the route back to JMData, so after initLog sendEvent ignores mAdsEventInterface
            // until sendEventBySDk is set to true again.
            sendEventBySDk=false ;
            //============================Init JMData============================
                //默认使用 JMData 发送数据
                Class classJMConfiguration=Class.forName("com.jdtech.jmdata.config.JMConfiguration");
                Method methodInitJMConfiguration=classJMConfiguration.getMethod("init", String.class, String.class);
                // init is invoked with the class object as the receiver, and its return value is
                // the configuration instance that the following setters and JMData.init receive.
                Object objecInitJMConfiguration=methodInitJMConfiguration.invoke(classJMConfiguration, appKey, appSecret);
                Method methodsetAnalyticsUploadHost=classJMConfiguration.getMethod("setAnalyticsUploadHost",String.class);
                String testHost="https://apigateway.example/prod/";
                methodsetAnalyticsUploadHost.invoke(objecInitJMConfiguration,testHost);
                // This currentPuid is the parameter, which hides the static field of the same
                // name; it goes into the configuration only, and the static currentPuid stays
                // unchanged.
                if(currentPuid!=null&&currentPuid.length()>0){
                    Method methodSetPuid=classJMConfiguration.getMethod("setPUID",String.class);
                    methodSetPuid.invoke(objecInitJMConfiguration,currentPuid);
                }
                // Caches the looked-up JMData class in the public static classJMData, so a second
                // initLog reuses it.
                if(classJMData==null)
                    classJMData=Class.forName("com.jdtech.jmdata.JMData");
                Method methodInitJMData=classJMData.getMethod("init",Context.class , classJMConfiguration);
                methodInitJMData.invoke(classJMConfiguration,context,objecInitJMConfiguration);

        }catch (Exception e){
            elog("Init--JMData---Error");
        }

        //============================Init JMData============================
    }

    /**
     * Ad unit id to ad type, written by setAduitType on each load start; a later load of the same
     * unit with another type overwrites the entry.
     */
    public static HashMap<String,String> map_adUnitType=new HashMap<String,String>();
    public static void setAduitType(String adunit,String type){
        if(map_adUnitType ==null )
            map_adUnitType=new HashMap<String,String>();
        map_adUnitType.put(adunit,type);
    }
    /**
     * Returns the stored type, or null for a unit never loaded, since HashMap.get returns null;
     * "unknow" comes back only if the map itself is null and get throws.
     */
    public static String getAdunitType(String adunit){
        String result="unknow";
        try {
            result = map_adUnitType.get(adunit);
        }catch (Exception e){
        }
        return result;
    }

    public static final String AD_TYPE_BANNER  ="banner";
    public static final String AD_TYPE_INSERT  ="interstitial";
    public static final String AD_TYPE_VIDEO   ="reward";
    public static final String AD_TYPE_NATIVE= "native";
    /**
     * Receives events when sendEventBySDk is true; it stays null unless other code assigns it, and
     * sendEvent then drops those events.
     */
    public static LansaNia.AdsEventInterface mAdsEventInterface =null;
    public static void setCurrentPuid(String puid){
        currentPuid=puid;
    }
    /**
     * Unlike setUserId this accepts null or empty values, and getBaseParamsMap then leaves out the
     * uid key.
     */
    public static void setCurrentUid(String  _uid){
        currentUid=_uid;
    }
    /**
     * Counts load starts from LansaniaStartLoadAd across all ad units; LansaniaBatchLoadFinish
     * reports it once as "adunitNumber".
     */
    public static long totalLoad = 0;
    /**
     * Sends the init event with only the base parameters; the event name comes from
     * DefaultAdapterClasses.eventName, and any exception is logged and dropped.
     */
    public static void LansaniaInit() {
        try {
            Log.i(TAG,"LansaniaInit");
            String enventString=DefaultAdapterClasses.eventName("myhubInit");
            sendEvent(enventString,getBaseParamsMap());
        }catch (Exception e){
            Log.i(TAG,"LansaniaInit===ERR");
        }
    }
    /**
     * The device fingerprint lookup runs inside the log call before sendEvent, so if mContext is
     * still null or that lookup throws, the success event is never sent.
     */
    public static void LansaniaInitSucc() {
        try {
            Log.i(TAG,"LansaniaInitSucc===idfa:"+ FingerInfo.getFinger(mContext).getIdfa());
            String enventString=DefaultAdapterClasses.eventName("myhubInitSucc");
            sendEvent(enventString,getBaseParamsMap());

        }catch (Exception e){
            Log.i(TAG,"LansaniaInitSucc===ERR");
        }


    }
    /**
     * Adds the pair only when key and value are both non-null and non-empty; placeholder strings
     * such as "unknow", "adnull" or "error" are non-empty and so are still sent.
     */
    private static void CheckNotNullAndAddToMap(String key,String value,Map map){
        if(null!=key&&null!=value&&key.length()>0&&value.length()>0){
            map.put(key,value);
        }
    }
    /**
     * Reports the start of an ad display: the entry (taken from JDAdMasterManager for reward ads),
     * network, placement, three prices from the tracking URL, cache status and extra fields, after
     * marking the unit as showing.
     */
    public static void LansaniaStartPlayAd(String adtype, String adUni,String entry,AdResponse response) {
        try {
            //if video , it will get entry by ref
            String newEntry =entry;
            // A null adtype throws here and the outer catch only logs, so no event is sent; the
            // same holds in the finish, close and click reports.
            if(adtype.equals(AD_TYPE_VIDEO))
                newEntry=JDAdMasterManager.getEntryFromTemReferenceMap(adUni);
            //if video , it will get entry by ref

            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            // Each of these calls catches its own errors and returns a placeholder or null, so a
            // null response still yields an event, with "adnull" as source and placement and no
            // prices.
            String adSource=getNetworkType(response);
            String SourceRelatedPlacementId=getPlacementId(response);
            String bidPrice=getPriceFromAdResponse(response,"bid_price");
            String chargePrice=getPriceFromAdResponse(response,"charge_price");
            String ascPrice=getPriceFromAdResponse(response,"asc_price");
            CheckNotNullAndAddToMap("adSource",adSource,params);
            CheckNotNullAndAddToMap("adPlacementId",SourceRelatedPlacementId,params);
            CheckNotNullAndAddToMap("bidPrice",bidPrice,params);
            CheckNotNullAndAddToMap("chargePrice",chargePrice,params);
            CheckNotNullAndAddToMap("ascPrice",ascPrice,params);
            CheckNotNullAndAddToMap("AdEntrance",newEntry,params);
            // Stored with put, not CheckNotNullAndAddToMap, so a null price from JDAdMasterManager
            // is still sent under "placementPrice".
            try {
                //add jd placement place
                String place=JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUni);
                params.put("placementPrice", place);
            }catch (Exception e){
                Log.e(TAG,"LansaniaStartPlayAd---ERROR");
                e.printStackTrace();
            }
            AddJMopubDataToMap(response,params);
            try {
                // The cache status lookup takes the caller's entry, not the reward-ad entry
                // resolved above, and the returned map is nested whole under "cacheStatus".
                Map<String,Object> mapTemp=JDAdMasterManager.getCacheStatus(adUni,entry,adtype);
                params.put("cacheStatus",mapTemp);
                for( Map.Entry<String,Object> item:mapTemp.entrySet()){
                }
            }catch (Exception e){
                Log.e(TAG,"LansaniaStartPlayAd---ERROR");
                e.printStackTrace();
            }

            try {
                // Marks the ad unit's queue entry as showing before the event is sent; a failure
                // here is logged through elog and does not stop the report.
                JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_SHOWING,getPlacementId(response));
            }catch (Exception e){
                elog("onRewardedVideoStarted---err---video");
            }

            String enventString=DefaultAdapterClasses.eventName("myhubStartPlayAd");
            sendEvent(enventString,params);
            Log.i(TAG,"LansaniaStartPlayAd-------AdEntrance=="+newEntry+"===adType:"+adtype+"===adUnit:"+adUni+"===adSource:"+getNetworkType(response)+"======adPlacementId:"+getPlacementId(response)+"===chargePrice:"+chargePrice);
        }catch (Exception e){
            Log.i(TAG,"LansaniaStartPlayAd===ERR");
        }
    }
    /**
     * Delivers one event on the route chosen by sendEventBySDk; every failure, including from
     * JMData.onEvent, is caught and only logged through elog, so callers never see a delivery
     * error.
     */
    public static void sendEvent(String message,Map map){
        try{
            if(isSendEvenBySDK()){
                // With the SDK route on and no interface registered, the event is dropped with no
                // log at all.
                if(mAdsEventInterface !=null)
                    mAdsEventInterface.onEvent(message,map) ;
            }else {
                JMData.onEvent(message, map);
            }
        }catch (Exception e){
            elog("LManager sendEvent Error");
            e.printStackTrace();
        }

    }
    /**
     * Reports a completed playback: the queue entry moves to ready-to-click-or-close and the
     * unit's finish flag is set to true, which closePlayAd later sends as "isFinish".
     */
    public static void LansaNiaFinishPlayAd(String adtype, String adUni,String entry,AdResponse response) {
        try {
            //if video , it will get entry by ref
            String newEntry =entry;
            if(adtype.equals(AD_TYPE_VIDEO))
                newEntry=JDAdMasterManager.getEntryFromTemReferenceMap(adUni);
            //if video , it will get entry by ref
            try {
                JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE,getPlacementId(response));
            }catch (Exception e){
                elog("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }
            // This flag stays true until closePlayAd or the next load start clears it, so the
            // close after a finished video reports true.
            mark_video_play_finish(adUni,true);


            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            String adSource=getNetworkType(response);
            String SourceRelatedPlacementId=getPlacementId(response);
            String mpPrice=getMpPrice(response);
            String bidPrice=getPriceFromAdResponse(response,"bid_price");
            String chargePrice=getPriceFromAdResponse(response,"charge_price");
            String ascPrice=getPriceFromAdResponse(response,"asc_price");
            CheckNotNullAndAddToMap("bidPrice",bidPrice,params);
            CheckNotNullAndAddToMap("chargePrice",chargePrice,params);
            CheckNotNullAndAddToMap("ascPrice",ascPrice,params);
            CheckNotNullAndAddToMap("adSource",adSource,params);
            CheckNotNullAndAddToMap("adPlacementId",SourceRelatedPlacementId,params);
            CheckNotNullAndAddToMap("MpPrice",mpPrice,params);
            CheckNotNullAndAddToMap("AdEntrance",newEntry,params);
            AddJMopubDataToMap(response,params);

            try {
                //add jd placement place
                String place= JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUni);
                params.put("placementPrice", place);
            }catch (Exception e){
                elog("LansaniaFinishPlayAd--get place error");
            }
            String enventString=DefaultAdapterClasses.eventName("myhubFinishPlayAd");
            sendEvent(enventString,params);
            Log.i(TAG,"LansaniaFinishPlayAd-------AdEntrance=="+newEntry+"===adType:"+adtype+"===adUnit:"+adUni+"===adSource:"+getNetworkType(response)+"===chargePrice:"+chargePrice+"===adPlacementId:"+getPlacementId(response));
        }catch (Exception e){
            Log.i(TAG,"LansaniaFinishPlayAd===ERR");
        }
    }

    /**
     * Reports an ad close with the same fields as finish plus "isFinish", then clears the unit's
     * finish flag so the next close does not reuse it.
     */
    public static void closePlayAd(String adtype, String adUni,String entry,AdResponse response) {
        try {
            //if video , it will get entry by ref
            String newEntry =entry;
            if(adtype.equals(AD_TYPE_VIDEO))
                newEntry=JDAdMasterManager.getEntryFromTemReferenceMap(adUni);
            //if video , it will get entry by ref
            try {
                JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_CLOSE_ADD,getPlacementId(response));
            }catch (Exception e){
                elog("ModifyAdsQueue---err---video");
            }


            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            String adSource=getNetworkType(response);
            String SourceRelatedPlacementId=getPlacementId(response);
            String mpPrice=getMpPrice(response);
            // Read before the reset at the end of this method; for a unit never marked,
            // HashMap.get returns null, which is sent as the isFinish value.
            Boolean video_finish =id_video_play_finish(adUni);
            String bidPrice=getPriceFromAdResponse(response,"bid_price");
            String chargePrice=getPriceFromAdResponse(response,"charge_price");
            String ascPrice=getPriceFromAdResponse(response,"asc_price");
            CheckNotNullAndAddToMap("bidPrice",bidPrice,params);
            CheckNotNullAndAddToMap("chargePrice",chargePrice,params);
            CheckNotNullAndAddToMap("ascPrice",ascPrice,params);
            CheckNotNullAndAddToMap("adSource",adSource,params);
            CheckNotNullAndAddToMap("adPlacementId",SourceRelatedPlacementId,params);
            CheckNotNullAndAddToMap("AdEntrance",newEntry,params);
            CheckNotNullAndAddToMap("MpPrice",mpPrice,params);
            params.put("isFinish",video_finish);

            AddJMopubDataToMap(response,params);
            try {
                //add jd placement place
                String place=JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUni);
                params.put("placementPrice", place);
            }catch (Exception e){
                elog("closePlayAd--get place error");
            }
            String enventString=DefaultAdapterClasses.eventName("myhubClosePlayAd");
            sendEvent(enventString,params);
            Log.i(TAG,"LansaniaClosePlayAd-------AdEntrance=="+newEntry+"===adType:"+adtype+"===adUnit:"+adUni+"===adSource:"+getNetworkType(response)+"===chargePrice:"+chargePrice+"===adPlacementId:"+getPlacementId(response)+"===PlayFinish:"+video_finish);
            // Cleared only after the event is sent, so the event carries the flag from this
            // playback; if an earlier step throws, the reset is skipped too.
            mark_video_play_finish(adUni,false);
        }catch (Exception e){
            Log.i(TAG,"closePlayAd===ERR");
        }
    }
    /**
     * Reports a click; it sets the same ready-to-click-or-close queue status as the finish report
     * and sends the same price, source and placement fields.
     */
    public static void LansaNiaClickAd(String adtype, String adUni,String entry, AdResponse response) {
        try {
            //if video , it will get entry by ref
            String newEntry =entry;
            if(adtype.equals(AD_TYPE_VIDEO))
                newEntry=JDAdMasterManager.getEntryFromTemReferenceMap(adUni);
            //if video , it will get entry by ref
            try {
                JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE,getPlacementId(response));
            }catch (Exception e){
                elog("LansaniaClickAd---err---video");
            }

            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            String adSource=getNetworkType(response);
            String SourceRelatedPlacementId=getPlacementId(response);
            String mpPrice=getMpPrice(response);

            String bidPrice=getPriceFromAdResponse(response,"bid_price");
            String chargePrice=getPriceFromAdResponse(response,"charge_price");
            String ascPrice=getPriceFromAdResponse(response,"asc_price");
            CheckNotNullAndAddToMap("bidPrice",bidPrice,params);
            CheckNotNullAndAddToMap("chargePrice",chargePrice,params);
            CheckNotNullAndAddToMap("ascPrice",ascPrice,params);
            CheckNotNullAndAddToMap("adSource",adSource,params);
            CheckNotNullAndAddToMap("MpPrice",mpPrice,params);
            CheckNotNullAndAddToMap("adPlacementId",SourceRelatedPlacementId,params);
            CheckNotNullAndAddToMap("AdEntrance",newEntry,params);
            AddJMopubDataToMap(response,params);
            try {
                //add jd placement place
                String place=JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUni);
                params.put("placementPrice", place);
            }catch (Exception e){
                elog("LansaniaClickAd--get place error");
            }

            String enventString=DefaultAdapterClasses.eventName("myhubClickAd");
            sendEvent(enventString,params);
            Log.i(TAG,"LansaniaClickAd-------AdEntrance=="+newEntry+"===adType:"+adtype+"===adUnit:"+adUni+"===adSource:"+getNetworkType(response)+"===chargePrice:"+chargePrice+"===adPlacementId:"+getPlacementId(response));
        }catch (Exception e){
            Log.i(TAG,"LansaniaClickAd===ERR");
        }
    }


    /**
     * Starts tracking one load: it resets the per-unit timer, waterfall counter, finish flag and
     * loading id that the later return, success, failure and adapter-error calls read, and sends
     * the start event.
     */
    public static void LansaniaStartLoadAd(String adtype,String adUni,String loadingId) {
        try {
            try {
                // No response exists yet, so the placement id passed to the queue is empty.
                JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_LOAD_ING,"");
            }catch (Exception e){
                elog("LansaniaStartLoadAd---ModifyAdsQueue---err---video");
            }
            setAduitType(adUni,adtype);
            // The start time recorded here is what GET_Time_COST subtracts from when success or
            // failure is reported.
            MarkAdUnit_TS_StartLoad(adUni);
            // Removing the entry makes the waterfall count start again from 0, so each
            // deliverResponse in this load adds one level.
            reset_count_to_map_water_fall(adUni);
            mark_video_play_finish(adUni,false);
            // Replaces any earlier loading id of this unit, so adapter errors from this point on
            // are filed under the new id.
            setCurrentNetworkRequestUUid(adUni,loadingId);
            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            CheckNotNullAndAddToMap("adLoadingId",loadingId,params);
            // Counted before sendEvent, so a start whose event fails is still included in the
            // batch total.
            totalLoad+=1;
            String enventString=DefaultAdapterClasses.eventName("myhubStartLoadAd");
            sendEvent(enventString,params);
            Log.i(TAG,String.format("LansaniaStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:",adtype,adUni,loadingId));
        }catch (Exception e){
            Log.i(TAG,"LansaniaStartLoadAd===ERR");
        }
    }

    /**
     * Reports the waterfall the server returned for a load, together with the loading id stored by
     * LansaniaStartLoadAd for the same unit.
     */
    public static void LansaniaNetReturnLoadAd(String adtype,String adUni,List<AdResponse> mAdResponses) {
        try {
            List<String> waterFall=new ArrayList<>();
            if(mAdResponses!=null&&mAdResponses.size()>0){
                for(AdResponse response:mAdResponses){
                    // Each element is network key, dash, placement id, for example "x-123"; the
                    // list's toString gives "[x-123, y-456]".
                    String temp=getNetworkType(response)+"-"+getPlacementId(response);
                    waterFall.add(temp);
                }
            }
            String loadingId=getCurrentNetworkRequestUUid(adUni);
            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            CheckNotNullAndAddToMap("adLoadingId",loadingId,params);
            // A null or empty response list gives "[]", which is non-empty and still sent.
            CheckNotNullAndAddToMap("waterfall",waterFall.toString(),params);
            String enventString=DefaultAdapterClasses.eventName("myhubNetReturnLoadAd");
            sendEvent(enventString,params);
        }catch (Exception e){
            Log.i(TAG,"LansaniaNetReturnLoadAd--Err");
        }
    }
    /**
     * Reports a successful load with the elapsed time, the waterfall level reached and the adapter
     * errors collected under this load's loading id.
     */
    public static void LansaniaSuccLoadAd(String adtype, String adUni, AdResponse mAdResponse) {
        try {
            // With no response the unit's queue entry is marked as a failed load and no success
            // event is sent; here ModifyAdsQueue has no try of its own, so it throws into the
            // outer catch.
            if(mAdResponse==null){
                Log.e(TAG,"LansaniaSuccLoadAd------------adUnit:"+adUni+"----mAdResponse is null");
                if(adUni!=null&&adUni.length()!=0)
                    JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_LOAD_FAIL,"");
                return;
            }
            try {
                JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_LOAD_SUCCESS,getPlacementId(mAdResponse));
            }catch (Exception e){
                elog("LansaniaSuccLoadAd---ModifyAdsQueue---err---video");
            }
            // Milliseconds since this unit's load start, or 0 when no start was recorded.
            Long loadingTime=GET_Time_COST(adUni);
            // Number of deliverResponse calls for this unit since the load start; for example
            // three responses delivered before success report level 3.
            int level=get_count_in_map_water_fall(adUni);
            String loadingSucc=getNetworkType(mAdResponse)+"-"+getPlacementId(mAdResponse);
            String loadingId=getCurrentNetworkRequestUUid(adUni);
            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            CheckNotNullAndAddToMap("adLoadingId",loadingId,params);
            params.put("adSource", getNetworkType(mAdResponse)) ;
            // Written again without the null check, so the key is present even when the loading id
            // is null.
            params.put("adLoadingId", loadingId);
            params.put("loadingTime", loadingTime);
            params.put("waterfallLevel", level);
            params.put("loadingSucc",loadingSucc);
            AddJMopubDataToMap(mAdResponse,params);
            try {
                //add jd placement place
                String place=JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUni);
                params.put("placementPrice", place);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // The errors are keyed by loading id, not by ad unit, as deliverAdapterError
                // stores them; an unknown id gives an empty array.
                JSONArray adapterErr=getAdapterErrString(loadingId);
                params.put("adapterFailure", adapterErr);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(adtype.equals(AD_TYPE_VIDEO)){
                    JSONArray adapterErr=getAdapterErrString(loadingId);
                    params.put("adapterFailure", adapterErr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            String enventString=DefaultAdapterClasses.eventName("myhubSuccLoadAd");
            sendEvent(enventString,params);
            Log.i(TAG,String.format("LansaniaSuccLoadAd adType:%-15s adSource:%-15s adUnitId:%-15s adLoadingId%-25s:",adtype,getNetworkType(mAdResponse),adUni,loadingId));
        }catch (Exception e){
            Log.e(TAG,"LansaniaSuccLoadAd===ERR");
        }
    }
    /**
     * Reports a failed load with the elapsed time, the waterfall level, the error text and step
     * and, for reward ads, the adapter errors of this loading id.
     */
    public static void LansaniaFailLoadAd(String adtype,String adUni,LansaNiaError errorposmod,int errorStep) {
        try {
            try {
                JDAdMasterManager.ModifyAdsQueue(adUni,JDAdStatus.AD_STATUS_LOAD_FAIL,"");
            }catch (Exception e){
                elog("ModifyAdsQueue---err---video");
            }
            Long loadingTime=GET_Time_COST(adUni);
            int level=get_count_in_map_water_fall(adUni);
            String loadingId=getCurrentNetworkRequestUUid(adUni);
            Map<String,Object> params=getBaseParamsMapWithAdUnitAndAdtype(adUni,adtype);
            CheckNotNullAndAddToMap("adLoadingId",loadingId,params);
            params.put("adLoadingId", loadingId);
            params.put("loadingTime", loadingTime);
            params.put("waterfallLevel", level);
            try {
                // Guarded separately so a null error only drops "reason" instead of the whole
                // event.
                params.put("reason",errorposmod.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                params.put("errorStep",errorStep);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(adtype.equals(AD_TYPE_VIDEO)) {
                    JSONArray adapterErr = getAdapterErrString(loadingId);
                    params.put("adapterFailure", adapterErr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            String enventString=DefaultAdapterClasses.eventName("myhubFailLoadAd");
            sendEvent(enventString,params);
            // A null error makes this log line throw, but it runs after sendEvent, so the event
            // has already gone out.
            Log.i(TAG,String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s",adtype,adUni,loadingId,loadingTime,errorposmod.toString()));
        }catch (Exception e){
            Log.i(TAG,"LansaniaFailLoadAd===ERR");
        }
    }

    /**
     * Makes the batch-finish event a one-time report per process; nothing in this class resets it.
     */
    private static boolean hadSendBatchLoadFinish=false;
    public static void LansaniaBatchLoadFinish() {
        try {
            if (hadSendBatchLoadFinish) {
                return;
            }
            long ts = System.currentTimeMillis();
            Map<String, Object> params = getBaseParamsMap();
            // Measured from JDAdMasterManager.FirstStartRefreshTs; for a start at 1000 ms and now
            // at 4500 ms the event reports 3500.
            long loadingTime =ts  - JDAdMasterManager.FirstStartRefreshTs;
            params.put("loadingTime", loadingTime);
            params.put("adunitNumber", totalLoad);
            String enventString = DefaultAdapterClasses.eventName("myhubBatchLoadFinish");
            sendEvent(enventString, params);
            // Set after sendEvent, which swallows delivery errors, so a failed delivery still
            // counts as sent; an exception before this line leaves the flag false and allows
            // another try.
            hadSendBatchLoadFinish = true;
            Log.e(TAG, "LansaniaBatchLoadFinish----------totalLoad:"+totalLoad+"-----loadingTime:"+loadingTime);
        }catch (Exception e){
            Log.i(TAG,"LansaniaBatchLoadFinish===ERR");
        }
    }

    /**
     * Sends the config-failure event with the reason and whether cached config is used; the reason
     * is put as is, even when null.
     */
    public static void MediationGetConfigFailed(String reason,boolean useCache) {
        try {
            //====================Mediation==============================
            Map<String, Object> params = getBaseParamsMap();
            params.put("reason", reason);
            params.put("useCache", useCache);
            String enventString=DefaultAdapterClasses.eventName("myhubGetConfigFailed");
            sendEvent(enventString, params);
            //====================Mediation==============================
        }catch (Exception e){
            Log.e(TAG,"LansaniaGetConfigFailed===ERR");
        }
    }
    /**
     * Sends the config-success event with only the base parameters; its catch logs the same text
     * as the failure method.
     */
    public static void MediationGetConfigSucc() {
        try {
            //====================Mediation==============================
            Map<String, Object> params = getBaseParamsMap();
            String enventString=DefaultAdapterClasses.eventName("myhubGetConfigSucc");
            sendEvent(enventString, params);
            //====================Mediation==============================
        }catch (Exception e){
            Log.e(TAG,"LansaniaGetConfigFailed===ERR");
        }
    }

    /**
     * Ad unit id to the loading id of its most recent load start; read by the load reports and by
     * deliverAdapterError.
     */
    static HashMap<String,String> map_network_request_uuid=new HashMap<String,String>();
    public static void setCurrentNetworkRequestUUid(String adunit,String uuid){
        if(map_network_request_uuid==null)
            map_network_request_uuid=new HashMap<String,String>();
        map_network_request_uuid.put(adunit,uuid);
    }

    /**
     * Returns null for a unit with no load start yet, and "" only if the lookup throws.
     */
    public static String getCurrentNetworkRequestUUid(String adunit){
        try{
            if(map_network_request_uuid==null)
                map_network_request_uuid=new HashMap<String,String>();
            String uuid= map_network_request_uuid.get(adunit);
            return uuid;

        }catch (Exception e){
            Log.e(TAG,"getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Ad unit id to the wall-clock millis of its last load start.
     */
    static HashMap<String,Long> map_adunit_ts_startLoad=new HashMap<String,Long>();
    public static void MarkAdUnit_TS_StartLoad(String adUnit){
        if(map_adunit_ts_startLoad==null)
            map_adunit_ts_startLoad=new HashMap<String,Long>();
        map_adunit_ts_startLoad.put(adUnit,System.currentTimeMillis());
    }
    /**
     * Example: start stored at 1000 and now 1850 gives 850; a later load start overwrites the
     * start time.
     */
    public static Long GET_Time_COST(String adUnit){
        try {
            Long time_cost = 0L;
            Long ts_finish = System.currentTimeMillis();
            Long ts_start = map_adunit_ts_startLoad.get(adUnit);
            // For a unit with no recorded start, get returns null and unboxing it throws, which
            // the catch turns into 0.
            time_cost = ts_finish - ts_start;
            return time_cost;
        }catch (Exception e){
            return 0L;
        }
    }

    /**
     * Ad unit id to whether the current playback finished: true on finish, false on load start and
     * after close.
     */
    static HashMap<String,Boolean> map_mark_video_play_finish =new HashMap<String,Boolean>();
    public static void  mark_video_play_finish (String adUnit,Boolean isFinish){
        if(map_mark_video_play_finish==null)
            map_mark_video_play_finish=new HashMap<String,Boolean>();

        map_mark_video_play_finish.put(adUnit,isFinish);
    }
    /**
     * Returns null, not false, for a unit that was never marked, because HashMap.get returns null
     * without throwing.
     */
    public static   Boolean  id_video_play_finish(String adUnit){
        Boolean info=false;
        try {
            info=map_mark_video_play_finish.get(adUnit);
        }catch (Exception e){
        }
        return info;
    }
    /**
     * Ad unit id to the number of responses delivered during the current load; cleared on each
     * load start.
     */
    static HashMap<String,Integer> map_water_fall=new HashMap<String,Integer>();
    /**
     * A missing entry counts as 0, so the first call stores 1 and each later call adds one.
     */
    public static void  add_count_to_map_water_fall(String adUnit){
        try {
            if (map_water_fall == null)
                map_water_fall = new HashMap<String, Integer>();
            Integer info = map_water_fall.get(adUnit);
            if (info == null) info = 0;
            info = info + 1;
            map_water_fall.put(adUnit, info);
        }catch (Exception e){
            Log.i(TAG,"Err-add_count_to_map_water_fall");
        }

    }
    /**
     * Loading id to a JSONArray of adapter failure objects; entries are only added, and nothing in
     * this class removes them.
     */
    public static  HashMap<String, JSONArray> mapAdapterError=new HashMap<String,JSONArray>();
    /**
     * The key is a loading id here, given by deliverAdapterError; failures are appended in arrival
     * order to the array for that key.
     */
    public static void  addAdapterError(String adUnit, JSONObject info){
        try {
            if (mapAdapterError == null)
                mapAdapterError = new HashMap<String,  JSONArray>();
            JSONArray array;
            // The array is changed in place when it already exists, so putting it back only
            // matters for a new key.
            if(mapAdapterError.containsKey(adUnit)){
                array = mapAdapterError.get(adUnit);
            }else{
                array = new JSONArray();
            }
            array.put(info);
            mapAdapterError.put(adUnit, array);
        }catch (Exception e){
            Log.e(TAG,"addAdapterError---Error");
        }
    }
    /**
     * Always returns an array, never null: the stored one when the key exists, otherwise a new
     * empty one.
     */
    public static JSONArray getAdapterErrString(String adUnit){
        try {
            if (mapAdapterError != null) {
                JSONArray retValue;
                if(mapAdapterError.containsKey(adUnit)){
                    retValue = mapAdapterError.get(adUnit);
                }else {
                    retValue = new JSONArray();
                }
                return retValue;
            }
        }catch (Exception e){
            Log.e(TAG, "getAdapterErrString---ERROR");
            e.printStackTrace();
        }

        return new JSONArray();
    }


    /**
     * Returns 0 for a unit with no deliveries since its load start.
     */
    public static int  get_count_in_map_water_fall(String adUnit){
        Integer info=0;
        try {
            if (map_water_fall != null) {
                info = map_water_fall.get(adUnit);
                if (info == null)
                    info = 0;
            } else {
                Log.i(TAG, "Err-get_count_in_map_water_fall===is null");
            }
        }catch (Exception e){
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }
        return info;
    }
    /**
     * Removing the key, not storing 0, makes the next get_count_in_map_water_fall call return 0.
     */
    public static void  reset_count_to_map_water_fall(String adUnit){
        try {
            if (map_water_fall != null) {
                map_water_fall.remove(adUnit);
            }
        }catch (Exception e){
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }
    }

    /**
     * Each delivered response adds one to its ad unit's waterfall counter; a null response throws
     * in both blocks and is only logged.
     */
    public static void deliverResponse(AdResponse mAdResponse){
        try{
            elog("deliverResponse:"+mAdResponse.getNetworkType()+"__adunit id:"+mAdResponse.getAdUnitId());
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            add_count_to_map_water_fall(mAdResponse.getAdUnitId());
        }catch (Exception e){
            Log.i(TAG,"deliverResponse===ERR");
        }
    }
    /**
     * Files the failure under the unit's current loading id, so failures from separate loads of
     * the same unit stay apart; with no loading id the failure is dropped and only logged.
     */
    public static void deliverAdapterError(String adunitId, JSONObject jsonMmber){
        try{
            elog("deliverAdapterError___adunitId:"+adunitId+"___mAdapterFailure:"+jsonMmber);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            String uuid = getCurrentNetworkRequestUUid(adunitId);
            if(uuid!=null && uuid.length()>0) {
                addAdapterError(uuid, jsonMmber);
            } else {
                Log.i(TAG, "deliverResponse===ERR---2,null uuid");
            }
        }catch (Exception e){
            Log.i(TAG,"deliverResponse===ERR");
        }
    }

    /**
     * Returns the advertising identifier from ClientMetadata, passing
     * LansaNia.canCollectPersonalInformation() to getIdentifier; any missing instance or exception
     * gives null.
     */
    public static String getDeviceID() {
        try {
            ClientMetadata clientMetadata = ClientMetadata.getInstance();
            if (clientMetadata == null) {
                return null;
            }
            return clientMetadata.getLansaNiaIdentifier().getAdvertisingInfo().getIdentifier(LansaNia.canCollectPersonalInformation());
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Builds a placement id from the response's server extras, with the extras keys chosen by the
     * network key from getNetworkType; a null response gives "adnull" and any exception gives
     * "error".
     */
    public static String getPlacementId(AdResponse sendResponse){
        String lastPlacementId="unknow";
        try {
            if (sendResponse == null)
                return "adnull";
            String  networkType=getNetworkType(sendResponse);
            if(networkType.equals("admob")){
                // Only this network key checks the adapter class name; a class name matching
                // neither group leaves the "unknow" default, and a null class name throws and
                // gives "error".
                if(sendResponse.getCustomEventClassName().contains("GooglePlayServicesRewardedVideo") ||
                        sendResponse.getCustomEventClassName().contains("GooglePlayServicesNative")

                ) {
                    String id=sendResponse.getServerExtras().get("adunit");
                    lastPlacementId = id;
                }else if(sendResponse.getCustomEventClassName().contains("GooglePlayServicesInterstitial") ||
                        sendResponse.getCustomEventClassName().contains("GooglePlayServicesBanner")



                ) {
                    String id=sendResponse.getServerExtras().get("adUnitID");
                    lastPlacementId = id;
                }

            }
            else if(networkType.equals("toutiao")){
                String id=sendResponse.getServerExtras().get("codeid");
                lastPlacementId =id;
            }
            else if(networkType.equals("ironsource")){
                String id=sendResponse.getServerExtras().get("instanceId");
                String app_id=sendResponse.getServerExtras().get("applicationKey");
                // Two-part ids join their extras with a dash, with the order fixed per network;
                // extras "K" and "7" give "K-7", and a missing extra shows up as the text "null",
                // as in "K-null".
                lastPlacementId =app_id+"-"+id;
            }
            else if(networkType.equals("facebook")){
                String id=sendResponse.getServerExtras().get("placement_id");
                lastPlacementId =id;
            }
            else if(networkType.equals("applovin")){
                String id=sendResponse.getServerExtras().get("zone_id");
                lastPlacementId =id;
            }
            else if(networkType.equals("adcolony")){
                String appid=sendResponse.getServerExtras().get("appId");
                String zoneid=sendResponse.getServerExtras().get("zoneId");
                lastPlacementId=appid+"-"+zoneid;
            }
            else if(networkType.equals("vungle")){
                String appid=sendResponse.getServerExtras().get("appId");
                String paceid=sendResponse.getServerExtras().get("pid");
                lastPlacementId=appid+"-"+paceid;
            }
            else if(networkType.equals("unity")){
                String gameid=sendResponse.getServerExtras().get("gameId");
                String zone_id=sendResponse.getServerExtras().get("zoneId");
                lastPlacementId=gameid+"-"+zone_id;
            }
            else if(networkType.equals("xiaomi")){
                String appid=sendResponse.getServerExtras().get("codeid");
                String paceid=sendResponse.getServerExtras().get("appid");
                lastPlacementId=appid+"-"+paceid;
            }
            else if(networkType.equals("mtg")){
                String appid=sendResponse.getServerExtras().get("codeid");
                String paceid=sendResponse.getServerExtras().get("appid");
                lastPlacementId=paceid+"-"+appid;
            }
            else if(networkType.equals("gdt")){
                String id=sendResponse.getServerExtras().get("codeid");
                String app_id=sendResponse.getServerExtras().get("appid");
                lastPlacementId =id+"-"+app_id;
            }
            else if(networkType.equals("baidu")){
                String id=sendResponse.getServerExtras().get("codeid");
                String app_id=sendResponse.getServerExtras().get("appid");
                lastPlacementId =id+"-"+app_id;
            }
            else if(networkType.equals("tiktok")){
                String id=sendResponse.getServerExtras().get("codeid");
                lastPlacementId =id;
            }
            else if(networkType.equals("fyber")){
                String id=sendResponse.getServerExtras().get("spotid");
                String app_id=sendResponse.getServerExtras().get("appid");
                lastPlacementId =app_id+"-"+id;
            }
            else if(networkType.equals("jmopub")){
                String id=sendResponse.getServerExtras().get("placementId");
                lastPlacementId =id;
            }
            else if(networkType.equals("ks")){
                String id=sendResponse.getServerExtras().get("codeid");
                String app_id=sendResponse.getServerExtras().get("appid");
                lastPlacementId =app_id+"-"+id;
            }
            else if(networkType.equals("amazon")){
                String id=sendResponse.getServerExtras().get("appkey");
                lastPlacementId =id;
            }
            else {
                // An unlisted network key falls back to the adapter class name itself, which may
                // be null.
                String className=sendResponse.getCustomEventClassName();
                lastPlacementId =className;
            }
            return lastPlacementId;
        }catch (Exception e){
            return "error";
        }
    }

    /**
     * For the "jmopub" key only, copies the non-empty creative and campaign extras into the map; a
     * null response gives "adnull" from getNetworkType and so adds nothing.
     */
    private static void AddJMopubDataToMap(AdResponse response,Map<String,Object> map){
        if(getNetworkType(response).equals("jmopub")) {
            try {
                String id=response.getServerExtras().get("encardId");
                CheckNotNullAndAddToMap("encardId",id,map);

                String encardName=response.getServerExtras().get("endcardName");
                CheckNotNullAndAddToMap("endcardName",encardName,map);

                String videoId=response.getServerExtras().get("videoId");
                CheckNotNullAndAddToMap("videoId",videoId,map);

                String videoName=response.getServerExtras().get("videoName");
                CheckNotNullAndAddToMap("videoName",videoName,map);

                String campaignId=response.getServerExtras().get("campaignId");
                CheckNotNullAndAddToMap("campaignId",campaignId,map);

                String campaignName=response.getServerExtras().get("campaignName");
                CheckNotNullAndAddToMap("campaignName",campaignName,map);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Guesses the network from an adapter class name by substring. The test is indexOf > 0, so a
     * name that starts with the keyword at position 0 does not match. Order matters, because the
     * first hit wins: the short "ks" is tested near the end so that longer keywords claim a name
     * first. The two LansaNia checks use the original case, while all the others use the
     * lowercased name. A null className throws.
     */
    public static String getNetworkTypeFromClassName(String className){
        String lowerName=className.toLowerCase();
        String result="unknow";
        if(lowerName.indexOf("ironsource")>0)
            result="ironsource";
        else if(lowerName.indexOf("facebook")>0)
            result="facebook";
        else if(lowerName.indexOf("googleplayservices")>0)
            result="admob";
        else if(lowerName.indexOf("vungle")>0)
            result="vungle";
        else if(lowerName.indexOf("applovin")>0)
            result="applovin";
        else if(lowerName.indexOf("adcolony")>0)
            result="adcolony";
        else if(lowerName.indexOf("chuanshanjia")>0)
            result="toutiao";
        else if(lowerName.indexOf("unity")>0)
            result="unity";
        else if(lowerName.indexOf("mintegral")>0)
            result="mtg";
        else if(lowerName.indexOf("xiaomi")>0)
            result="xiaomi";
        else if(lowerName.indexOf("gdt")>0)
            result="gdt";
        else if(lowerName.indexOf("baidu")>0)
            result="baidu";
        else if(lowerName.indexOf("tiktok")>0)
            result="tiktok";
        else if(lowerName.indexOf("fyber")>0)
            result="fyber";
        else if(className.indexOf("LansaNiaRewardedVideo")>0)
            result="jmopub";
        else if(className.indexOf("LansaNiaInterstitial")>0)
            result="jmopub";
        else if(lowerName.indexOf("ks")>0)
            result="ks";
        else if(lowerName.indexOf("amazon")>0)
            result="amazon";
        // Returns "unknow" when no keyword matches.
        return result;
    }

    /**
     * Maps a response's raw network type to the short key that the placement and extras logic
     * compares against; a null response gives "adnull" and a null network type throws and gives
     * "error".
     */
    @SuppressWarnings("all")
    public static String getNetworkType(AdResponse sendResponse){
        try {
            if(sendResponse==null)
                return "adnull";
            String result = "unknow";
            String network_type = sendResponse.getNetworkType();
            String customEventClassName = "";
                // toutiao
                if (network_type.equals("custom_native")) {
                    customEventClassName = sendResponse.getCustomEventClassName();
                    if (customEventClassName == null || customEventClassName.length() <= 0) {
                        customEventClassName = "null_custom_native";
                    } else if (customEventClassName.contains("mobileads.GooglePlayServices")) {
                        customEventClassName = "admob";
                    } else if (customEventClassName.equals("com.mopub.mobileads.ChuanshanjiaPicInterstitial") ||
                            customEventClassName.equals("com.mopub.mobileads.ChuanshanjiaInterstitial") ||
                            customEventClassName.equals("com.mopub.mobileads.ChuanshanjiaRewardedVideo")
                            ) {
                        customEventClassName = "toutiao";
                    } else if (
                            customEventClassName.equals("com.bytedance.ChuanshanjiaPicInterstitial") ||
                            customEventClassName.equals("com.bytedance.ChuanshanjiaInterstitial") ||
                            customEventClassName.equals("com.bytedance.ChuanshanjiaRewardedVideo")
                            ) {
                        customEventClassName = "toutiao";
                    }
                    result = customEventClassName;
                } else if (network_type.equals("admob_native")) {
                    result = "admob";
                } else if (network_type.equals("adcolony")) {
                    result = "adcolony";
                } else if (network_type.equals("vungle")) {
                    result = "vungle";
                } else if (network_type.equals("unity")) {
                    result = "unity";
                } else if (network_type.equals("applovin_sdk")) {
                    result = "applovin";
                } else if (network_type.equals("ironsource")) {
                    result = "ironsource";
                } else if (network_type.equals("facebook")) {
                    result = "facebook";
                } else if (network_type.equals("marketplace")) {
                    result = "marketplace";
                } else if (network_type.equals("xiaomi")) {
                    result = "xiaomi";
                } else if (network_type.equals("mtg")) {
                    result = "mtg";
                } else if (network_type.equals("gdt")) {
                    result = "gdt";
                } else if (network_type.equals("baidu")) {
                    result = "baidu";
                } else if (network_type.equals("tiktok")) {
                    result = "tiktok";
                } else if (network_type.equals("fyber")) {
                    result = "fyber";
                } else if (network_type.equals("ks")) {
                    result = "ks";
                } else if (network_type.equals("amazon")) {
                    result="amazon";
                }
                else {
                // Unlisted network types pass through unchanged, so "jmopub" only comes back when
                // the response reports exactly that type.
                result = sendResponse.getNetworkType();
            }
            return result;
        }catch (Exception e){
            return "error";
        }
    }


    /**
     * Reads the named price out of the response's click tracking URL; a null response or other
     * failure returns null, so the price key is left out of the event.
     */
    public static String getPriceFromAdResponse(AdResponse mAdResponse, String AscPrice){
        try{
            return getPriceFromAdResponse(mAdResponse.getClickTrackingUrl(),AscPrice);
        }catch (Exception e){
            return null;
        }

    }
    /**
     * Always returns null, so the "MpPrice" key is never added by CheckNotNullAndAddToMap.
     */
    public static String getMpPrice(AdResponse mAdResponse){
        return null;
    }
    /**
     * Extracts the URL-encoded value that follows the given name; a null or empty input returns
     * null, and so does a value not followed by an encoded ampersand.
     */
    public static String getPriceFromAdResponse(String imp_str, String AscPrice){
        if (imp_str==null||imp_str.length()<=0)
            return null;
        String result=null;
        String reg="";
        // value between "<name>=" and "&" in the URL-encoded tracking url
        reg=AscPrice+"%3D(.*?)%26";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(imp_str);
        // Only the first match is used, and the lazy group stops at the first "%26" after it.
        if (matcher.find()) {
            String info=matcher.group(0);
            // Cuts the name plus the three characters of "%3D" from the front and the three of
            // "%26" from the end: "bid_price%3D1.25%26" gives substring(12, 16), which is "1.25".
            result=info.substring(AscPrice.length()+3,info.length()-3);
        }
        return result;
    }
}
