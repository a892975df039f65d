package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.BackendServer;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.mintegral.msdk.out.MTGBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The banner window from the game's calls: bottom, dismissed, top, shown again; the waterfall down to IronSource. */
@RunWith(RobolectricTestRunner.class)
public class BannerFlowTest {

    /** The windows the banner manager added, other than the activity's own. */
    static List<View> bannerWindows(Activity activity) {
        List<View> windows = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        for (View v : windowManager.getViews()) {
            if (v != activity.getWindow().getDecorView()) {
                windows.add(v);
            }
        }
        return windows;
    }

    static String adText(View container) throws Exception {
        AdsHost.idleUntil(() -> findText((ViewGroup) container) != null);
        return findText((ViewGroup) container);
    }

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
            AdsHost.idleUntil(() -> AdsHost.get(JDBannerManager.class, "adUnitId") != null);

            BranelinUnityPlugin.showBanner(0);
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1);
            View bottom = bannerWindows(activity).get(0);
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((WindowManager.LayoutParams) bottom.getLayoutParams()).gravity);
            assertTrue(adText(bottom).startsWith("Fyber ad 150001"));

            BranelinUnityPlugin.dismissBanner();
            AdsHost.idleUntil(() -> bannerWindows(activity).isEmpty());
            assertEquals(0, bannerWindows(activity).size());

            // Fyber has no fill now: the next step of the waterfall (Mintegral) fills, at the top
            InneractiveAdSpot.noFill = true;
            BranelinUnityPlugin.showBanner(1);
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1);
            View top = bannerWindows(activity).get(0);
            assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((WindowManager.LayoutParams) top.getLayoutParams()).gravity);
            assertTrue(adText(top).startsWith("Mintegral ad 210003"));

            // shown again while shown, with Mintegral empty too: IronSource fills, still one window
            MTGBannerView.noFill = true;
            BranelinUnityPlugin.showBanner(1);
            AdsHost.idleUntil(() -> bannerWindows(activity).size() == 1 && "IronSource ad BANNER".equals(findText((ViewGroup) bannerWindows(activity).get(0))));
            assertEquals(1, bannerWindows(activity).size());
            assertEquals("IronSource ad BANNER", findText((ViewGroup) bannerWindows(activity).get(0)));
        } finally {
            InneractiveAdSpot.noFill = false;
            MTGBannerView.noFill = false;
            server.stop();
        }
    }
}
