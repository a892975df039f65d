/*
 * Moves through IDLE, LOADING, READY and SHOWING, then back to IDLE. loadInManager starts the
 * waterfall of the inner view's controller; each step's adapter is loaded here and becomes
 * mCustomEventInterstitial; showInManager shows it; dismissal or failure returns to IDLE. Every
 * adapter callback first checks that it comes from the current adapter, so answers from replaced
 * adapters never change state.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.ads.AdReporter;
import com.lansania.network.AdResponse;

import java.util.HashMap;

/**
 * One interstitial ad unit: loads through the AdViewController of its internal (never shown)
 * view, keeps the filling interstitial adapter until it is shown and dismissed, and reports each
 * step to its listener. An inside object (one the manager made) also reports to AdReporter,
 * with the game entry being shown as the entrance.
 */
public class LansaNiaInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(LansaNiaInterstitial interstitial);

        void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode);

        void onInterstitialShown(LansaNiaInterstitial interstitial);

        void onInterstitialClicked(LansaNiaInterstitial interstitial);

        void onInterstitialDismissed(LansaNiaInterstitial interstitial);
    }

    /** The game's listener; JDInterstitalManager's forwarding listener hands it every show. */
    public static InterstitialAdListener globalInterstitialListener;

    /**
     * Only stores the listener; nothing in this class reads it.
     */
    public static void setGameInterstitialListener(InterstitialAdListener listener) {
        globalInterstitialListener = listener;
    }

    /**
     * LOADING lasts from loadInManager until a step loads or all fail; READY means an adapter is
     * loaded and can be shown.
     */
    private enum State { IDLE, LOADING, READY, SHOWING }

    /** Holds the AdViewController of this unit; it is never put on screen. */
    class LansaNiaInterstitialView extends LansaNiaView {
        LansaNiaInterstitialView(Activity activity) {
            super(activity, "interstitial");
        }

        @Override
        void loadCustomEvent(Object customEvent, AdResponse adResponse) {
            // A null customEvent passes the cast and then fails when loaded. The controller's
            // catch turns that into a configuration error and moves to the next step.
            LansaNiaInterstitial.this.loadCustomEvent((CustomEventInterstitial) customEvent, adResponse);
        }

        @Override
        void onAdLoadFailed(LansaNiaErrorCode errorCode) {
            LansaNiaInterstitial.this.onAdLoadFailed(errorCode);
        }
    }

    private final Activity mActivity;
    private final String mAdUnitId;
    /**
     * Package-private; response() reaches through it to the controller's current response.
     */
    LansaNiaInterstitialView mInterstitialView;
    private InterstitialAdListener mInterstitialAdListener;
    private CustomEventInterstitial mCustomEventInterstitial;
    /**
     * Decides whether the lifecycle events are also reported to AdReporter.
     */
    private boolean mInsideObject;
    /**
     * Passed to the show, click and close reports as the entrance; it is never cleared here.
     */
    private String mCurrentTryToShowGameEntry;
    private State mState = State.IDLE;

    public LansaNiaInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
        mInterstitialView = new LansaNiaInterstitialView(activity);
        mInterstitialView.setAdUnitId(adUnitId);
    }

    public void setInsideObject(boolean insideObject) {
        mInsideObject = insideObject;
    }

    public void setInterstitialAdListenerButNotCacheToMap(InterstitialAdListener listener) {
        mInterstitialAdListener = listener;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        mCurrentTryToShowGameEntry = gameEntry;
    }

    public String getCurrentTryToShowGameEntry() {
        return mCurrentTryToShowGameEntry;
    }

    /** Starts a fresh load, unless one is running or the ad is on screen. */
    public void loadInManager() {
        // A READY ad is not protected: loading again discards it and fetches a new one.
        if (mState == State.LOADING || mState == State.SHOWING) {
            return;
        }
        // Drops a loaded but unshown adapter before the new waterfall starts.
        invalidateCustomEvent();
        mState = State.LOADING;
        mInterstitialView.loadAd();
    }

    /** Shows the loaded ad; false when nothing is loaded. */
    public boolean showInManager() {
        if (mState != State.READY || mCustomEventInterstitial == null) {
            return false;
        }
        // Set before showInterstitial, so a synchronous onInterstitialShown or
        // onInterstitialDismissed already sees SHOWING.
        mState = State.SHOWING;
        mCustomEventInterstitial.showInterstitial();
        return true;
    }

    private AdResponse response() {
        // The current step's response, and after a fill the one that filled.
        return mInterstitialView.mAdViewController.mAdResponse;
    }

    private void loadCustomEvent(final CustomEventInterstitial interstitial, AdResponse adResponse) {
        // Releases the previous step's adapter; the identity checks below then make its late
        // callbacks no-ops.
        invalidateCustomEvent();
        mCustomEventInterstitial = interstitial;
        interstitial.loadInterstitial(mActivity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                // Drops a loaded callback from a replaced adapter, for example one that answers
                // after its step timed out, and any callback outside LOADING.
                if (interstitial != mCustomEventInterstitial || mState != State.LOADING) {
                    return;
                }
                mState = State.READY;
                // Stops the step timer and ends the controller's load.
                mInterstitialView.mAdViewController.onCustomEventLoaded();
                if (mInsideObject) {
                    AdReporter.onSuccLoadAd("interstitial", mAdUnitId, response());
                }
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialLoaded(LansaNiaInterstitial.this);
                }
            }

            @Override
            public void onInterstitialFailed(LansaNiaErrorCode errorCode) {
                if (interstitial != mCustomEventInterstitial) {
                    return;
                }
                // While loading, a failure moves the waterfall on. While showing, the unit gives
                // up. In READY or IDLE the failure is ignored.
                if (mState == State.LOADING) {
                    mInterstitialView.mAdViewController.onCustomEventFailed(errorCode);
                } else if (mState == State.SHOWING) {
                    // The network could not show it: the unit must load again.
                    invalidateCustomEvent();
                    // The show failure reaches the listener as onInterstitialFailed with the state
                    // back at IDLE, and is reported as a load failure to AdReporter.
                    onAdLoadFailed(errorCode);
                }
            }

            @Override
            public void onInterstitialShown() {
                if (interstitial != mCustomEventInterstitial) {
                    return;
                }
                if (mInsideObject) {
                    AdReporter.onStartPlayAd("interstitial", mAdUnitId, mCurrentTryToShowGameEntry, response());
                }
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialShown(LansaNiaInterstitial.this);
                }
            }

            @Override
            public void onInterstitialClicked() {
                if (interstitial != mCustomEventInterstitial) {
                    return;
                }
                if (mInsideObject) {
                    AdReporter.onClickAd("interstitial", mAdUnitId, mCurrentTryToShowGameEntry, response());
                }
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialClicked(LansaNiaInterstitial.this);
                }
            }

            @Override
            public void onInterstitialDismissed() {
                if (interstitial != mCustomEventInterstitial) {
                    return;
                }
                // The state is reset before the listener runs, so a loadInManager call made from
                // onInterstitialDismissed is not refused.
                mState = State.IDLE;
                if (mInsideObject) {
                    AdReporter.onClosePlayAd("interstitial", mAdUnitId, mCurrentTryToShowGameEntry, response());
                }
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialDismissed(LansaNiaInterstitial.this);
                }
                // The adapter is released only after reporting; any later callbacks from it fail
                // the identity check.
                invalidateCustomEvent();
            }
        }, new HashMap<String, Object>(), adResponse.getServerExtras());
    }

    private void onAdLoadFailed(LansaNiaErrorCode errorCode) {
        // Also the controller's final callback when every step has failed.
        mState = State.IDLE;
        invalidateCustomEvent();
        if (mInsideObject) {
            AdReporter.onFailLoadAd("interstitial", mAdUnitId, errorCode, 1);
        }
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialFailed(this, errorCode);
        }
    }

    private void invalidateCustomEvent() {
        if (mCustomEventInterstitial != null) {
            CustomEventInterstitial interstitial = mCustomEventInterstitial;
            // The field is cleared before onInvalidate, so a callback the adapter fires while
            // being invalidated fails the identity check.
            mCustomEventInterstitial = null;
            try {
                interstitial.onInvalidate();
            } catch (Exception e) {
                // An adapter's cleanup error does not stop the caller's state change.
                e.printStackTrace();
            }
        }
    }
}
