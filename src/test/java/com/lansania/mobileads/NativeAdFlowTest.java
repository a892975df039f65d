/*
 * Shows a native ad through MopubUnityPlugin and finds its view among the activity's content
 * children by the text it carries. The test checks layout params against the position and density
 * it asked for, that showing uses up the ad, and that a click and a close each reach the game. The
 * view's absence afterwards shows that closing removed it from the content.
 */
package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branelin.stub.BackendServer;
import com.mopub.MopubUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A native ad from the Mopub Unity host's calls: shown at the position and density asked, tapped, closed. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdFlowTest {

    /**
     * Looks only at direct children of the content view and returns the first whose first TextView
     * reads "Castle Clash". A child that is not a ViewGroup is searched as an empty FrameLayout,
     * so it never matches. Returns null when no such child exists.
     */
    static View adView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if ("Castle Clash".equals(BannerFlowTest.findText(child instanceof ViewGroup ? (ViewGroup) child : new FrameLayout(activity)))) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void shownAtPositionTappedAndClosed() throws Exception {
        AdsHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            Activity activity = AdsHost.startAndPreload("native_main");
            assertFalse(MopubUnityPlugin.hasNativeAd("tutorial"));
            assertTrue(MopubUnityPlugin.hasNativeAd("shop"));

            // Position 0 gives bottom-centred gravity, and density 2f goes with the 640 width
            // checked below.
            MopubUnityPlugin.showNativeAdFixed("shop", 0, 2f);
            assertEquals("onNativeAdDidShown shop", AdsHost.await("onNativeAd"));
            View ad = adView(activity);
            assertNotNull(ad);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
            assertEquals(640, params.width);
            // Showing uses up the entry's ad, so it reports none until another loads.
            assertFalse(MopubUnityPlugin.hasNativeAd("shop"));

            // performClick on the ad's view is enough to produce the click message.
            ad.performClick();
            assertEquals("onNativeAdClicked shop", AdsHost.await("onNativeAd"));
            MopubUnityPlugin.closeNativeAd("shop");
            assertEquals("onNativeAdDismissed shop", AdsHost.await("onNativeAd"));
            // The view is gone from the content once the close message has come.
            assertNull(adView(activity));
        } finally {
            server.stop();
        }
    }
}
