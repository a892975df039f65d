/*
 * Each instance owns an AdViewController of type "native" for one ad unit. Its Owner accepts a
 * waterfall step only when its server extras carry a non-empty title, and it reports each load
 * success or failure to AdReporter. An instance moves through three states. loadNativeAd starts a
 * load, and success sets mLoaded. show then adds the view, sets mAdView and clears mLoaded. close
 * removes the view, after which loadNativeAd can run again. gameNativeListener is static, so one
 * listener hears every unit's events.
 */
package com.lansania.nativeads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.AdReporter;
import com.branelin.BranelinSDKNativeAdListener;
import com.lansania.common.util.Views;
import com.lansania.mobileads.AdViewController;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.network.AdResponse;

/**
 * One native ad unit. There is no native network adapter: the ad server's answer for the unit is
 * the ad itself (its server extras "title" and "text"). Shown, it is a view laid over the activity
 * at the position the game asks (as for banners: 0 the bottom, else the top), sized for the
 * screen density the game gives; the game hears shown, clicked and dismissed with its
 * entry through the game native listener.
 */
public class LansaNiaNative {

    /** The ad's width in dp. */
    static final int WIDTH_DP = 320;

    /**
     * When this is null, show, click and dismiss still reach AdReporter but not the game.
     */
    static BranelinSDKNativeAdListener gameNativeListener;

    public static void setGameNativeListener(BranelinSDKNativeAdListener listener) {
        gameNativeListener = listener;
    }

    private final Activity mActivity;
    private final String mAdUnitId;
    final AdViewController mAdViewController;
    private boolean mLoaded;
    private View mAdView;
    private String mGameEntry;

    LansaNiaNative(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
        mAdViewController = new AdViewController(activity, "native", new AdViewController.Owner() {
            @Override
            public void loadCustomEvent(Object customEvent, AdResponse adResponse) {
                String title = adResponse.getServerExtras().get("title");
                // A step without a title is reported to the controller as NO_FILL and never marks
                // the unit loaded.
                if (title == null || title.length() == 0) {
                    mAdViewController.onCustomEventFailed(LansaNiaErrorCode.NO_FILL);
                    return;
                }
                // mLoaded is set before the controller is told the step loaded, so isReady is
                // already true when the controller finishes.
                mLoaded = true;
                mAdViewController.onCustomEventLoaded();
                AdReporter.onSuccLoadAd("native", mAdUnitId, adResponse);
            }

            @Override
            public void onAdLoadFailed(LansaNiaErrorCode errorCode) {
                mLoaded = false;
                AdReporter.onFailLoadAd("native", mAdUnitId, errorCode, 1);
            }
        });
        mAdViewController.setAdUnitId(adUnitId);
    }

    boolean isReady() {
        // Ready means loaded and not on screen.
        return mLoaded && mAdView == null;
    }

    void loadNativeAd() {
        // Skips while the ad is showing or a request is in flight. Otherwise it clears mLoaded, so
        // isReady stays false until the new answer arrives.
        if (mAdView != null || mAdViewController.isLoading()) {
            return;
        }
        mLoaded = false;
        mAdViewController.loadAd();
    }

    /**
     * Lays the loaded ad over the activity, at the bottom for position 0 and at the top for any
     * other, WIDTH_DP wide at the given density (the display's own when not above 0).
     */
    boolean show(final String gameEntry, int position, float density) {
        if (!isReady()) {
            return false;
        }
        mGameEntry = gameEntry;
        // The controller's last response is the ad that set mLoaded, and it supplies the title and
        // text below.
        AdResponse response = mAdViewController.mAdResponse;

        LinearLayout ad = new LinearLayout(mActivity);
        ad.setOrientation(LinearLayout.VERTICAL);
        ad.setBackgroundColor(Color.rgb(0xff, 0xf3, 0xe0));
        // A density of zero or below means the game gave none, so the display's own density is
        // used.
        if (density <= 0) {
            density = mActivity.getResources().getDisplayMetrics().density;
        }
        // The padding is truncated, not rounded; for example, density 2.75 gives (int) 22.0 = 22
        // px on each side.
        int padding = (int) (8 * density);
        ad.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(mActivity);
        title.setText(response.getServerExtras().get("title"));
        title.setTextColor(Color.BLACK);
        ad.addView(title);
        String text = response.getServerExtras().get("text");
        // The body line is added only when "text" is non-empty; the title line is always present.
        if (text != null && text.length() > 0) {
            TextView body = new TextView(mActivity);
            body.setText(text);
            body.setTextColor(Color.DKGRAY);
            ad.addView(body);
        }
        // Reads mGameEntry when the click happens, so the click reports the entry the ad was shown
        // for.
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdReporter.onClickAd("native", mAdUnitId, mGameEntry, mAdViewController.mAdResponse);
                if (gameNativeListener != null) {
                    gameNativeListener.onNativeAdClicked(mGameEntry);
                }
            }
        });

        // For example, density 2 gives a width of 640 px. The height wraps the text lines, and the
        // ad is centered horizontally.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (WIDTH_DP * density + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT,
                (position == 0 ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL);
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null) {
            Log.e("LManager", "LansaNiaNative---no content view to show in");
            // The ad stays loaded and unshown here, so a later show can try again.
            return false;
        }
        content.addView(ad, params);
        mAdView = ad;
        // mLoaded is cleared so that after close the unit must load a fresh answer before it is
        // ready again.
        mLoaded = false;

        AdReporter.onStartPlayAd("native", mAdUnitId, gameEntry, response);
        if (gameNativeListener != null) {
            gameNativeListener.onNativeAdDidShown(gameEntry);
        }
        return true;
    }

    /** Takes the shown ad off the screen; the unit may then load again. */
    void close() {
        // Closing when nothing is shown does nothing, so a second close neither reports nor
        // notifies the game again.
        if (mAdView == null) {
            return;
        }
        Views.removeFromParent(mAdView);
        mAdView = null;
        AdReporter.onClosePlayAd("native", mAdUnitId, mGameEntry, mAdViewController.mAdResponse);
        if (gameNativeListener != null) {
            gameNativeListener.onNativeAdDismissed(mGameEntry);
        }
    }
}
