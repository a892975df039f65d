/*
 * Plays the Unity host under Robolectric. The backend stub starts, the SDK's init provider is
 * created as at process start, and GameActivity is built through create, start and resume, each
 * step forwarded to MopubSDKCore. The host then gives BranelinUnityPlugin the activity as both
 * context and activity and calls init and login. After each call it idles the main looper until
 * UnityPlayer.messages holds the matching message or 30 s pass.
 */
package com.branelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.branelin.BranelinUnityPlugin;
import com.branelin.sdk.BranelinSDKInitProvider;
import com.branelin.stub.BackendServer;
import com.mopub.MopubSDKCore;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the Unity host's part and no more. Android (here Robolectric) creates the SDK's init
 * provider at process start and then the game's activity, which forwards its lifecycle through
 * MopubSDKCore; the host sets the plugin's context and activity, then the game calls
 * BranelinUnityPlugin.init and login. Each message the game receives is printed by UnityPlayer.
 * Run: mvn -q -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** The game's activity, as Unity's player activity forwards its lifecycle. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Forwarded after super, so the SDK sees the activity once the framework has created
            // it; start, resume and activity results follow the same order.
            MopubSDKCore.getInstance().onActivityCreate(this, savedInstanceState);
        }

        @Override
        protected void onStart() {
            super.onStart();
            MopubSDKCore.getInstance().onActivityStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            MopubSDKCore.getInstance().onActivityResume(this);
        }

        @Override
        protected void onPause() {
            // Forwarded before super, so the SDK sees the pause while the activity is still
            // resumed; stop and destroy follow the same order.
            MopubSDKCore.getInstance().onActivityPause(this);
            super.onPause();
        }

        @Override
        protected void onStop() {
            MopubSDKCore.getInstance().onActivityStop(this);
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            MopubSDKCore.getInstance().onActivityDestroy(this);
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            MopubSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** Runs the main looper until the game has received a message whose method starts with prefix. */
    static void awaitMessage(String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Runs tasks queued on the Robolectric main looper, where posted SDK work would
            // otherwise wait. The 20 ms sleep below gives worker threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            for (String m : UnityPlayer.messages) {
                // Matches messages that begin with the plugin's UNITY_CLASS, one space, then the
                // method prefix. Messages recorded during earlier steps also count.
                if (m.startsWith(BranelinUnityPlugin.UNITY_CLASS + " " + prefix)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        // A timeout only prints; the test continues and does not fail.
        System.out.println("no " + prefix + "* message within 30 s");
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            Robolectric.setupContentProvider(BranelinSDKInitProvider.class, "com.branelin.sdk.BranelinSDKInitProvider");
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Both fields are set before init, so the plugin has a context and an activity for its
            // first call.
            BranelinUnityPlugin.mContext = activity;
            BranelinUnityPlugin.mActivity = activity;

            BranelinUnityPlugin.init("1");
            awaitMessage("sdkInit");
            BranelinUnityPlugin.login();
            awaitMessage("sdkLogin");
        } finally {
            // Stopped in finally, so the stub backend goes down even when a step throws.
            server.stop();
        }
    }
}
