/*
 * Stand-in for the Mintegral SDK's banner view, com.mintegral.msdk.out.MTGBannerView. load answers
 * on the main thread: the view then shows a plain text ad for its unit (onLoadSuccessed, and
 * onLogImpression once the view is on screen), or onLoadFailed before an SDK init or without a
 * unit id, or while the network has no ad to give (the noFill switch a test may set). A tap on the
 * view is onClick.
 */
package com.mintegral.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mintegral.msdk.MIntegralSDK;

public class MTGBannerView extends FrameLayout {
    /** Test switch: the network has no ad to give. */
    public static boolean noFill;

    private BannerAdListener listener;
    private String unitId;
    private boolean released;
    private boolean allowShowCloseBtn;

    public MTGBannerView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !released) {
                    listener.onClick();
                    listener.onLeaveApp();
                }
            }
        });
    }

    public void init(BannerSize size, String unitId) {
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.allowShowCloseBtn = allow;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || released) {
                    return;
                }
                if (MIntegralSDK.getInitializedAppId() == null || unitId == null || unitId.length() == 0) {
                    listener.onLoadFailed("sdk not initialized or no unit id");
                    return;
                }
                if (noFill) {
                    listener.onLoadFailed("no fill");
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Mintegral ad " + unitId);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
                ad.setGravity(Gravity.CENTER);
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onLoadSuccessed();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && !released && getChildCount() > 0) {
            listener.onLogImpression();
        }
    }

    public void release() {
        released = true;
        listener = null;
        removeAllViews();
    }
}
