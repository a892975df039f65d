/*
 * Stand-in for the Fyber Marketplace (Inneractive) SDK: an ad spot. requestAd answers on the main thread: the
 * first unit controller added is selected and the request listener hears success; before an SDK
 * initialize, or after destroy(), the request fails with CONNECTION_ERROR. While the network has
 * no ad to give (the noFill switch a test may set), it fails with NO_FILL.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    /** Test switch: the network has no ad to give. */
    public static boolean noFill;

    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private InneractiveMediationName mediationName;
    private RequestListener requestListener;
    private InneractiveUnitController selected;
    private String spotId;
    private boolean destroyed;

    public void setMediationName(InneractiveMediationName name) {
        this.mediationName = name;
    }

    public void addUnitController(InneractiveUnitController controller) {
        controllers.add(controller);
        if (controller instanceof InneractiveAdViewUnitController) {
            ((InneractiveAdViewUnitController) controller).spot = this;
        }
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || requestListener == null) {
                    return;
                }
                if (!InneractiveAdManager.wasInitialized() || controllers.isEmpty()) {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.CONNECTION_ERROR);
                    return;
                }
                if (noFill) {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.NO_FILL);
                    return;
                }
                spotId = request.getSpotId();
                selected = controllers.get(0);
                requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selected;
    }

    public String getSpotId() {
        return spotId;
    }

    public void destroy() {
        destroyed = true;
        requestListener = null;
        selected = null;
    }

    boolean isDestroyed() {
        return destroyed;
    }
}
