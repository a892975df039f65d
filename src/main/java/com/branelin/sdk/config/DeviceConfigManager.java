/*
 * Collects a flat map of device facts for reporting: brand, model, OS name and release, default
 * locale, and an advertising identifier from FingerInfo when one is set. toJsonObject wraps the
 * same map in a JSONObject. The class keeps no state, so its methods can be called in any order
 * through the lazily created single instance.
 */
package com.branelin.sdk.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.base.device.FingerInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DeviceConfigManager {

    private DeviceConfigManager(){}
    /**
     * The holder class loads only on the first getInstance call, and that is when the instance is
     * built; class initialisation makes this happen once.
     */
    static class Holder {
        static DeviceConfigManager instance = new DeviceConfigManager();
    }

    public static DeviceConfigManager getInstance(){
        return Holder.instance;
    }


    public JSONObject toJsonObject(Context context){
        return new JSONObject(collectDeviceInfo(context));
    }

    /**
     * Each Build field falls back to the text "NULL" when reading it throws or gives null or an
     * empty string, so brand, model, system and system_ver are always present.
     */
    public Map<String,Object> collectDeviceInfo(Context context) {
        FingerInfo finger = FingerInfo.getFinger(context);
        Map<String,Object> map = new HashMap<String,Object>();
        String brand = "NULL";
        try { brand = Build.BRAND; }catch (Exception ite){}
        try { if (TextUtils.isEmpty(brand)) brand = "NULL"; }catch (Exception ite) { }
        map.put("brand", brand);

        String model = "NULL";
        try { model = Build.MODEL; }catch (Exception ite){}
        try { if (TextUtils.isEmpty(model)) model = "NULL"; }catch (Exception ite) { }
        map.put("model", model);

        map.put("system", "android");

        String systemVersion = "NULL";
        try { systemVersion = Build.VERSION.RELEASE; }catch (Exception ite){}
        try { if (TextUtils.isEmpty(systemVersion)) systemVersion = "NULL"; }catch (Exception ite) { }
        map.put("system_ver", systemVersion);

        String locale = "NULL";
        // Language and country are joined by a hyphen, e.g. "en-US"; a locale with no country
        // gives a trailing hyphen, as in "en-".
        try { locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(); }catch (Exception ite){ ite.printStackTrace(); }
        map.put("locale", locale);

        // Unlike the other keys, idfa is left out entirely when the value is null or the text
        // "NULL".
        if(finger.getIdfa() != null && !finger.getIdfa().equals("NULL")) { map.put("idfa", finger.getIdfa()); }//广告标识符(adid)

        return map;
    }


}
