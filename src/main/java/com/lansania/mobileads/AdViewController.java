/*
 * The owner starts a load with loadAd. For each step the owner must later answer
 * onCustomEventLoaded or onCustomEventFailed, or the step timer answers for it. mLoading and
 * mLoadId are the shared state that decide whether a late callback still counts: waterfall answers
 * carry the id of the load that asked for them. All timers run on the main thread's handler.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ads.AdReportJson;
import com.ads.AdReporter;
import com.lansania.network.AdResponse;
import com.lansania.network.Networking;

import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Runs one ad unit's load: asks the ad server for the unit's waterfall, then tries its steps in
 * order, creating each step's adapter by its class name and handing it to the owner to load,
 * until one loads or all have failed. A step whose adapter never answers fails after a timeout.
 */
public class AdViewController {

    /** The ad object that owns this load (banner view, interstitial, rewarded video, native ad). */
    public interface Owner {
        /**
         * Loads one waterfall step. customEvent is the adapter made from the step's class name, or
         * null when the step names none (the answer itself is the ad).
         */
        void loadCustomEvent(Object customEvent, AdResponse adResponse) throws Exception;

        /** Every step failed, or the waterfall could not be had. */
        void onAdLoadFailed(LansaNiaErrorCode errorCode);
    }

    /**
     * 30000 ms, that is 30 s per step. The timer is posted just before the owner is handed the
     * step and removed on load, failure, cancel or final failure.
     */
    static final long STEP_TIMEOUT_MS = 30000L;

    /**
     * Weak keys let a marked view be collected; only the presence of a key matters, never its
     * value.
     */
    private static final WeakHashMap<View, Boolean> sShouldHonorServerDimensions = new WeakHashMap<>();

    /** The response of the step being loaded, and after a load the one that filled. */
    public AdResponse mAdResponse;

    private final Context mContext;
    private final String mAdType;
    private final Owner mOwner;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private List<AdResponse> mWaterfall;
    private int mStep;
    /**
     * True from loadAd until the step loads, the last step fails, or cancel runs.
     */
    private boolean mLoading;
    /**
     * Raised by every loadAd and every cancel. A waterfall answer carrying an older id belongs to
     * a dropped load and is discarded.
     */
    private int mLoadId;

    /**
     * A timed-out step is handled as a failure, so the waterfall moves on to the next step.
     */
    private final Runnable mStepTimeout = new Runnable() {
        @Override
        public void run() {
            AdReporter.logError("AdViewController---step timeout---" + mAdUnitId);
            onCustomEventFailed(LansaNiaErrorCode.NETWORK_TIMEOUT);
        }
    };

    public AdViewController(Context context, String adType, Owner owner) {
        mContext = context;
        mAdType = adType;
        mOwner = owner;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public String getCustomEventClassName() {
        return mAdResponse == null ? null : mAdResponse.getCustomEventClassName();
    }

    /** Starts a new load of the unit, unless one is already running. */
    public void loadAd() {
        // A second call while loading is ignored, and no callback is made for it.
        if (mLoading) {
            return;
        }
        if (mAdUnitId == null || mAdUnitId.length() == 0) {
            // Reported synchronously, and mLoading stays false, so the owner may call again.
            mOwner.onAdLoadFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
        mLoading = true;
        mAdResponse = null;
        mWaterfall = null;
        mStep = 0;
        // Example: load 1 starts, cancel makes the id 2, then load 1's waterfall arrives; 1 != 2,
        // so it is ignored.
        final int loadId = ++mLoadId;
        AdReporter.onStartLoadAd(mAdType, mAdUnitId, UUID.randomUUID().toString());
        Networking.requestWaterfall(mContext, mAdUnitId, new Networking.WaterfallListener() {
            @Override
            public void onWaterfall(List<AdResponse> waterfall) {
                if (!mLoading || loadId != mLoadId) {
                    return;
                }
                mWaterfall = waterfall;
                // NO_FILL is what the owner gets when the waterfall is null or empty, because the
                // loop never runs.
                loadNextStep(LansaNiaErrorCode.NO_FILL);
            }

            @Override
            public void onWaterfallFailed(LansaNiaErrorCode errorCode) {
                if (!mLoading || loadId != mLoadId) {
                    return;
                }
                fail(errorCode);
            }
        });
    }

    private void loadNextStep(LansaNiaErrorCode lastError) {
        // mStep is advanced before the step is tried, so a failure resumes at the next step. For a
        // 3-step waterfall whose first step fails, step 1 is tried with mStep already at 2.
        while (mWaterfall != null && mStep < mWaterfall.size()) {
            AdResponse response = mWaterfall.get(mStep++);
            mAdResponse = response;
            AdReporter.deliverResponse(response);
            try {
                // Native units have no network adapter: the answer itself is the ad.
                String className = response.getCustomEventClassName();
                // A non-native step with a null or empty class name also gets a null customEvent,
                // and the owner must cope with it.
                Object customEvent = "native".equals(mAdType) || className == null || className.length() == 0
                        ? null : Class.forName(className).newInstance();
                // The timer is posted before the owner call, so an owner that answers
                // synchronously removes it again in onCustomEventLoaded or onCustomEventFailed.
                mHandler.postDelayed(mStepTimeout, STEP_TIMEOUT_MS);
                mOwner.loadCustomEvent(customEvent, response);
                return;
            } catch (Throwable t) {
                // The owner threw after the timer was posted; removing it keeps a stray timeout
                // from failing a later step.
                mHandler.removeCallbacks(mStepTimeout);
                AdReporter.logError("AdViewController---cannot load " + response + "---" + t);
                // Only a missing class counts as ADAPTER_NOT_FOUND. Any other throwable, including
                // a failed cast or a throw inside the owner, counts as a configuration error.
                lastError = t instanceof ClassNotFoundException
                        ? LansaNiaErrorCode.ADAPTER_NOT_FOUND : LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR;
                AdReporter.deliverAdapterError(mAdUnitId, AdReportJson.buildAdResponseErrorJson(response, lastError));
                // The owner's call may have ended the load before throwing, through
                // onCustomEventLoaded, cancel or a nested failure that reached fail. The waterfall
                // then stops here without a second report.
                if (!mLoading) {
                    return;
                }
            }
        }
        // Reached once every step has been tried; the owner gets the error of the last step, or
        // NO_FILL if there were no steps.
        fail(lastError);
    }

    /** The current step's adapter has loaded: the load is over. */
    public void onCustomEventLoaded() {
        mHandler.removeCallbacks(mStepTimeout);
        // mAdResponse is left on the step that filled, and the load id is unchanged.
        mLoading = false;
    }

    /** The current step's adapter failed: the next step is tried. Ignored when no load runs. */
    public void onCustomEventFailed(LansaNiaErrorCode errorCode) {
        if (!mLoading) {
            return;
        }
        mHandler.removeCallbacks(mStepTimeout);
        // Callers, including adapters, may pass null; the report and the owner still get a code.
        if (errorCode == null) {
            errorCode = LansaNiaErrorCode.UNSPECIFIED;
        }
        // Reported against mAdResponse, the step that was running.
        AdReporter.deliverAdapterError(mAdUnitId, AdReportJson.buildAdResponseErrorJson(mAdResponse, errorCode));
        loadNextStep(errorCode);
    }

    /** Drops a running load; its late answers are ignored. */
    public void cancel() {
        mHandler.removeCallbacks(mStepTimeout);
        mLoading = false;
        // Makes pending waterfall answers stale even if loadAd is called again at once. The owner
        // gets no failure callback for a cancelled load.
        mLoadId++;
    }

    private void fail(LansaNiaErrorCode errorCode) {
        mHandler.removeCallbacks(mStepTimeout);
        mLoading = false;
        // State is cleared before the owner hears of the failure, so the owner may start a new
        // load from inside onAdLoadFailed.
        mOwner.onAdLoadFailed(errorCode);
    }

    /**
     * Marks an adapter's view to be shown at the banner size the ad server serves, rather than at
     * the size the view would take by itself.
     */
    public static void setShouldHonorServerDimensions(View view) {
        if (view != null) {
            sShouldHonorServerDimensions.put(view, Boolean.TRUE);
        }
    }

    /**
     * False for null and for any view never marked; an entry disappears once its view is
     * collected.
     */
    static boolean getShouldHonorServerDimensions(View view) {
        return view != null && sShouldHonorServerDimensions.containsKey(view);
    }
}
