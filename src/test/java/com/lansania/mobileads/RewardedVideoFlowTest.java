package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.BackendServer;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rewarded videos from the game's calls: played to the end (GDT, then Baidu), and one that fails to play. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoFlowTest {

    @Test
    public void playedVideoRewardsAndFailedOneReportsFailure() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            AdsHost.startAndPreload("reward_main", "reward_backup");
            assertTrue(BranelinUnityPlugin.hasRewardedVideo("level_end"));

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
            BranelinUnityPlugin.showRewardVideoAd("double_coins");
            assertEquals("rewardedVideoDidAppear double_coins", AdsHost.await("rewardedVideo"));
            RewardVideoAd.lastShown.playToEnd();
            assertEquals("rewardedVideoDidFinishPlay double_coins", AdsHost.await("rewardedVideo"));
            RewardVideoAd.lastShown.close();
            assertEquals("rewardedVideoDidDisappear double_coins", AdsHost.await("rewardedVideo"));
            assertFalse(BranelinUnityPlugin.hasRewardedVideo("double_coins"));

            // the refresh loads reward_main again; its video expires before it is shown
            AdsHost.advance(6);
            AdsHost.idleUntil(() -> BranelinUnityPlugin.hasRewardedVideo("level_end"));
            RewardVideoAD.lastLoaded.expire();
            BranelinUnityPlugin.showRewardVideoAd("level_end");
            assertEquals("rewardedVideoDidFailToPlay level_end", AdsHost.await("rewardedVideo"));
        } finally {
            server.stop();
        }
    }
}
