/*
 * Rewarded-video tests at two levels. The first drives the game plugin end to end through two
 * networks and a failed play, with the refresh loop moved on by the clock. The others bypass the
 * plugin: the BackendServer answers the unit request with a one-step waterfall, and load wires
 * LansaNiaRewardedVideoManager to a listener that records events in order, so a whole sequence is
 * compared as one string. Network flags such as showFails and downloadFails are static and are
 * cleared in finally.
 */
package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.BackendServer;
import com.lansania.common.LansaNiaReward;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rewarded videos from the game's calls: played to the end (GDT, then Baidu), and one that fails to
 * play; Mintegral and Baidu videos loaded by the manager itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoFlowTest {

    /**
     * A one-step waterfall: customEventClassName names the adapter class to use, and serverExtras
     * carries its codeid.
     */
    static final String MINTEGRAL = "{\"waterfall\":[{\"networkType\":\"mtg\",\"customEventClassName\":\"com.lansania.mobileads.MintegralRewardedVideo\",\"serverExtras\":{\"codeid\":\"210002\"}}]}";
    static final String BAIDU = "{\"waterfall\":[{\"networkType\":\"baidu\",\"customEventClassName\":\"com.lansania.mobileads.BaiduRewardedVideo\",\"serverExtras\":{\"codeid\":\"6480002\"}}]}";

    /** The manager loads one unit, whose waterfall the ad server answers with; returns what the manager reports. */
    static List<String> load(Activity activity, String adUnitId) {
        // A CopyOnWriteArrayList, which stays consistent if callbacks add to it from another
        // thread while the test reads it. It is returned empty and fills as the load proceeds.
        List<String> events = new CopyOnWriteArrayList<>();
        // init comes before the listener and the load, so the manager has its activity before
        // loadVideo. The click callback is left out of the events on purpose, so clicks never show
        // up in the expected strings.
        LansaNiaRewardedVideoManager.init(activity);
        LansaNiaRewardedVideoManager.setVideoListener(new LansaNiaRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String id) {
                events.add("loaded");
            }

            public void onRewardedVideoLoadFailure(String id, LansaNiaErrorCode errorCode) {
                events.add("failed");
            }

            public void onRewardedVideoStarted(String id) {
                events.add("started");
            }

            public void onRewardedVideoPlaybackError(String id, LansaNiaErrorCode errorCode) {
                events.add("playback error");
            }

            public void onRewardedVideoClicked(String id) {
            }

            public void onRewardedVideoClosed(String id) {
                events.add("closed");
            }

            public void onRewardedVideoCompleted(Set<String> ids, LansaNiaReward reward) {
                // The expected text, such as "reward 1:1", comes from the reward's own string
                // form.
                events.add("reward " + reward);
            }
        });
        LansaNiaRewardedVideoManager.loadVideo(adUnitId, null);
        return events;
    }

    static Activity mintegralReady() {
        // The adapter's network is initialized with an app id and a callback that ignores its
        // result. One idle then runs whatever that init posted to the main looper.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MintegralAdapterConfiguration().initializeNetwork(activity,
                Collections.singletonMap("appid", "118001"), (adapter, code) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playedVideoRewardsAndFailedOneReportsFailure() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            AdsHost.startAndPreload("reward_main", "reward_backup");
            assertTrue(BranelinUnityPlugin.hasRewardedVideo("level_end"));

            // Each await below takes the next "rewardedVideo" message, so appear, tap, finish and
            // disappear must come in this order.
            BranelinUnityPlugin.showRewardVideoAd("level_end");
            assertEquals("rewardedVideoDidAppear level_end", AdsHost.await("rewardedVideo"));
            RewardVideoAD.lastShown.click();
            assertEquals("rewardedVideoDidReceiveTap level_end", AdsHost.await("rewardedVideo"));
            RewardVideoAD.lastShown.playToEnd();
            assertEquals("rewardedVideoDidFinishPlay level_end", AdsHost.await("rewardedVideo"));
            RewardVideoAD.lastShown.close();
            assertEquals("rewardedVideoDidDisappear level_end", AdsHost.await("rewardedVideo"));

            // reward_main is used up: the entry's next unit is reward_backup (Baidu)
            assertTrue(BranelinUnityPlugin.hasRewardedVideo("double_coins"));
            // The same plugin call on another entry is now served by RewardVideoAd's lastShown
            // rather than RewardVideoAD's, which shows the entry moved to its next unit.
            BranelinUnityPlugin.showRewardVideoAd("double_coins");
            assertEquals("rewardedVideoDidAppear double_coins", AdsHost.await("rewardedVideo"));
            RewardVideoAd.lastShown.playToEnd();
            assertEquals("rewardedVideoDidFinishPlay double_coins", AdsHost.await("rewardedVideo"));
            RewardVideoAd.lastShown.close();
            assertEquals("rewardedVideoDidDisappear double_coins", AdsHost.await("rewardedVideo"));
            // After its close the backup unit also has nothing to show.
            assertFalse(BranelinUnityPlugin.hasRewardedVideo("double_coins"));

            // the refresh loads reward_main again; its video expires before it is shown
            AdsHost.advance(6);
            // The preceding advance ran the reload that fell due within six seconds. The wait is
            // for "level_end" to have a video again, and expire then acts on that newly loaded
            // object, so showing reports a failure to play instead of an appearance.
            AdsHost.idleUntil(() -> BranelinUnityPlugin.hasRewardedVideo("level_end"));
            RewardVideoAD.lastLoaded.expire();
            BranelinUnityPlugin.showRewardVideoAd("level_end");
            assertEquals("rewardedVideoDidFailToPlay level_end", AdsHost.await("rewardedVideo"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void mintegralRewardsWhatTheNetworkReportsAtClose() throws Exception {
        AdsHost.reset();
        BackendServer server = new BackendServer();
        // Only the unit route is served, so the manager's request for "reward_mtg" gets the single
        // Mintegral step.
        server.route("/ad/unit", (exchange, body) -> MINTEGRAL);
        server.start();
        try {
            List<String> events = load(mintegralReady(), "reward_mtg");
            // The first event is the load result. Everything after it happens within the calls,
            // since no further looper run follows.
            AdsHost.idleUntil(() -> !events.isEmpty());
            LansaNiaRewardedVideoManager.showVideo("reward_mtg");
            MTGRewardVideoHandler.lastShown.playToEnd();
            MTGRewardVideoHandler.lastShown.close();
            // The reward comes between start and close, after playToEnd, as the network reported
            // it.
            assertEquals("[loaded, started, reward 1:1, closed]", events.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void mintegralFailingToShowIsAPlaybackError() throws Exception {
        AdsHost.reset();
        BackendServer server = new BackendServer();
        server.route("/ad/unit", (exchange, body) -> MINTEGRAL);
        server.start();
        try {
            List<String> events = load(mintegralReady(), "reward_mtg");
            AdsHost.idleUntil(() -> !events.isEmpty());
            // Set after the load, so only the show fails, and it is reported as a playback error
            // rather than a load failure.
            MTGRewardVideoHandler.showFails = true;
            LansaNiaRewardedVideoManager.showVideo("reward_mtg");
            assertEquals("[loaded, playback error]", events.toString());
        } finally {
            MTGRewardVideoHandler.showFails = false;
            server.stop();
        }
    }

    @Test
    public void baiduVideoThatFailsToDownloadFailsTheLoad() throws Exception {
        AdsHost.reset();
        BackendServer server = new BackendServer();
        server.route("/ad/unit", (exchange, body) -> BAIDU);
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The app sid is set before the load.
            XAdManager.getInstance(activity).setAppSid("b6a0001");
            // The video download fails, so the load itself is reported as failed and no "loaded"
            // comes before it.
            RewardVideoAd.downloadFails = true;
            List<String> events = load(activity, "reward_bd");
            AdsHost.idleUntil(() -> !events.isEmpty());
            assertEquals("[failed]", events.toString());
        } finally {
            RewardVideoAd.downloadFails = false;
            server.stop();
        }
    }
}
