/*
 * Keeps one banner ad in a floating application window over a host activity, with all state held
 * in static fields. LoadBanner records the activity weakly, the ad unit and the shared window
 * params. showBanner and dismissBanner post to the main thread, record the wish to show and call
 * setBannerVisible. That method rebuilds the banner through createBanner and adds its container to
 * the window, or tears it down through destroyBanner. Until LoadBanner has run, a show only sets
 * the flag, and the next LoadBanner then shows the banner at once.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.ads.AdReporter;
import com.base.util.ThreadUtil;
import com.lansania.common.util.ReflectionTarget;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class JDBannerManager {
    public static String TAG = "LManager";

    /**
     * Window manager of the kept activity; LoadBanner nulls it on an activity change so that the
     * block that builds the params runs again.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    /**
     * Maps an ad unit to the FrameLayout that wraps its LansaNiaView; the code here only reads,
     * adds or removes the entry for the current adUnitId.
     */
    private static HashMap<String, FrameLayout> bannerLayouts = new HashMap();
    /**
     * Weak, so a finished Activity can still be collected. Each LoadBanner with another activity
     * replaces it.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Set by showBanner and cleared by dismissBanner; LoadBanner reads it so that a show already
     * requested is applied to the new unit or activity.
     */
    private static boolean isShowing;
    /**
     * 0 places the banner at bottom centre; any other value places it at top centre.
     */
    private static int gravityPosition;
    /**
     * Null until the first LoadBanner, and setBannerVisible does nothing while it is null.
     */
    private static String adUnitId;

    public static void showBanner(final int gravity) {
        // The state change and the window work both run inside the posted runnable, so they happen
        // on the main thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            public final void run() {
                JDBannerManager.gravityPosition = gravity;
                JDBannerManager.isShowing = true;
                JDBannerManager.setBannerVisible(true);
            }
        });
    }

    public static void dismissBanner() {
        ThreadUtil.runOnMainThread(new Runnable() {
                public final void run() {
                    // Clearing the flag also stops a later LoadBanner from showing the banner
                    // again.
                    JDBannerManager.isShowing = false;
                    JDBannerManager.setBannerVisible(false);
                }
        });
    }

    @ReflectionTarget
    public static void LoadBanner(final String adUnitId, Activity context) {
        // The old unit's banner is taken down before the unit or the activity is replaced.
        destroyBanner();
        // A new activity replaces the kept one, and its window manager is taken below.
        if (activityRef == null || activityRef.get() != context) {
            Log.i("LManager", "JDBannerManager---LoadBanner");
            activityRef = new WeakReference<Activity>(context);
            // Nulling this makes the params block below take the new activity's window manager.
            windowManager = null;
        }
        
        JDBannerManager.adUnitId = adUnitId;

        // The window params are built once per activity and shared. Only gravity is changed on
        // each show.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            // NOT_FOCUSABLE leaves key input with the activity, and NOT_TOUCH_MODAL lets touches
            // outside the banner reach the windows behind it.
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // The translucent bar flags exist only from API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // The view work here runs on the calling thread rather than being posted; it re-shows the
        // banner for the new unit or activity.
        if (isShowing) {
            setBannerVisible(true);
        }
    }

    private static void createBanner() {
        // If the activity has been collected, nothing is created and setBannerVisible then finds
        // no container and returns.
        if (activityRef != null && activityRef.get() != null) {
            // The old view is destroyed, taken off the window and dropped from the map first.
            destroyBanner();

            Activity context = activityRef.get();
            LansaNiaView bannerView = new LansaNiaView(context);
            // Load, failure and click are reported to AdReporter under "banner"; expand and
            // collapse are only logged.
            bannerView.setBannerAdListener(new LansaNiaView.BannerAdListener() {
                public void onBannerLoaded(LansaNiaView banner) {
                    if (banner.mAdViewController != null) {
                        Log.i(JDBannerManager.TAG, "LansaNiaView----onBannerLoaded:" + banner.getAdUnitId() + "----" + banner.mAdViewController.getCustomEventClassName());
                        AdReporter.onSuccLoadAd("banner", banner.getAdUnitId(), banner.mAdViewController.mAdResponse);
                    }
                }

                public void onBannerFailed(LansaNiaView banner, LansaNiaErrorCode errorCode) {
                    Log.e(JDBannerManager.TAG, "LansaNiaView----onBannerFailed:" + errorCode);
                    AdReporter.onFailLoadAd("banner", banner.getAdUnitId(), errorCode,1);
                }

                public void onBannerClicked(LansaNiaView banner) {
                    Log.i(JDBannerManager.TAG, "LansaNiaView----onBannerClicked");
                    if (banner.mAdViewController != null) {
                        AdReporter.onClickAd("banner", banner.getAdUnitId(), "banner", banner.mAdViewController.mAdResponse);
                    }
                }

                public void onBannerExpanded(LansaNiaView banner) {
                    Log.i(JDBannerManager.TAG, "LansaNiaView----onBannerExpanded");
                }

                public void onBannerCollapsed(LansaNiaView banner) {
                    Log.i(JDBannerManager.TAG, "LansaNiaView----onBannerCollapsed");
                }
            });

            bannerView.setAdUnitId(adUnitId);
            // The request starts before the container is placed on the window, so the ad may load
            // while the container is not yet attached.
            bannerView.loadAd();

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            FrameLayout container = new FrameLayout(context);
            container.addView(bannerView, params);
            // The container is keyed by adUnitId as read now.
            bannerLayouts.put(adUnitId, container);
        }
    }

    private static void destroyBanner() {
        FrameLayout bannerView = bannerLayouts.get(adUnitId);
        if(bannerView != null) {
            ((LansaNiaView) bannerView.getChildAt(0)).destroy();
            // removeView on a view that is not in the window fails, so it is called only for an
            // attached container.
            if (ViewCompat.isAttachedToWindow(bannerView)) {
                windowManager.removeView(bannerView);
            }
            bannerLayouts.remove(adUnitId);
        }
    }

    /**
     * Showing rebuilds the banner, then adds its container to the window. Hiding destroys it and
     * takes it off the window.
     */
    private static void setBannerVisible(boolean isVisible) {
        if (adUnitId == null) {
            Log.i("LManager", "JDBannerManager---The LoadBanner() has not been executed");
            return;
        }

        if (isVisible) {
            createBanner();
        } else {
            destroyBanner();
        }

        // After a hide, destroyBanner has already removed the window and the entry.
        FrameLayout adUnitlayout = bannerLayouts.get(adUnitId);
        if (adUnitlayout == null) {
            Log.i("LManager", "JDBannerManager---The container is removed from window");
            return;
        }

        // Stops the same container from being added to the window twice.
        if (ViewCompat.isAttachedToWindow(adUnitlayout) && isVisible) {
            Log.i("LManager", "JDBannerManager---The container is attached to window");
            return;
        }

        try {
            if (isVisible) {
                if (gravityPosition == 0) {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else {
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                }

                windowManager.addView(adUnitlayout, layoutParams);
                Log.i("LManager", "JDBannerManager---showBanner---ad window added");
            } else {
                windowManager.removeView(adUnitlayout);
                Log.i("LManager", "JDBannerManager---dismissBanner---ad window removed");
            }
        } catch (Exception e) {
            Log.e("LManager", "JDBannerManager---Fail to addView or removeView---" + e.toString());
        }
    }
}
