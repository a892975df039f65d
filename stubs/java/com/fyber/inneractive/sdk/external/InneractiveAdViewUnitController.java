/*
 * Stand-in for the Fyber Marketplace (Inneractive) SDK: the banner (ad view) controller. bindView puts a plain
 * text ad for the spot into the given group; its impression and a tap on it go to the events
 * listener.
 */
package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveAdViewUnitController implements InneractiveUnitController {
    InneractiveAdSpot spot;
    private InneractiveAdViewEventsListener eventsListener;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.eventsListener = listener;
    }

    public void bindView(ViewGroup group) {
        TextView ad = new TextView(group.getContext());
        ad.setText("Fyber ad " + (spot == null ? "" : spot.getSpotId()));
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventsListener != null && spot != null && !spot.isDestroyed()) {
                    eventsListener.onAdClicked(spot);
                    eventsListener.onAdWillOpenExternalApp(spot);
                }
            }
        });
        group.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (eventsListener != null && spot != null) {
            eventsListener.onAdImpression(spot);
        }
    }
}
