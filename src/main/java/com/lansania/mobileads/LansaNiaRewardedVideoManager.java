/*
 * All state is static and shared, driven from the main thread's handler. loadVideo keeps one
 * RewardedAd per unit and gives it a new AdViewController. The controller hands each waterfall
 * step to startAdapter, which waits for the network SDK and then loads. The adapter's static
 * callbacks find the unit again through sUnitByAdapter, or through sLoadingUnitByClass before the
 * network id is known. They then update the unit's loaded and showing flags, end or advance the
 * controller's load, and report.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ads.AdMasterManager;
import com.ads.AdReporter;
import com.ads.AdStatus;
import com.lansania.common.LansaNiaReward;
import com.lansania.common.MediationSettings;
import com.lansania.network.AdResponse;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Loads and shows rewarded videos per ad unit. Each unit's waterfall runs in an AdViewController;
 * the rewarded video adapters report back through the static callbacks below with their class
 * and their network id, which this manager maps to the ad unit. Every event is reported to
 * AdReporter as "reward" and forwarded to the video listener with the ad unit id.
 */
public class LansaNiaRewardedVideoManager {

    /** Options of a load request; the manager's loads need none. */
    public static class RequestParameters {
    }

    /** How often, a short while apart, an adapter whose SDK is still starting is asked again. */
    private static final int SDK_INIT_TRIES = 10;
    /**
     * With 10 tries 200 ms apart, the first check is followed by at most 9 retries, about 1.8 s,
     * before the step fails. The controller's 30 s step timer keeps running meanwhile.
     */
    private static final long SDK_INIT_RETRY_MS = 200L;

    /**
     * loaded is true from a load success until the show starts; showing is true from showVideo
     * until close or a playback error.
     */
    private static final class RewardedAd {
        final String adUnitId;
        AdViewController controller;
        CustomEventRewardedVideo adapter;
        boolean loaded;
        boolean showing;

        RewardedAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * One record per unit id, created on the first load and reused by later loads.
     */
    static final Map<String, RewardedAd> sAds = new HashMap<>();
    /** adapter class name + ":" + network id -> ad unit id. */
    private static final Map<String, String> sUnitByAdapter = new HashMap<>();
    /** adapter class -> ad unit id being loaded with it, for callbacks that come before the network id is known. */
    private static final Map<Class<?>, String> sLoadingUnitByClass = new HashMap<>();
    /**
     * A weak reference, so a destroyed activity can be collected; get() may then return null.
     */
    private static WeakReference<Activity> sActivity;
    private static LansaNiaRewardedVideoListener sVideoListener;

    static void init(@NonNull Activity activity) {
        updateActivity(activity);
    }

    /** The activity the adapters load and show with; kept fresh by the lifecycle calls. */
    public static void updateActivity(@Nullable Activity activity) {
        // A null activity leaves the previous one in place.
        if (activity != null) {
            sActivity = new WeakReference<>(activity);
        }
    }

    public static void setVideoListener(@Nullable LansaNiaRewardedVideoListener listener) {
        sVideoListener = listener;
    }

    public static void loadVideo(@NonNull final String adUnitId,
                                 @Nullable RequestParameters requestParameters,
                                 @Nullable MediationSettings... mediationSettings) {
        Activity activity = sActivity == null ? null : sActivity.get();
        // Only AdReporter hears of this failure; the video listener gets no callback.
        if (activity == null) {
            AdReporter.logError("LansaNiaRewardedVideoManager---loadVideo---no activity for " + adUnitId);
            AdReporter.onFailLoadAd("reward", adUnitId, LansaNiaErrorCode.INTERNAL_ERROR, 0);
            return;
        }
        RewardedAd ad = sAds.get(adUnitId);
        if (ad == null) {
            ad = new RewardedAd(adUnitId);
            sAds.put(adUnitId, ad);
        }
        // A unit that is showing or still loading ignores the call, but a loaded unit is discarded
        // and loaded again.
        if (ad.showing || (ad.controller != null && ad.controller.isLoading())) {
            return;
        }
        invalidate(ad);
        ad.loaded = false;
        final RewardedAd target = ad;
        final Activity loadActivity = activity;
        // A new controller each load, so the previous load's response is dropped with the old
        // controller.
        ad.controller = new AdViewController(activity, "reward", new AdViewController.Owner() {
            @Override
            public void loadCustomEvent(Object customEvent, AdResponse adResponse) throws Exception {
                invalidate(target);
                target.adapter = (CustomEventRewardedVideo) customEvent;
                // Keyed by class, so callbacks that arrive before the network id is recorded still
                // find the unit. If two units load the same adapter class, the later put wins. A
                // null customEvent throws here, and the controller counts the step as failed.
                sLoadingUnitByClass.put(customEvent.getClass(), adUnitId);
                // An exception from the first try propagates to the controller, which fails the
                // step and moves on.
                startAdapter(target, target.adapter, loadActivity, adResponse, 0);
            }

            @Override
            public void onAdLoadFailed(LansaNiaErrorCode errorCode) {
                invalidate(target);
                AdReporter.onFailLoadAd("reward", adUnitId, errorCode, 1);
                if (sVideoListener != null) {
                    sVideoListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
                }
            }
        });
        ad.controller.setAdUnitId(adUnitId);
        ad.controller.loadAd();
    }

    /** Loads the adapter once its network's SDK is ready, asking again a few times while it starts. */
    private static void startAdapter(final RewardedAd ad, final CustomEventRewardedVideo adapter, final Activity activity,
                                     final AdResponse adResponse, final int tries) throws Exception {
        // A fresh local extras map on each try; the server extras always come from the same step
        // response.
        Map<String, Object> localExtras = new HashMap<>();
        if (adapter.checkAndInitializeSdk(activity, localExtras, adResponse.getServerExtras())) {
            // The network id is read only after the load call, so callbacks fired during it are
            // matched by class alone.
            adapter.loadWithSdkInitialized(activity, localExtras, adResponse.getServerExtras());
            // A synchronous failure inside the load may already have moved the waterfall on and
            // replaced ad.adapter; the key is then not recorded for the dropped adapter.
            if (ad.adapter == adapter) {
                sUnitByAdapter.put(adapter.getClass().getName() + ":" + adapter.getAdNetworkId(), ad.adUnitId);
            }
            return;
        }
        // tries counts from 0, so the check that fails at tries 9 is the tenth; the step then
        // fails with a configuration error.
        if (tries + 1 >= SDK_INIT_TRIES) {
            ad.controller.onCustomEventFailed(LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A stale retry is dropped when the step's adapter was replaced or the load ended
                // (loaded, failed or cancelled).
                if (ad.adapter != adapter || !ad.controller.isLoading()) {
                    return;
                }
                try {
                    startAdapter(ad, adapter, activity, adResponse, tries + 1);
                } catch (Exception e) {
                    AdReporter.logError("LansaNiaRewardedVideoManager---load---" + e);
                    ad.controller.onCustomEventFailed(LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        }, SDK_INIT_RETRY_MS);
    }

    public static boolean hasVideo(String adUnitId) {
        RewardedAd ad = sAds.get(adUnitId);
        // The adapter is asked last, only after the manager's own flags say a loaded video is
        // waiting.
        return ad != null && ad.loaded && !ad.showing && ad.adapter != null && ad.adapter.hasVideoAvailable();
    }

    /** Shows the unit's loaded video; a unit with none to play is a playback error. */
    public static void showVideo(String adUnitId) {
        RewardedAd ad = sAds.get(adUnitId);
        // An unknown unit, with a null record, goes the same way; playbackError copes with a
        // missing record.
        if (!hasVideo(adUnitId)) {
            playbackError(adUnitId, LansaNiaErrorCode.VIDEO_PLAYBACK_ERROR);
            return;
        }
        // loaded is cleared before showing, so hasVideo is false during play and a second show
        // counts as a playback error.
        ad.loaded = false;
        ad.showing = true;
        ad.adapter.showVideo();
    }

    private static void invalidate(RewardedAd ad) {
        if (ad.adapter != null) {
            CustomEventRewardedVideo adapter = ad.adapter;
            ad.adapter = null;
            try {
                adapter.onInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The exact key, for example the adapter's class name + ":" + "abc", is tried first, then the
     * unit loading with that class.
     */
    private static RewardedAd find(Class<? extends CustomEventRewardedVideo> adapterClass, String instanceId) {
        String adUnitId = sUnitByAdapter.get(adapterClass.getName() + ":" + instanceId);
        if (adUnitId == null) {
            adUnitId = sLoadingUnitByClass.get(adapterClass);
        }
        RewardedAd ad = adUnitId == null ? null : sAds.get(adUnitId);
        if (ad == null) {
            // An unmatched callback is logged and then dropped by the caller.
            AdReporter.logError("LansaNiaRewardedVideoManager---no ad unit for " + adapterClass.getSimpleName() + ":" + instanceId);
        }
        return ad;
    }

    private static AdResponse response(RewardedAd ad) {
        // Null when the unit has no controller.
        return ad.controller == null ? null : ad.controller.mAdResponse;
    }

    public static void onRewardedVideoLoadSuccess(@NonNull Class<? extends CustomEventRewardedVideo> adapterClass, @NonNull String instanceId) {
        RewardedAd ad = find(adapterClass, instanceId);
        // A success when no load is running, for example a second success, is ignored.
        if (ad == null || !ad.controller.isLoading()) {
            return;
        }
        ad.loaded = true;
        // Ends the controller's load and stops its step timer.
        ad.controller.onCustomEventLoaded();
        AdReporter.onSuccLoadAd("reward", ad.adUnitId, response(ad));
        if (sVideoListener != null) {
            sVideoListener.onRewardedVideoLoadSuccess(ad.adUnitId);
        }
    }

    public static void onRewardedVideoLoadFailure(@NonNull Class<? extends CustomEventRewardedVideo> adapterClass, String instanceId, @NonNull LansaNiaErrorCode errorCode) {
        RewardedAd ad = find(adapterClass, instanceId);
        if (ad == null) {
            return;
        }
        if (ad.showing) {
            // The network failed while playing.
            onRewardedVideoPlaybackError(adapterClass, instanceId, errorCode);
            return;
        }
        ad.loaded = false;
        // Outside play the step fails and the controller tries the next one; the controller
        // ignores it when no load is running.
        ad.controller.onCustomEventFailed(errorCode);
    }

    public static void onRewardedVideoStarted(@NonNull Class<? extends CustomEventRewardedVideo> adapterClass, @NonNull String instanceId) {
        RewardedAd ad = find(adapterClass, instanceId);
        if (ad == null) {
            return;
        }
        // The entrance reported is whatever AdMasterManager.getExtra returns for the unit.
        AdReporter.onStartPlayAd("reward", ad.adUnitId, AdMasterManager.getExtra(ad.adUnitId), response(ad));
        if (sVideoListener != null) {
            sVideoListener.onRewardedVideoStarted(ad.adUnitId);
        }
    }

    public static void onRewardedVideoClicked(@NonNull Class<? extends CustomEventRewardedVideo> adapterClass, @NonNull String instanceId) {
        RewardedAd ad = find(adapterClass, instanceId);
        if (ad == null) {
            return;
        }
        // Clicks are reported with a null entrance, as closes are.
        AdReporter.onClickAd("reward", ad.adUnitId, null, response(ad));
        if (sVideoListener != null) {
            sVideoListener.onRewardedVideoClicked(ad.adUnitId);
        }
    }

    public static void onRewardedVideoCompleted(@NonNull Class<? extends CustomEventRewardedVideo> adapterClass, @NonNull String instanceId, @NonNull LansaNiaReward reward) {
        RewardedAd ad = find(adapterClass, instanceId);
        if (ad == null) {
            return;
        }
        AdReporter.onFinishPlayAd("reward", ad.adUnitId, response(ad));
        if (sVideoListener != null) {
            sVideoListener.onRewardedVideoCompleted(new HashSet<>(Collections.singleton(ad.adUnitId)), reward);
        }
    }

    public static void onRewardedVideoClosed(@NonNull Class<? extends CustomEventRewardedVideo> adapterClass, @NonNull String instanceId) {
        RewardedAd ad = find(adapterClass, instanceId);
        if (ad == null) {
            return;
        }
        // showing is cleared before the listener runs, so a loadVideo called from
        // onRewardedVideoClosed is not refused.
        ad.showing = false;
        // Reported before the listener, which drops the unit's game entry.
        AdReporter.onClosePlayAd("reward", ad.adUnitId, null, response(ad));
        if (sVideoListener != null) {
            sVideoListener.onRewardedVideoClosed(ad.adUnitId);
        }
        // The adapter is released after reporting; another show needs a new load.
        invalidate(ad);
    }

    public static void onRewardedVideoPlaybackError(@NonNull Class<? extends CustomEventRewardedVideo> adapterClass, @NonNull String instanceId, @NonNull LansaNiaErrorCode errorCode) {
        RewardedAd ad = find(adapterClass, instanceId);
        if (ad == null) {
            return;
        }
        playbackError(ad.adUnitId, errorCode);
    }

    /**
     * Shared by the showVideo refusal and adapter-reported errors. Without a record, the response
     * stays null and only the status and listener calls happen.
     */
    private static void playbackError(String adUnitId, LansaNiaErrorCode errorCode) {
        RewardedAd ad = sAds.get(adUnitId);
        AdResponse response = null;
        if (ad != null) {
            ad.showing = false;
            ad.loaded = false;
            response = response(ad);
            invalidate(ad);
        }
        try {
            // The placement id is looked up from a response that may be null. Any exception is
            // logged, so the listener is still told.
            AdMasterManager.modifyAdStatus(adUnitId, AdStatus.AD_STATUS_PLAYBACK_ERROR, AdReporter.getPlacementId(response));
        } catch (Exception e) {
            AdReporter.logError("LansaNiaRewardedVideoManager---playback error status---" + e);
        }
        if (sVideoListener != null) {
            sVideoListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
        }
    }
}
