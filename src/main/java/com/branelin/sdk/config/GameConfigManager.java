/*
 * Holds game-side settings in memory: a content version fed through updateFromMap and a role id
 * set by the game. setRoleId updates the field, saves non-blank ids to preferences under
 * pref_game_config/role_id, sets the cp_account_id global parameter and logs an SDK event.
 * loadRoleId only reads the saved value back and does not assign the field, so a caller must pass
 * it to setRoleId to restore it in memory. buildConfigMap and toJson report game version, package
 * name and package version through the single holder-built instance.
 */
package com.branelin.sdk.config;

import android.content.Context;

import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameConfigManager {
    private GameConfigManager(){}
    static class Holder {
        static GameConfigManager instance = new GameConfigManager();
    }

    public static GameConfigManager getInstance(){
        return Holder.instance;
    }

    /**
     * Both fields start empty; roleId stays empty after a restart until setRoleId is called, even
     * if an id was saved before.
     */
    String gameContentVersion = "";
    String roleId = "";
    /**
     * Only a String under "gameContentVersion" replaces the stored version; a missing key or a
     * value of another type leaves it unchanged.
     */
    public void updateFromMap(final Map<String,Object> data){
        if(data == null){return;}

        Object obj = data.get("gameContentVersion");
        if(obj != null && obj instanceof String){
            gameContentVersion = (String)obj;
        }

    }
    public String getContentVersion(){
        return gameContentVersion;
    }

    /**
     * The field and the global parameter take the given id even when it is blank, but saveRoleId
     * skips blank ids, so memory and storage can then differ.
     */
    public void setRoleId(Context context, String roleId) {
        this.roleId = roleId;
        saveRoleId(context, roleId);
        JMData.setGlobalParam("cp_account_id", roleId);
        BranelinSDKEvents.logSDKInfo("SDK_setRoleId", new HashMap<String, Object>() {{
            put("roleId", roleId);
        }}, new BranelinSDKModuleInfo("sdk", "gameconfig"));
    }

    public String getRoleId() {
        return roleId;
    }

    final String PREF_NAME = "pref_game_config";
    final String ROLE_ID_KEY = "role_id";

    /**
     * Returns an empty string when no id has been saved.
     */
    public String loadRoleId(Context context){
        return PreferencesUtil.getString(context, PREF_NAME, ROLE_ID_KEY, "");
    }

    private void saveRoleId(Context context , String roleId) {
        if(StringUtil.isBlank(roleId)){return;}
        PreferencesUtil.putString(context, PREF_NAME, ROLE_ID_KEY, roleId);
    }

    public JSONObject toJson(Context context){
        return new JSONObject(buildConfigMap(context));
    }

    /**
     * With a null context both package fields are empty strings; game_version stays empty until
     * updateFromMap has supplied one.
     */
    public Map<String, Object> buildConfigMap(Context context){
        Map<String, Object> map = new HashMap<>();
        map.put("game_version", GameConfigManager.getInstance().getContentVersion());
        map.put("package_name", context == null ? "" : context.getPackageName());
        map.put("package_version", context == null ? "" : FingerInfo.getFinger(context).getSelfvc());
        return map;
    }

}
