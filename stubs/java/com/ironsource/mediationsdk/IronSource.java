/*
 * Stand-in for the IronSource mediation SDK's entry class, com.ironsource.mediationsdk.IronSource,
 * for banners. loadBanner answers on the main thread: the layout then shows a plain text ad and
 * the listener hears onBannerAdLoaded; a destroyed layout fails with code 612.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class IronSource {

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Unlike IronSource, this stub needs no prior IronSource.init with an app key and always fills
     * a live banner.
     */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (banner.destroyed) {
                    if (banner.listener != null) {
                        banner.listener.onBannerAdLoadFailed(new IronSourceError(612, "banner destroyed"));
                    }
                    return;
                }
                banner.removeAllViews();
                TextView ad = new TextView(banner.getContext());
                ad.setText("IronSource ad " + banner.size.getDescription());
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
                ad.setGravity(Gravity.CENTER);
                banner.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                banner.loaded = true;
                if (banner.listener != null) {
                    banner.listener.onBannerAdLoaded();
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.loaded = false;
        banner.removeAllViews();
    }
}
