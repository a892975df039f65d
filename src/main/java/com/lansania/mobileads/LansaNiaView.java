/*
 * A FrameLayout banner that hands all ad-server work to an AdViewController through an Owner
 * callback. The controller calls loadCustomEvent with each waterfall step's adapter, and the view
 * remembers that adapter as the current one. An adapter's callbacks count only while it is still
 * the current one. A loaded banner view replaces the layout's children and is reported to both the
 * controller and the listener. A failure goes back to the controller, and a final failure arrives
 * through onAdLoadFailed. destroy cancels the controller, invalidates the adapter and empties the
 * layout, in that order.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lansania.common.util.Views;
import com.lansania.network.AdResponse;

import java.util.HashMap;

/**
 * A banner: loads its ad unit through an AdViewController, and shows the view that the filling
 * banner adapter hands back.
 */
public class LansaNiaView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(LansaNiaView banner);

        void onBannerFailed(LansaNiaView banner, LansaNiaErrorCode errorCode);

        void onBannerClicked(LansaNiaView banner);

        void onBannerExpanded(LansaNiaView banner);

        void onBannerCollapsed(LansaNiaView banner);
    }

    /** The size banners are served at, in dp. */
    static final int SERVER_WIDTH_DP = 320;
    static final int SERVER_HEIGHT_DP = 50;

    public AdViewController mAdViewController;
    private BannerAdListener mBannerAdListener;
    private CustomEventBanner mCustomEventBanner;

    public LansaNiaView(Context context) {
        this(context, "banner");
    }

    /**
     * adType is handed to the controller as is; the public constructor always passes "banner".
     */
    LansaNiaView(Context context, String adType) {
        super(context);
        mAdViewController = new AdViewController(context, adType, new AdViewController.Owner() {
            @Override
            public void loadCustomEvent(Object customEvent, AdResponse adResponse) throws Exception {
                LansaNiaView.this.loadCustomEvent(customEvent, adResponse);
            }

            @Override
            public void onAdLoadFailed(LansaNiaErrorCode errorCode) {
                LansaNiaView.this.onAdLoadFailed(errorCode);
            }
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdViewController.setAdUnitId(adUnitId);
    }

    public String getAdUnitId() {
        return mAdViewController.getAdUnitId();
    }

    public void loadAd() {
        mAdViewController.loadAd();
    }

    public void destroy() {
        mAdViewController.cancel();
        invalidateCustomEvent();
        removeAllViews();
    }

    /** Loads one waterfall step with a banner adapter. */
    void loadCustomEvent(Object customEvent, AdResponse adResponse) throws Exception {
        // The previous adapter is dropped first, so any callback it raises later fails the
        // identity checks below.
        invalidateCustomEvent();
        // The controller must hand a CustomEventBanner here; any other object throws
        // ClassCastException, which propagates to the controller through the throws clause.
        final CustomEventBanner banner = (CustomEventBanner) customEvent;
        mCustomEventBanner = banner;
        banner.loadBanner(getContext(), new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                // Ignores a stale adapter and also a load that arrives when the controller no
                // longer reports itself as loading, so a late banner never replaces the content
                // after cancel.
                if (banner != mCustomEventBanner || !mAdViewController.isLoading()) {
                    return;
                }
                setAdContentView(bannerView);
                mAdViewController.onCustomEventLoaded();
                if (mBannerAdListener != null) {
                    mBannerAdListener.onBannerLoaded(LansaNiaView.this);
                }
            }

            @Override
            public void onBannerFailed(LansaNiaErrorCode errorCode) {
                // Only the current adapter's failure reaches the controller; a replaced adapter's
                // failure is dropped.
                if (banner != mCustomEventBanner) {
                    return;
                }
                mAdViewController.onCustomEventFailed(errorCode);
            }

            @Override
            public void onBannerClicked() {
                // Clicks are not gated on isLoading, so a banner that is already on screen keeps
                // reporting clicks while it stays the current adapter.
                if (banner == mCustomEventBanner && mBannerAdListener != null) {
                    mBannerAdListener.onBannerClicked(LansaNiaView.this);
                }
            }
        }, new HashMap<String, Object>(), adResponse.getServerExtras());
    }

    void onAdLoadFailed(LansaNiaErrorCode errorCode) {
        // A final failure also drops the adapter, so none of its later callbacks are acted on.
        invalidateCustomEvent();
        if (mBannerAdListener != null) {
            mBannerAdListener.onBannerFailed(this, errorCode);
        }
    }

    private void setAdContentView(View view) {
        removeAllViews();
        // A View can have only one parent, so it is detached from any earlier parent; addView
        // would throw otherwise.
        Views.removeFromParent(view);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. For example, at density 2.75 the width is
        // 320×2.75+0.5 = 880 px and the height is 50×2.75+0.5 = 138 px. When server dimensions are
        // not honored, the banner fills the width and keeps only the 50 dp height.
        LayoutParams params = AdViewController.getShouldHonorServerDimensions(view)
                ? new LayoutParams((int) (SERVER_WIDTH_DP * density + 0.5f), (int) (SERVER_HEIGHT_DP * density + 0.5f))
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SERVER_HEIGHT_DP * density + 0.5f));
        params.gravity = Gravity.CENTER;
        addView(view, params);
    }

    private void invalidateCustomEvent() {
        if (mCustomEventBanner != null) {
            // The field is cleared before onInvalidate runs, so callbacks the adapter raises while
            // invalidating are ignored. An exception from the adapter is printed and swallowed, so
            // destroy and the next load still go ahead.
            CustomEventBanner banner = mCustomEventBanner;
            mCustomEventBanner = null;
            try {
                banner.onInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
