package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.mobads.AdView;
import com.branelin.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The waterfall of one unit: steps whose adapter is missing or never answers give way to the next. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

    static final String WATERFALL = ("{'waterfall':["
            + "{'networkType':'gdt','customEventClassName':'com.lansania.mobileads.NoSuchInterstitial'},"
            + "{'networkType':'gdt','customEventClassName':'com.lansania.mobileads.GDTInterstitial','serverExtras':{'codeid':''}},"
            + "{'networkType':'baidu','customEventClassName':'com.lansania.mobileads.BaiduInterstitial','serverExtras':{'codeid':'6480001'}}]}")
            .replace('\'', '"');

    static List<String> listen(LansaNiaInterstitial interstitial) {
        List<String> events = new CopyOnWriteArrayList<>();
        interstitial.setInterstitialAdListenerButNotCacheToMap(new LansaNiaInterstitial.InterstitialAdListener() {
            public void onInterstitialLoaded(LansaNiaInterstitial i) {
                events.add("loaded " + i.mInterstitialView.mAdViewController.mAdResponse.getNetworkType());
            }

            public void onInterstitialFailed(LansaNiaInterstitial i, LansaNiaErrorCode errorCode) {
                events.add("failed " + errorCode.name());
            }

            public void onInterstitialShown(LansaNiaInterstitial i) {
            }

            public void onInterstitialClicked(LansaNiaInterstitial i) {
            }

            public void onInterstitialDismissed(LansaNiaInterstitial i) {
            }
        });
        return events;
    }

    @Test
    public void missingAndSilentAdaptersFallThroughAnEmptyWaterfallFails() throws Exception {
        BackendServer server = new BackendServer();
        server.route("/ad/unit", (exchange, body) ->
                exchange.getRequestURI().getQuery().equals("adunit=unit_x") ? WATERFALL : "{\"waterfall\":[]}");
        server.start();
        try {
            AdView.setAppSid(null, "b6a0001");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LansaNiaInterstitial interstitial = new LansaNiaInterstitial(activity, "unit_x");
            List<String> events = listen(interstitial);
            interstitial.loadInManager();
            // the missing class is skipped; GDT, with no position id, never answers
            AdsHost.idleUntil(() -> String.valueOf(interstitial.mInterstitialView.mAdViewController.getCustomEventClassName()).endsWith("GDTInterstitial"));
            AdsHost.advance(AdViewController.STEP_TIMEOUT_MS / 1000 - 1);
            assertTrue(events.isEmpty());
            AdsHost.advance(2);
            AdsHost.idleUntil(() -> !events.isEmpty());
            assertEquals("[loaded baidu]", events.toString());
            assertTrue(interstitial.showInManager());

            LansaNiaInterstitial unknown = new LansaNiaInterstitial(activity, "unit_unknown");
            List<String> unknownEvents = listen(unknown);
            unknown.loadInManager();
            AdsHost.idleUntil(() -> !unknownEvents.isEmpty());
            assertEquals("[failed NO_FILL]", unknownEvents.toString());
            assertFalse(unknown.showInManager());
        } finally {
            server.stop();
        }
    }
}
