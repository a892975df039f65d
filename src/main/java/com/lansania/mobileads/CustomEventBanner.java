/*
 * Declares the contract of a banner adapter: loadBanner with context, listener and both extras
 * maps, the listener for results, and onInvalidate to release it.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Base of the banner network adapters. LansaNiaView creates one by the class name the ad server
 * gives and loads it with the server extras; the adapter hands back the view to show.
 */
public abstract class CustomEventBanner {

    /**
     * The adapter reports the view to show, a failure or a click through this listener.
     */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(LansaNiaErrorCode errorCode);

        void onBannerClicked();
    }

    protected abstract void loadBanner(Context context,
                                       CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras,
                                       Map<String, String> serverExtras);

    /**
     * Releases the adapter's resources; it is not expected to be used afterwards.
     */
    protected abstract void onInvalidate();
}
