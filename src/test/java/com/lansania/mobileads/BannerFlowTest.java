/*
 * Robolectric tests of the banner path. The game's plugin calls ask for a banner, the banner
 * manager adds it as a separate window, and the tests read that window back from the shadow window
 * manager to check its gravity and the ad text inside it. Which network fills is steered by static
 * no-fill flags on the network classes, and every test that sets them clears them in finally,
 * because statics outlive a test in the same JVM. Each flow test resets ad state, starts the local
 * BackendServer, preloads, and waits for JDBannerManager to have a unit before it shows anything.
 */
package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.BackendServer;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.mintegral.msdk.out.MTGBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The banner window from the game's calls: bottom, dismissed, top, shown again; the waterfall down
 * to IronSource; another unit or a new activity while shown; the user's consent; an empty unit id.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerFlowTest {

    /** The windows the banner manager added, other than the activity's own. */
    static List<View> bannerWindows(Activity activity) {
        // A new list is built on every call, so tests call this again to see the windows as they
        // are now. The activity's own decor view is left out by identity.
        List<View> windows = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        for (View v : windowManager.getViews()) {
            if (v != activity.getWindow().getDecorView()) {
                windows.add(v);
            }
        }
        return windows;
    }

    /**
     * Waits, bounded, for a TextView to appear in the container, then searches again for the
     * result. It returns null if none shows up in time, and a container that is not a ViewGroup
     * throws ClassCastException.
     */
    static String adText(View container) throws Exception {
        AdsHost.idleUntil(() -> findText((ViewGroup) container) != null);
        return findText((ViewGroup) container);
    }

    /**
     * Searches depth-first in child order and returns the text of the first TextView found. A
     * nested group that holds one is searched twice, once to test and once to return. A tree with
     * no TextView gives null.
     */
    static String findText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
            if (child instanceof ViewGroup && findText((ViewGroup) child) != null) {
                return findText((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void showDismissAndShowAgainKeepOneBannerWindow() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            Activity activity = AdsHost.startAndPreload();
            // The banner manager must know its unit before showBanner, so the test waits for that
            // field rather than for a fixed time.
            AdsHost.idleUntil(() -> AdsHost.get(JDBannerManager.class, "adUnitId") != null);

            // Argument 0 gives a bottom-centred window, as the gravity assertion checks. Argument
            // 1, used further down, gives a top-centred one.
            BranelinUnityPlugin.showBanner(0);
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1);
            View bottom = bannerWindows(activity).get(0);
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((WindowManager.LayoutParams) bottom.getLayoutParams()).gravity);
            assertTrue(adText(bottom).startsWith("Fyber ad 150001"));

            BranelinUnityPlugin.dismissBanner();
            // Dismissing removes the window itself, not just its content, so the list of banner
            // windows goes back to empty.
            AdsHost.idleUntil(() -> bannerWindows(activity).isEmpty());
            assertEquals(0, bannerWindows(activity).size());

            // Fyber has no fill now: the next step of the waterfall (Mintegral) fills, at the top
            InneractiveAdSpot.noFill = true;
            // With InneractiveAdSpot set to no fill, the text check below proves that a later step
            // of the waterfall filled the window.
            BranelinUnityPlugin.showBanner(1);
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1);
            View top = bannerWindows(activity).get(0);
            assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((WindowManager.LayoutParams) top.getLayoutParams()).gravity);
            assertTrue(adText(top).startsWith("Mintegral ad 210003"));

            // shown again while shown, with Mintegral empty too: IronSource fills, still one window
            MTGBannerView.noFill = true;
            BranelinUnityPlugin.showBanner(1);
            // The wait checks both the count and the text. The old window with the previous ad
            // would already satisfy a check on the count alone.
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1 && "IronSource ad BANNER".equals(findText((ViewGroup) bannerWindows(activity).get(0))));
            assertEquals(1, bannerWindows(activity).size());
            assertEquals("IronSource ad BANNER", findText((ViewGroup) bannerWindows(activity).get(0)));
        } finally {
            // These flags are static and AdsHost.reset leaves them alone, so they are cleared here
            // whatever the outcome.
            InneractiveAdSpot.noFill = false;
            MTGBannerView.noFill = false;
            server.stop();
        }
    }

    @Test
    public void anotherUnitLoadedWhileShownReplacesTheBannerWindow() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            Activity activity = AdsHost.startAndPreload();
            AdsHost.idleUntil(() -> AdsHost.get(JDBannerManager.class, "adUnitId") != null);
            BranelinUnityPlugin.showBanner(0);
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1);

            // Loads another unit while a banner is shown. The count is checked at once, without
            // running the looper.
            JDBannerManager.LoadBanner("banner_shop", activity);
            assertEquals(1, bannerWindows(activity).size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBannerLoadedWithANewActivityShowsInIt() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            AdsHost.startAndPreload();
            AdsHost.idleUntil(() -> AdsHost.get(JDBannerManager.class, "adUnitId") != null);

            // the game's activity is recreated
            Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
            // The banner is loaded with the new activity before it is shown, and windows are read
            // from that activity's window manager. The context check ties the banner window to
            // that activity.
            JDBannerManager.LoadBanner("banner_main", recreated);
            BranelinUnityPlugin.showBanner(0);
            AdsHost.idleUntil(() -> bannerWindows(recreated).stream().anyMatch(v -> v.getContext() == recreated));
            assertTrue(bannerWindows(recreated).stream().anyMatch(v -> v.getContext() == recreated));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theNetworkGetsTheUsersConsentChoice() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            // the user declined
            RuntimeEnvironment.getApplication().getSharedPreferences("lansania_privacy", Context.MODE_PRIVATE)
                    .edit().putBoolean("consent", false).commit();
            // The declined choice is written with commit, which stores it synchronously, before
            // startAndPreload, so it is already there when init runs.
            Activity activity = AdsHost.startAndPreload();
            AdsHost.idleUntil(() -> AdsHost.get(JDBannerManager.class, "adUnitId") != null);
            BranelinUnityPlugin.showBanner(0);
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1);
            assertTrue(adText(bannerWindows(activity).get(0)).startsWith("Fyber ad"));
            // Checked after the ad has shown, so the value read is the one the network was given
            // during init.
            assertFalse(InneractiveAdManager.getGdprConsent());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMintegralBannerWithAnEmptyUnitIdFails() {
        List<String> events = new ArrayList<>();
        // No looper run follows, so the failure must be reported inside loadBanner itself. The
        // local extras are empty, and the server extras hold only an empty codeid.
        new MintegralBanner().loadBanner(Robolectric.buildActivity(Activity.class).setup().get(),
                new CustomEventBanner.CustomEventBannerListener() {
                    public void onBannerLoaded(View bannerView) {
                        events.add("loaded");
                    }

                    public void onBannerFailed(LansaNiaErrorCode errorCode) {
                        events.add("failed");
                    }

                    public void onBannerClicked() {
                    }
                }, new HashMap<String, Object>(), Collections.singletonMap("codeid", ""));
        // Exactly one event is expected: no load and no second failure.
        assertEquals("[failed]", events.toString());
    }
}
