/*
 * Declares the rewarded video adapter contract. The manager calls checkAndInitializeSdk and, once
 * it returns true, loadWithSdkInitialized. While it returns false it is asked again every 200 ms,
 * for 10 tries in all. getAdNetworkId is read after the load call to key the later callbacks.
 */
package com.lansania.mobileads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansania.common.LifecycleListener;

import java.util.Map;

/**
 * Base of the rewarded video network adapters. LansaNiaRewardedVideoManager creates one by the
 * class name the ad server gives; the adapter reports through the manager's static callbacks,
 * keyed by its class and its network id (getAdNetworkId).
 */
public abstract class CustomEventRewardedVideo {

    /** True once the network's SDK is ready for loadWithSdkInitialized. */
    protected abstract boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                                     @NonNull Map<String, Object> localExtras,
                                                     @NonNull Map<String, String> serverExtras) throws Exception;

    /**
     * An exception thrown here fails the current step, which then counts as a configuration error,
     * and the waterfall moves on.
     */
    protected abstract void loadWithSdkInitialized(@NonNull Activity activity,
                                                   @NonNull Map<String, Object> localExtras,
                                                   @NonNull Map<String, String> serverExtras) throws Exception;

    /**
     * Consulted by hasVideo, after the manager's own loaded and showing flags.
     */
    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    /**
     * Must equal the instance id the adapter passes to the manager's callbacks, or those callbacks
     * fall back to the class-only lookup.
     */
    @NonNull
    protected abstract String getAdNetworkId();

    /**
     * Called when the adapter is replaced, closed or fails; exceptions from it are caught and
     * printed.
     */
    protected abstract void onInvalidate();

    @Nullable
    protected abstract LifecycleListener getLifecycleListener();
}
