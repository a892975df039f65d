/*
 * Drives the SDK as a Cocos host would, under Robolectric. The backend stub starts first, then the
 * init provider and the game activity are created. MopubCocosPlugin is pointed at that activity,
 * and a listener on MopubSDKCore records and prints each result key. The test then asks for the
 * online params, inits and logs in. After each step it idles the main looper until the expected
 * key arrives or 30 s pass.
 */
package com.branelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.example.UnityHostExample.GameActivity;
import com.branelin.sdk.BranelinSDKInitProvider;
import com.branelin.stub.BackendServer;
import com.mopub.MopubCocosPlugin;
import com.mopub.MopubSDKCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start for a Cocos game: does the Cocos host's part and no more. Android (here Robolectric)
 * creates the SDK's init provider and the game's activity; the host sets MopubCocosPlugin's activity
 * and its result listener through MopubSDKCore, then the game calls the plugin. Each result
 * callBackToCocos receives is printed.
 * Run: mvn -q -B test -Dtest=CocosHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CocosHostExample {

    /**
     * Keeps result keys in arrival order. The copy-on-write list lets awaitResult iterate while
     * the listener adds, without a ConcurrentModificationException.
     */
    static final List<String> received = new CopyOnWriteArrayList<>();

    /** Runs the main looper until the game has received a result whose key starts with prefix. */
    static void awaitResult(String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Robolectric runs tasks posted to the main looper only when the test idles it, so
            // results posted there arrive only through this call.
            shadowOf(Looper.getMainLooper()).idle();
            for (String r : received) {
                if (r.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        // A timeout only prints; the test goes on and does not fail.
        System.out.println("no " + prefix + "* result within 30 s");
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            Robolectric.setupContentProvider(BranelinSDKInitProvider.class, "com.branelin.sdk.BranelinSDKInitProvider");
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Both the activity and the listener are set before the first plugin call, so every
            // result has somewhere to go.
            MopubCocosPlugin.mActivity = activity;
            MopubSDKCore.getInstance().setCocosPluginListener((key, value) -> {
                received.add(key);
                System.out.println("callBackToCocos " + key + " " + value);
            });

            // Online params are requested before init. The waits below also accept keys that
            // arrived earlier, since received is never cleared.
            MopubCocosPlugin.getInGameOnlineParams();
            MopubCocosPlugin.init("1");
            awaitResult("sdkInit");
            awaitResult("inGameOnlineParams");
            MopubCocosPlugin.login();
            awaitResult("sdkLogin");
        } finally {
            server.stop();
        }
    }
}
