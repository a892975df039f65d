/*
 * Creates an IronSource banner layout, relays its loaded, failed and clicked events to the
 * LansaNia banner listener, and starts the load. The banner field is shared: loadBanner assigns
 * it, the load callback hands it to the listener, and onInvalidate detaches and destroys it.
 * onInvalidate is meant to run after loadBanner.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lansania.common.util.Views;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.Map;

/**
 * Adapter that loads an IronSource banner and forwards its callbacks to the LansaNia banner
 * listener.
 */
public class IronSourceBanner extends CustomEventBanner{
    /**
     * Stays null until loadBanner runs, so onInvalidate checks it before calling into IronSource.
     */
    private IronSourceBannerLayout banner;

    @Override
    protected void loadBanner(Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras,
                              Map<String, String> serverExtras) {
        // The cast means the passed context must be an Activity; any other Context type throws
        // ClassCastException here.
        banner = IronSource.createBanner((Activity) context, ISBannerSize.BANNER);
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                // Each callback checks for null, so a null listener turns these events into
                // no-ops.
                if (customEventBannerListener != null) {
                    customEventBannerListener.onBannerLoaded(banner);
                }
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                Log.e("LManager", "IronSource---onBannerAdLoadFailed:"+ironSourceError.toString());
                if (customEventBannerListener != null){
                    // The raw IronSource error is converted through getLansaNiaErrorCode, so the
                    // listener only sees LansaNia codes.
                    customEventBannerListener.onBannerFailed(getLansaNiaErrorCode(ironSourceError));
                }
            }

            @Override
            public void onBannerAdClicked() {
                if (customEventBannerListener != null){
                    customEventBannerListener.onBannerClicked();
                }
            }

            // Presented, dismissed and left-application events are not forwarded to the LansaNia
            // listener.
            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });
        // Loading starts only after the listener is attached, so the load result is not missed.
        IronSource.loadBanner(banner);
    }

    @Override
    protected void onInvalidate() {
        Views.removeFromParent(banner);
        if (banner != null) {
            // The listener is removed before destroying so no callback reaches the LansaNia
            // listener after invalidation.
            banner.removeBannerListener();
            IronSource.destroyBanner(banner);
        }
    }

    // Maps IronSource banner error codes to LansaNia error codes
    private LansaNiaErrorCode getLansaNiaErrorCode(IronSourceError adError) {
        // For example, code 606 returns NO_FILL, while any code not listed, such as 500, falls to
        // UNSPECIFIED.
        switch (adError.getErrorCode()) {
            case 612:
                return LansaNiaErrorCode.INTERNAL_ERROR;
            case 615:
                return LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case 608:
                return LansaNiaErrorCode.NO_CONNECTION;
            case 606:
                return LansaNiaErrorCode.NO_FILL;
            default:
                return LansaNiaErrorCode.UNSPECIFIED;

        }
    }
}
