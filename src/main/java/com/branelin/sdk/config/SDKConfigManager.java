/*
 * Reads SDK settings from a JSON asset named sdkinfo.res and answers lookups keyed by the
 * ConfigName enum. loadConfig parses the file at most once per process and caches the result in a
 * static field, using a class lock with a check before and inside it. A failed load caches an
 * empty object, so a missing or malformed file yields blank values from then on with no retry,
 * while a null context gets an empty answer that is not cached. Every getter, isSdkInfoComplete
 * and the game and publisher helpers go through loadConfig; getSdkInfoMap and getSdkInfoArray
 * return a constant name and version.
 */
package com.branelin.sdk.config;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKConfigManager {


    /**
     * When no asset has exactly this name, the first root asset whose name starts with it is used
     * instead, e.g. "sdkinfo.res.json".
     */
    static final String CONFIG_FILE_NAME = "sdkinfo.res";
    /**
     * Set by loadConfig to the parsed file or, on any failure, to an empty object; nothing here
     * clears it.
     */
    private static JSONObject cachedConfig;

    private static JSONObject loadConfig(Context context){
        if (cachedConfig != null){
            return cachedConfig;
        }
        if (context == null) {
            // nothing to read from yet: answer empty without caching, so a later call with a context loads it
            return new JSONObject();
        }
        // The first check skips the lock once loaded; the second, inside the lock, stops two
        // threads that both saw null from reading the file twice.
        synchronized (SDKConfigManager.class) {
            if (cachedConfig != null) {
                return cachedConfig;
            }
            LogUtil.e("testLoggetPropertyContent");
            StringBuilder out = new StringBuilder();
            try {
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open(CONFIG_FILE_NAME);
                }catch (Throwable t){}
                if(inputStream == null){
                    String filterKey = null;
                    // Names come from the asset root as list returns them, and the first one
                    // matching the prefix wins.
                    for(String token : context.getAssets().list("")){
                        if(token.startsWith(CONFIG_FILE_NAME)){
                            filterKey = token;
                            break;
                        }
                    }
                    if (filterKey == null){
                        LogUtil.e("djtest not found configFile");
                        // This exception lands in the catch below, which caches an empty object.
                        throw new Exception("not found configFile");
                    }
                    inputStream = context.getAssets().open(filterKey);
                }

                // Lines are appended with no separator, so line breaks are dropped before parsing;
                // the bytes are decoded with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }
                reader.close();
                String result = out.toString();
                cachedConfig =  new JSONObject(result);
                LogUtil.e("testLoggetPropertyContent finish:" + result);
            } catch (Exception e) {
                LogUtil.e("testLoggetPropertyContent error");
                e.printStackTrace();
                // Any error, malformed JSON included, leaves an empty object cached, so later
                // lookups return empty strings.
                cachedConfig =  new JSONObject();
            }
        }
        return cachedConfig;
    }



    /**
     * A null context answers true without checking anything; otherwise game_id, publisher and
     * distributor must all be non-blank.
     */
    public static boolean isSdkInfoComplete(Context context){
        if(context == null){
            return true;
        }
        if (StringUtil.isBlank(getConfigValue(ConfigName.KEY_GAMEID, context))){
            return false;
        }
        if(StringUtil.isBlank(getConfigValue(ConfigName.KEY_PUBLISHER, context))){
            return false;
        }
        if(StringUtil.isBlank(getConfigValue(ConfigName.KEY_DISTRIBUTOR, context))){
            return false;
        }
        return true;
    }

    /**
     * optString gives an empty string for a missing key and the text form of a non-string value,
     * so callers see "" rather than null for absent settings.
     */
    public static String getConfigValue(ConfigName configName , Context context){
        JSONObject configFile = loadConfig(context);
        if (configFile == null){
            return null;
        }
        return configFile.optString(configName.toString());
    }

    /**
     * A missing key reads as "", which counts as blank and yields defaultValue.
     */
    public static String getConfigValueOrDefault(ConfigName configName , Context context , String defaultValue){
        String value = getConfigValue(configName, context);
        return StringUtil.isBlank(value) ? defaultValue : value;
    }

    /**
     * optBoolean accepts a boolean or the strings "true" and "false" in any case; any other value,
     * a missing key or an exception gives defaultValue.
     */
    public static boolean getConfigBoolean(ConfigName configName , boolean defaultValue, Context context){
        try {
            JSONObject configFile = loadConfig(context);
            if (configFile == null) {
                return defaultValue;
            }
            return configFile.optBoolean(configName.toString(), defaultValue);
        } catch (Exception e){

        }

        return defaultValue;
    }

    /**
     * Wraps the single SDK description map in a one-element array.
     */
    public static JSONArray getSdkInfoArray(){
        JSONArray result = new JSONArray();
        result.put(new JSONObject(getSdkInfoMap()));
        return  result;
    }

    public static Map<String, Object> getSdkInfoMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("name", "BRANELIN_SDK");
        map.put("version", 1);
        return map;
    }

    /**
     * toString returns the JSON key, which is what getConfigValue looks up, so changing a key
     * string changes which entry of the file is read.
     */
    public enum ConfigName{
        KEY_GAMEID("game_id"),
        KEY_PUBLISHER("publisher"),
        KEY_DISTRIBUTOR("distributor"),
        KEY_TOUTIAO_MOBILE_APPID("toutiao_mobile_appid"),
        KEY_TOUTIAO_CHANNEL("toutiao_channel"),
        KEY_TOUTIAO_APPNAME("toutiao_appname"),
        KEY_OPPO_APPAPPSECRET("oppo_app_secret"),
        KEY_VIVO_APPID("vivo_appid"),
        KEY_GOOGLE_PLAY_GAMES_CLIENT_ID("google_play_games_client_id"),
        KEY_GOOGLE_PLAY_PUBLIC_KEY("google_play_public_key"),
        KEY_BUGLY_APPID("bugly_app_id"),
        KEY_APPSFLYER_KEY("appsflyer_dev_key"),
        KEY_AF_COLLECT_ANDROID_ID("af_collect_android_id"),
        KEY_DISABLE_LOGIN("disable_login"),
        KEY_ENABLE_START_PUSH("enable_start_push"),
        KEY_SDK_HOST("sdk_host"),
        KEY_PAY_HOST("pay_host"),
        KEY_ANALYZE_POST_URL("analyze_post_url"),
        KEY_ANALYZE_TIME_URL("analyze_time_url"),
        ;

        private String keyName;

        ConfigName(String keyName){
            this.keyName = keyName;
        }

        @Override
        public String toString() {
            return this.keyName;
        }
    }

    public static JSONObject getPublisherJson(Context context) {
        return new JSONObject(getPublisherMap(context));
    }

    /**
     * Keys missing from the file come back as "", so all three fields are always present.
     */
    public static JSONObject getGameInfoJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_id", SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_GAMEID, context));
            jsonObject.put("publisher", SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_PUBLISHER, context));
            jsonObject.put("distributor", SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static Map<String, Object> getPublisherMap(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("publisher", SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_PUBLISHER, context));
        map.put("distributor", SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context));
        return map;
    }
}
