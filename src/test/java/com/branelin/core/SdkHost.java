/*
 * Test helper for the Unity host. reset returns the SDK's static state to that of a new process
 * with a chosen sdkinfo.res. start creates the init provider and the game activity the way Android
 * would, and await and idleUntil pump the paused main looper while the plugin works. Tests call
 * reset, start a backend, call start, call a plugin method, then wait. Plugin output is read from
 * UnityPlayer.messages, which reset clears.
 */
package com.branelin.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.base.log.config.AppContextHolder;
import com.branelin.BranelinUnityPlugin;
import com.branelin.example.UnityHostExample.GameActivity;
import com.branelin.sdk.BranelinSDKInitProvider;
import com.branelin.sdk.commond.task.CmdAppinit;
import com.branelin.sdk.commond.task.CmdSdkinit;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.SingleTask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;

/** The Unity host's part for tests: a fresh process state with the given sdkinfo.res settings. */
public class SdkHost {

    /** Puts the SDK in the state of a new process whose sdkinfo.res is the shipped one with changes. */
    public static JSONObject reset(String... keyValues) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/sdkinfo.res")), "UTF-8"));
        // keyValues alternates keys and values, so ("game_id", "other_game") overrides one key. An
        // odd count makes keyValues[i + 1] throw.
        for (int i = 0; i < keyValues.length; i += 2) {
            config.put(keyValues[i], keyValues[i + 1]);
        }
        set(SDKConfigManager.class, "cachedConfig", config);
        set(CmdAppinit.class, "hadInit", false);
        set(CmdSdkinit.class, "hadinitSucceed", false);
        set(CommonAccountManager.class, "instance", null);
        set(AppContextHolder.class, "context", null);
        // a task whose finish the last test's looper dropped would hold its tag for good
        set(SingleTask.class, "singleTaskTagRunningList", new ArrayList<>());
        set(SingleTask.class, "callInfos", new LinkedList<>());
        // Otherwise leftover messages from an earlier test could satisfy await.
        UnityPlayer.messages.clear();
        return config;
    }

    /**
     * Writes static fields only, since the target object passed is null.
     */
    static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Android's part at process start, then the game's activity and the plugin's statics. */
    public static GameActivity start() {
        // The provider comes first, as Android creates content providers before any activity.
        Robolectric.setupContentProvider(BranelinSDKInitProvider.class, "com.branelin.sdk.BranelinSDKInitProvider");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        BranelinUnityPlugin.mContext = activity;
        BranelinUnityPlugin.mActivity = activity;
        return activity;
    }

    /** Runs the main looper until the game receives a message whose method starts with prefix; its "method payload". */
    public static String await(String prefix) throws InterruptedException {
        // Sets a 30 s wall-clock deadline, and the looper is idled every 20 ms of real time until
        // then.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String m : UnityPlayer.messages) {
                // Messages are stored as "<UNITY_CLASS> <method> <payload>", and the prefix is
                // matched against the method part.
                if (m.startsWith(BranelinUnityPlugin.UNITY_CLASS + " " + prefix)) {
                    // Removing the match lets a later await with the same prefix wait for a new
                    // message. Returning right afterwards keeps the loop from iterating the
                    // changed list.
                    UnityPlayer.messages.remove(m);
                    return m.substring(BranelinUnityPlugin.UNITY_CLASS.length() + 1);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + prefix + " message");
    }

    /** Runs the main looper until the condition holds (bounded). */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Uses a 20 s deadline. Unlike await, it returns silently on timeout, so callers must
        // check the outcome themselves.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
