/*
 * Puts the ad SDK's static state back to how a new process would have it, starts the game activity
 * with the plugin's ads-only init, and drives Robolectric's paused main looper until asynchronous
 * work is done. Tests call reset first, then startAndPreload (or their own init followed by
 * awaitPreload), then move time with advance or wait with idleUntil. Every wait is bounded by 20
 * seconds of real time and returns quietly when that runs out, so a condition that never holds
 * shows up as a failing assertion in the caller. Private statics are reached through reflection in
 * get and set.
 */
package com.lansania.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.AdMasterManager;
import com.ads.AdReporter;
import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.lansania.common.LansaNia;
import com.lansania.nativeads.JDNativeManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The Unity host's part for the ad tests: a new process's ad state, the game activity, the
 * ads-only plugin init, and the wait until the mediation has preloaded.
 */
public class AdsHost {

    /** Ad state as in a new process (the statics an earlier test in this JVM left behind). */
    public static void reset() throws Exception {
        // SdkHost goes first, then the ad managers' own statics. The maps are cleared in place
        // through reflection, which works whether or not their fields are final.
        SdkHost.reset();
        AdReporter.initialized = false;
        set(AdMasterManager.class, "settingsReady", false);
        ((Map<?, ?>) get(AdMasterManager.class, "adUnits")).clear();
        ((Map<?, ?>) get(AdMasterManager.class, "extras")).clear();
        ((Map<?, ?>) get(AdMasterManager.class, "showCountToday")).clear();
        ((Map<?, ?>) get(AdMasterManager.class, "strategies")).clear();
        AdMasterManager.lastFullScreenCloseTime = 0;
        set(LansaNia.class, "sdkInitialized", false);
        set(LansaNia.class, "sdkInitializing", false);
        JDInterstitalManager.cacheMap.clear();
        JDNativeManager.cacheMap.clear();
        ((Map<?, ?>) get(JDNativeManager.class, "shownByEntry")).clear();
        LansaNiaRewardedVideoManager.sAds.clear();
        JDRewardManager.setGameVideoListener(null);
        set(JDBannerManager.class, "activityRef", null);
        set(JDBannerManager.class, "windowManager", null);
        set(JDBannerManager.class, "isShowing", false);
        set(JDBannerManager.class, "adUnitId", null);
        ((Map<?, ?>) get(JDBannerManager.class, "bannerLayouts")).clear();
        // Empties the list the game's messages collect in, so it holds only what the current test
        // causes.
        UnityPlayer.messages.clear();
    }

    /** The game's activity, then the plugin's ads-only init; returns once units of every type have loaded. */
    public static Activity startAndPreload(String... adUnitIds) throws Exception {
        Activity activity = SdkHost.start();
        // With no unit ids given, awaitPreload waits only for the SDK to report itself
        // initialized, because the loop over units then has nothing to check.
        BranelinUnityPlugin.init("1", true);
        awaitPreload(adUnitIds);
        return activity;
    }

    /** After a plugin's init: returns once the given units have loaded. */
    public static void awaitPreload(String... adUnitIds) throws Exception {
        // the settings come, then the networks answer their init: the clock moves on while
        // waiting
        long deadline = System.nanoTime() + 20_000_000_000L;
        // Each pass moves the looper clock 100 ms, which runs delayed tasks that fall due in that
        // window. It then sleeps 10 ms of real time so other threads can answer. After 20 real
        // seconds the loop stops without failing.
        while (!LansaNia.isSdkInitialized() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        for (String adUnitId : adUnitIds) {
            // The null check comes first because status throws on a unit that is not in the map
            // yet. The status is compared by its string form, so only that exact text counts as
            // loaded.
            idleUntil(() -> ((Map<?, ?>) get(AdMasterManager.class, "adUnits")).get(adUnitId) != null
                    && "JDAdStatus successfully loaded".equals(String.valueOf(status(adUnitId))));
        }
    }

    /**
     * Reads the private status field declared on the unit's own runtime class. getDeclaredField
     * does not see inherited fields, and a unit missing from the map gives a NullPointerException.
     */
    static Object status(String adUnitId) throws Exception {
        Object unit = ((Map<?, ?>) get(AdMasterManager.class, "adUnits")).get(adUnitId);
        Field f = unit.getClass().getDeclaredField("status");
        f.setAccessible(true);
        return f.get(unit);
    }

    /** Runs the main looper (and lets background answers come) until the condition holds, bounded. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 20_000_000_000L;
        // A do-while, so the looper runs at least once even when the condition already holds. idle
        // runs only what is due now and does not move the clock. The sleep lets other threads post
        // their answers, and the second idle runs those before the condition is checked.
        // Exceptions thrown by the condition propagate.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!condition.call() && System.nanoTime() < deadline);
    }

    /** Moves the clock on by the given seconds, running what falls due (the refresh loop). */
    public static void advance(long seconds) {
        // For example, advance(6) runs everything posted with a delay that ends within 6 seconds
        // of the looper's current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next message the game receives whose method starts with prefix, as "method payload". */
    public static String await(String prefix) throws Exception {
        return SdkHost.await(prefix);
    }

    /**
     * Static fields only, since the receiver is null. setAccessible lets private fields be read.
     */
    static Object get(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Writes a static field, private ones included; reset uses it to put flags and references
     * back.
     */
    static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
