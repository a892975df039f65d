/*
 * Checks the Mopub-named plugin entry points on both hosts. The Cocos host gets its results
 * through the listener set on MopubSDKCore, and the Unity host gets them as UnityPlayer messages
 * that begin with "MopubManager". They cover init and online parameters, the rewarded-video
 * callbacks after the plain init, and player info and custom events reaching the analytics routes.
 * The await helper consumes matched messages, so later waits see only newer ones.
 */
package com.mopub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.branelin.example.UnityHostExample.GameActivity;
import com.branelin.stub.AnalyticsRoutes;
import com.branelin.stub.BackendServer;
import com.lansania.mobileads.AdsHost;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Cocos host through MopubSDKCore's listener, and the Unity host under "MopubManager". */
@RunWith(RobolectricTestRunner.class)
public class MopubPluginsTest {

    /**
     * Waits, bounded, until a received message starts with the prefix, then takes the first match
     * and removes it, so another await with the same prefix gets the next one. If nothing matches
     * in time, it returns "none " plus the prefix, which makes the caller's assertEquals fail with
     * readable text.
     */
    static String await(List<String> received, String prefix) throws Exception {
        SdkHost.idleUntil(() -> received.stream().anyMatch(m -> m.startsWith(prefix)));
        String found = received.stream().filter(m -> m.startsWith(prefix)).findFirst().orElse("none " + prefix);
        received.remove(found);
        return found;
    }

    @Test
    public void cocosHostGetsInitAndOnlineParamsByKey() throws Exception {
        SdkHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            SdkHost.start();
            List<String> received = new CopyOnWriteArrayList<>();
            // Each listener callback is stored as "key value", which is the form the prefixes
            // below match.
            MopubSDKCore.getInstance().setCocosPluginListener((key, value) -> received.add(key + " " + value));
            MopubCocosPlugin.mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Online parameters are asked for before init, and they still arrive with the key
            // "inGameOnlineParams".
            MopubCocosPlugin.getInGameOnlineParams();
            MopubCocosPlugin.init("1");
            assertEquals("sdkInitSuccess success", await(received, "sdkInit"));
            String params = await(received, "inGameOnlineParams ");
            // The JSON starts after the first space, right after the key.
            assertEquals("2", new JSONObject(params.substring(params.indexOf(' ') + 1)).getString("coin_bonus"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unityHostGetsInitAndOnlineParamsUnderMopubManager() throws Exception {
        SdkHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            // The Unity plugin's context and activity are both set to the started game activity
            // before any call.
            MopubUnityPlugin.mContext = MopubUnityPlugin.mActivity = SdkHost.start();
            MopubUnityPlugin.getInGameOnlineParams();
            MopubUnityPlugin.init("1");
            assertEquals("MopubManager sdkInitSuccess success", await(UnityPlayer.messages, "MopubManager sdkInit"));
            String params = await(UnityPlayer.messages, "MopubManager inGameOnlineParams ");
            // Unity messages carry the target and method before the payload, so the JSON is cut
            // from its first brace.
            assertEquals("2", new JSONObject(params.substring(params.indexOf('{'))).getString("coin_bonus"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unityHostGetsTheRewardCallbackAfterThePlainInit() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            // a Mopub host sets only its own plugin's statics
            MopubUnityPlugin.mContext = MopubUnityPlugin.mActivity = SdkHost.start();
            // The other plugin's context and activity are cleared, so the reward path must work
            // from the Mopub plugin's statics alone.
            BranelinUnityPlugin.mContext = BranelinUnityPlugin.mActivity = null;
            MopubUnityPlugin.init("1");
            assertEquals("MopubManager sdkInitSuccess success", await(UnityPlayer.messages, "MopubManager sdkInit"));
            // Init alone loads no units the test can wait on, so it waits here for reward_main
            // before showing.
            AdsHost.awaitPreload("reward_main");
            MopubUnityPlugin.showVideoAd("level_end");
            assertEquals("rewardedVideoDidAppear level_end", AdsHost.await("rewardedVideo"));
            RewardVideoAD.lastShown.playToEnd();
            assertEquals("rewardedVideoDidFinishPlay level_end", AdsHost.await("rewardedVideo"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void playerInfoAndCustomEventArgumentsReachAnalytics() throws Exception {
        SdkHost.reset();
        AnalyticsRoutes.reset();
        BackendServer server = BackendServer.startAll();
        try {
            SdkHost.start();
            // The chained assignment sets both MopubUnityPlugin.mContext and
            // MopubCocosPlugin.mActivity to the same game activity.
            MopubUnityPlugin.mContext = MopubCocosPlugin.mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
            MopubUnityPlugin.logPlayerInfo("u-1", "Uma", 3, "s-2", "Star");
            MopubCocosPlugin.logPlayerInfo("c-1", "Cara", 5, "s-1", "Sun");
            MopubCocosPlugin.logCustomEvent("shop_open", "{\"tab\":\"gems\"}");
            MopubUnityPlugin.logStartLevel("7");
            // Waits until both player-info uploads and both named events have reached the
            // analytics routes, however they arrive.
            SdkHost.idleUntil(() -> AnalyticsRoutes.named("playerInfoUpload").size() == 2 && !AnalyticsRoutes.named("shop_open").isEmpty()
                    && !AnalyticsRoutes.named("startLevel").isEmpty());
            List<String> infos = new java.util.ArrayList<>();
            for (JSONObject e : AnalyticsRoutes.named("playerInfoUpload")) {
                infos.add(e.getString("characterName") + " " + e.getString("characterID") + " " + e.getString("characterLevel")
                        + " " + e.getString("serverName") + " " + e.getString("serverID"));
            }
            // Sorted so the check does not depend on which upload arrived first.
            java.util.Collections.sort(infos);
            assertEquals("[Cara c-1 5 Sun s-1, Uma u-1 3 Star s-2]", infos.toString());
            assertEquals("gems", AnalyticsRoutes.named("shop_open").get(0).getString("tab"));
            assertEquals("7", AnalyticsRoutes.named("startLevel").get(0).getString("level"));
        } finally {
            server.stop();
            // The Unity calls can leave game messages behind, so the list is emptied even when the
            // test fails.
            UnityPlayer.messages.clear();
        }
    }
}
