/*
 * Runs one interstitial through the game plugin: preload inter_main, check which entries have an
 * ad, show, then fire the shown network object's click and close directly and check each message
 * the game gets. AdsHost.await takes the next message with the "interstitial" prefix, so the
 * asserts follow the order in which messages are sent.
 */
package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.BackendServer;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An interstitial from the game's call to its close, through the GDT adapter and stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialFlowTest {

    @Test
    public void showTapAndCloseReachTheGameWithTheEntry() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            AdsHost.startAndPreload("inter_main");
            // After the same preload, "tutorial" has no interstitial while "level_end" has one.
            assertFalse(BranelinUnityPlugin.hasInterstitial("tutorial"));
            assertTrue(BranelinUnityPlugin.hasInterstitial("level_end"));

            BranelinUnityPlugin.showInterstitialAd("level_end");
            assertEquals("interstitialDidAppear level_end", AdsHost.await("interstitial"));
            // The recorded request text includes a trailing space and must match exactly.
            assertTrue(server.requests.contains("/ad/unit "));
            // lastShown is the static handle to the ad object that was shown, which lets the test
            // fire its click and then its close.
            UnifiedInterstitialAD.lastShown.click();
            assertEquals("interstitialDidReceiveTap level_end", AdsHost.await("interstitial"));
            UnifiedInterstitialAD.lastShown.close();
            assertEquals("interstitialDidDisappear level_end", AdsHost.await("interstitial"));
            // shown and closed: nothing to show until it has loaded again (and the cool-down is over)
            assertFalse(BranelinUnityPlugin.hasInterstitial("level_end"));
        } finally {
            server.stop();
        }
    }
}
