/*
 * Tests one interstitial unit's waterfall as the local BackendServer serves it. Steps are tried in
 * order: a class name that does not exist is skipped, a network that never answers holds the load
 * until the step's time-out on the looper clock, and an adapter that fails at once hands over
 * straight away. Events come from a listener set on LansaNiaInterstitial without caching it to a
 * map. A unit whose waterfall is empty ends in NO_FILL.
 */
package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.AdView;
import com.branelin.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The waterfall of one unit: steps whose adapter is missing or never answers give way to the next. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

    /**
     * Written with single quotes for readability and turned into JSON by replace. The second step
     * uses the $ binary name of the nested class below.
     */
    static final String WATERFALL = ("{'waterfall':["
            + "{'networkType':'gdt','customEventClassName':'com.lansania.mobileads.NoSuchInterstitial'},"
            + "{'networkType':'gdt','customEventClassName':'com.lansania.mobileads.WaterfallTest$SilentInterstitial'},"
            + "{'networkType':'baidu','customEventClassName':'com.lansania.mobileads.BaiduInterstitial','serverExtras':{'codeid':'6480001'}}]}")
            .replace('\'', '"');

    /**
     * The first step's codeid is empty, so Mintegral fails straight away and the Baidu step must
     * fill.
     */
    static final String EMPTY_UNIT_ID = ("{'waterfall':["
            + "{'networkType':'mtg','customEventClassName':'com.lansania.mobileads.MintegralInterstitial','serverExtras':{'codeid':''}},"
            + "{'networkType':'baidu','customEventClassName':'com.lansania.mobileads.BaiduInterstitial','serverExtras':{'codeid':'6480001'}}]}")
            .replace('\'', '"');

    /** A network that never answers a load. */
    public static class SilentInterstitial extends CustomEventInterstitial {
        /**
         * Never calls the listener, so only the step time-out can end this step. The class is
         * public and static, so it can be created from its name without an enclosing instance.
         */
        protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                        Map<String, Object> localExtras, Map<String, String> serverExtras) {
        }

        protected void showInterstitial() {
        }

        protected void onInvalidate() {
        }
    }

    static List<String> listen(LansaNiaInterstitial interstitial) {
        List<String> events = new CopyOnWriteArrayList<>();
        interstitial.setInterstitialAdListenerButNotCacheToMap(new LansaNiaInterstitial.InterstitialAdListener() {
            public void onInterstitialLoaded(LansaNiaInterstitial i) {
                // Records the network type of the ad response the controller holds at load time,
                // so the text shows which step filled.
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
        // Only the exact query "adunit=unit_x" gets the three steps. Every other unit gets an
        // empty waterfall.
        server.route("/ad/unit", (exchange, body) ->
                exchange.getRequestURI().getQuery().equals("adunit=unit_x") ? WATERFALL : "{\"waterfall\":[]}");
        server.start();
        try {
            // The app sid is set before any load.
            AdView.setAppSid(null, "b6a0001");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LansaNiaInterstitial interstitial = new LansaNiaInterstitial(activity, "unit_x");
            List<String> events = listen(interstitial);
            interstitial.loadInManager();
            // the missing class is skipped; the silent network holds the load for the step's time-out
            AdsHost.idleUntil(() -> String.valueOf(interstitial.mInterstitialView.mAdViewController.getCustomEventClassName()).endsWith("SilentInterstitial"));
            // Moves the clock to one second short of the time-out. For example, a 10000 ms
            // time-out gives 10000 / 1000 - 1 = 9 seconds, and nothing has been reported yet. The
            // two more seconds below reach 11, past the time-out even if integer division dropped
            // a fraction.
            AdsHost.advance(AdViewController.STEP_TIMEOUT_MS / 1000 - 1);
            assertTrue(events.isEmpty());
            AdsHost.advance(2);
            AdsHost.idleUntil(() -> !events.isEmpty());
            assertEquals("[loaded baidu]", events.toString());
            // A filled load can be shown, so showInManager reports true.
            assertTrue(interstitial.showInManager());

            LansaNiaInterstitial unknown = new LansaNiaInterstitial(activity, "unit_unknown");
            List<String> unknownEvents = listen(unknown);
            unknown.loadInManager();
            AdsHost.idleUntil(() -> !unknownEvents.isEmpty());
            // With no steps to try, the load fails with NO_FILL, and nothing can be shown.
            assertEquals("[failed NO_FILL]", unknownEvents.toString());
            assertFalse(unknown.showInManager());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAdapterGivenAnEmptyUnitIdFailsAtOnce() throws Exception {
        BackendServer server = new BackendServer();
        server.route("/ad/unit", (exchange, body) -> EMPTY_UNIT_ID);
        server.start();
        try {
            AdView.setAppSid(null, "b6a0001");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LansaNiaInterstitial interstitial = new LansaNiaInterstitial(activity, "unit_y");
            List<String> events = listen(interstitial);
            // Only the looper is run here, with no clock advance, so a fill proves no step waited
            // out its time-out.
            interstitial.loadInManager();
            // no step time-out passes: Mintegral's failure moves the load on to Baidu
            AdsHost.idleUntil(() -> !events.isEmpty());
            assertEquals("[loaded baidu]", events.toString());
        } finally {
            server.stop();
        }
    }
}
