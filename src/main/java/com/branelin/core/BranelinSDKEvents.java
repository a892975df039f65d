/*
 * Static helpers that build string-keyed maps for game and SDK analytics events and hand each one
 * to a CmdLogAnalyzeEvent task through logCustomEvent, without waiting for a result. The level,
 * skin and ad helpers each send a single key/value pair. The SDK helpers add module, subModule,
 * type and error fields before sending. logPlayerInfo also keeps a short history of player records
 * in preferences, which works only after setContextHolder has been given a Context that is still
 * alive.
 */
package com.branelin.core;

import android.content.Context;
import android.os.Build;

import com.base.IPublic;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.lansania.common.util.Json;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogAnalyzeEventStartInfo;
import com.branelin.sdk.commond.task.CmdLogAnalyzeEvent;
import com.branelin.sdk.task.BaseTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提供分析日志打印
 */
public class BranelinSDKEvents implements IPublic {

    /**
     * A weak reference does not keep the Context alive; when it was never set or has been cleared,
     * logPlayerInfo still sends its event but skips the history.
     */
    private static WeakReference<Context> contextRef;

    public static void setContextHolder(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static void logCustomEvent(String eventName, Map<String, String> eventDetail) {
        // Every helper here ends in this one send path; since no listener is attached, a failed
        // send is never reported back to the caller.
        BaseTask.runTask(CmdLogAnalyzeEvent.class, new LogAnalyzeEventStartInfo(eventName, eventDetail), null);
    }

    public static void logStartLevel(String level) {
        logOne("startLevel", "level", level);
    }

    public static void logFinishLevel(String level) {
        logOne("finishLevel", "level", level);
    }

    public static void logUnlockLevel(String level) {
        logOne("unlockLevel", "level", level);
    }

    public static void logSkipLevel(String level) {
        logOne("skipLevel", "level", level);
    }

    public static void logSkinUsed(String skin) {
        logOne("skinUsed", "skin", skin);
    }

    public static void logAdEntrancePresent(String entrance) {
        logOne("adEntrancePresent", "entrance", entrance);
    }

    /**
     * Builds a fresh one-entry map for each call; for example, logStartLevel("3") sends the event
     * startLevel with {level=3}.
     */
    private static void logOne(String eventName, String key, String value) {
        Map<String, String> detail = new HashMap<>();
        detail.put(key, value);
        logCustomEvent(eventName, detail);
    }

    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID) {
        // Skips only when all four strings are blank; the int level can't stop the event and is
        // sent as its decimal string.
        if (StringUtil.isBlank(characterName) && StringUtil.isBlank(characterID) && StringUtil.isBlank(serverName) && StringUtil.isBlank(serverID)) {
            return;
        }
        Map<String, String> playerInfoUpload = new HashMap<>();
        playerInfoUpload.put("characterName", characterName);
        playerInfoUpload.put("characterID", characterID);
        playerInfoUpload.put("characterLevel", String.valueOf(characterLevel));
        playerInfoUpload.put("serverName", serverName);
        playerInfoUpload.put("serverID", serverID);
        logCustomEvent("playerInfoUpload", playerInfoUpload);
        // The event has already been sent by this point; these checks guard only the preferences
        // history.
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context != null) {
            // The history is a JSON array of strings stored under player_info_key, and a blank
            // stored value starts a new, empty array.
            String infoLogCache = PreferencesUtil.getString(context, "player_info_key");
            try {
                JSONArray infoLogArray;
                if (!StringUtil.isBlank(infoLogCache)) {
                    infoLogArray = new JSONArray(infoLogCache);
                } else {
                    infoLogArray = new JSONArray();
                }
                // Each entry is the map serialised to a JSON string, so the array holds strings
                // rather than nested objects.
                infoLogArray.put(Json.mapToJsonString(playerInfoUpload));
                // keep only the latest entries
                if (infoLogArray.length() > 2) {
                    // JSONArray.remove exists only from API 19, so on older devices this trim is
                    // skipped and the stored array keeps growing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Trace: two stored entries plus the new one make three; removing index 0
                        // drops the oldest and leaves two.
                        infoLogArray.remove(0);
                    }
                }
                PreferencesUtil.putString(context, "player_info_key", infoLogArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts module and subModule into the caller's own map, not a copy, so a map that is passed in
     * is changed; a null map is replaced by a new HashMap.
     */
    public static void logSDKEvent(String eventName, Map eventDetail, BranelinSDKModuleInfo from) {
        if (eventDetail == null) {
            eventDetail = new HashMap<>();
        }
        if (from != null) {
            eventDetail.put("module", from.getModule());
            eventDetail.put("subModule", from.getSubModule());
        }
        logCustomEvent(eventName, eventDetail);
    }

    /**
     * Adds the module fields and, if given, the type name, then calls the three-argument overload,
     * which puts module and subModule once more before sending.
     */
    public static void logSDKEvent(String eventName, Map eventDetail, BranelinSDKModuleInfo from, BranelinSDKLogType logType) {
        if (eventDetail == null) {
            eventDetail = new HashMap<>();
        }
        if (from != null) {
            eventDetail.put("module", from.getModule());
            eventDetail.put("subModule", from.getSubModule());
        }
        if (logType != null) {
            eventDetail.put("type", logType.getName());
        }
        logSDKEvent(eventName, eventDetail, from);
    }

    /**
     * Error fields are merged first and type is set to error; with a null error the event still
     * goes out with only the module and type keys.
     */
    public static void logSDKError(String eventName, Map eventDetail, BranelinSDKError error, BranelinSDKModuleInfo from) {
        logSDKEvent(eventName, parseError(eventDetail, error), from, BranelinSDKLogType.error);
    }

    public static void logSDKInfo(String eventName, Map eventDetail, BranelinSDKModuleInfo from) {
        logSDKEvent(eventName, eventDetail, from, BranelinSDKLogType.info);
    }

    public static void logSDKInfo(String eventName, BranelinSDKModuleInfo from) {
        logSDKInfo(eventName, null, from);
    }

    public static void logSDKWarning(String eventName, Map eventDetail, BranelinSDKError error, BranelinSDKModuleInfo from) {
        logSDKEvent(eventName, parseError(eventDetail, error), from, BranelinSDKLogType.warning);
    }

    /**
     * Copies six error fields into the map it is given, or into a new one if that is null. The map
     * is raw, so each value goes in with whatever type its getter returns, unlike the Map<String,
     * String> used by the game helpers.
     */
    private static Map parseError(Map eventDetail, BranelinSDKError error) {
        if (eventDetail == null) {
            eventDetail = new HashMap<>();
        }
        if (error != null) {
            eventDetail.put("errorDomain", error.getErrorDomain());
            eventDetail.put("domainCode", error.getDomainCode());
            eventDetail.put("domainMessage", error.getDomainMessage());
            eventDetail.put("clientCode", error.getClientCode());
            eventDetail.put("clientMessage", error.getClientMessage());
            eventDetail.put("exception", error.getException());
        }
        return eventDetail;
    }
}
