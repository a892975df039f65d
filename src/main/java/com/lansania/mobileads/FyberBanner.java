/*
 * Loads a Fyber banner for the mediation layer and hands the rendered view back through a
 * CustomEventBannerListener. loadBanner validates the spot id from the server extras, starts the
 * SDK through FyberAdapterConfiguration.initFyberSDK if it is not yet initialized, builds a spot
 * with a view unit controller, and requests an ad. The request listener turns a success into a
 * RelativeLayout bound to the ad and turns a failure into a LansaNiaErrorCode. The spot is kept in
 * a field so that onInvalidate can destroy it.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import java.util.Map;

public class FyberBanner extends CustomEventBanner {
    /**
     * Spot of the most recent load; it is replaced on each loadBanner call and cleared by
     * onInvalidate.
     */
    private InneractiveAdSpot mBannerSpot;

    @Override
    protected void loadBanner(final Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras,
                              final Map<String, String> serverExtras) {
        // An empty extras map fails with INTERNAL_ERROR before the SDK is touched.
        if (serverExtras.size() == 0) {
            Log.e("LManager", "Fyber--loadBanner--Error-0--null serverExtras");
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        // A missing key and a present but null or empty value are logged separately, but both fail
        // with INTERNAL_ERROR.
        if (!serverExtras.containsKey("spotid")) {
            Log.e("LManager", "Fyber--loadBanner--Error-2--serverExtras not contain SpotId");
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        String spotId = serverExtras.get("spotid");
        if (spotId == null || spotId.length() == 0) {
            Log.e("LManager", "Fyber--loadBanner--Error-1 SpotId is null");
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }


        //Initialize the SDK
        if (!InneractiveAdManager.wasInitialized())
            FyberAdapterConfiguration.initFyberSDK(context);

        //Create the spot and UnitController
        mBannerSpot = InneractiveAdSpotManager.get().createSpot();
        mBannerSpot.setMediationName(InneractiveMediationName.DFP);
        // The success callback casts the selected unit controller to
        // InneractiveAdViewUnitController, which matches the single controller type added here.
        InneractiveAdViewUnitController adViewController = new InneractiveAdViewUnitController();
        mBannerSpot.addUnitController(adViewController);

        // Create a listener for the spot that will listen for ad request callbacks
        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {

            // On success the events listener is attached first. The ad is then bound into a fresh
            // RelativeLayout built from the load context, and only that layout is passed to
            // onBannerLoaded.
            @Override
            public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot adSpot) {
                //Get the ad view controller

                InneractiveAdViewUnitController contentUnitController = (InneractiveAdViewUnitController) adSpot.getSelectedUnitController();

                // Only clicks are forwarded to the mediation listener. Impressions, expansions,
                // resizes, collapses, error states and browser or external-app transitions are
                // only logged.
                InneractiveAdViewEventsListener eventsListener = new InneractiveAdViewEventsListener() {
                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("LManager", "onAdImpression");
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot adSpot) {
                        Log.i("LManager", "onAdClicked");
                        customEventBannerListener.onBannerClicked();
                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("LManager", "onAdWillCloseInternalBrowser");
                    }

                    @Override
                    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("LManager", "onAdWillOpenExternalApp");
                    }

                    @Override
                    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                        Log.i("LManager", "onAdEnteredErrorState");
                    }

                    @Override
                    public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("LManager", "onAdExpanded");
                    }

                    @Override
                    public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("LManager", "onAdResized");
                    }

                    @Override
                    public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("LManager", "onAdCollapsed");
                    }
                };

                // Set the listener on the controller
                contentUnitController.setEventsListener(eventsListener);

                RelativeLayout rl = new RelativeLayout(context);
                contentUnitController.bindView(rl);
                customEventBannerListener.onBannerLoaded(rl);
            }

            // Maps SDK errors to mediation codes: CONNECTION_ERROR or CONNECTION_TIMEOUT becomes
            // NETWORK_TIMEOUT, NO_FILL stays NO_FILL, and any other code becomes INTERNAL_ERROR.
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                Log.d("LManager", "FyberBanner---Failed loading Banner! with error: " + errorCode);

                if (errorCode == InneractiveErrorCode.CONNECTION_ERROR || errorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    customEventBannerListener.onBannerFailed(LansaNiaErrorCode.NETWORK_TIMEOUT);
                } else if (errorCode == InneractiveErrorCode.NO_FILL) {
                    customEventBannerListener.onBannerFailed(LansaNiaErrorCode.NO_FILL);
                } else {
                    customEventBannerListener.onBannerFailed(LansaNiaErrorCode.INTERNAL_ERROR);
                }
            }
        };

        // Attach listener to the spot
        mBannerSpot.setRequestListener(requestListener);


        // The request is sent only after the request listener is attached, so its callbacks reach
        // that listener.
        InneractiveAdRequest request = new InneractiveAdRequest(spotId);
        mBannerSpot.requestAd(request);
    }

    /**
     * The null check makes this call harmless before any load or when it is repeated. Clearing the
     * field drops the reference to the destroyed spot.
     */
    @Override
    protected void onInvalidate() {
        if (mBannerSpot != null) {
            mBannerSpot.destroy();
            mBannerSpot = null;
        }
    }
}
