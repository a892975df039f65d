/*
 * The host forwards its activity callbacks to one shared instance, which keeps a weak reference to
 * the newest activity so that activity can still be collected. Only create, start, resume and
 * destroy touch the reference; the other callbacks do nothing. getCurrentActivity can be called
 * without an instance.
 */
package com.lansania.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Takes the host activity's lifecycle, and remembers the activity last seen created, started or
 * resumed.
 */
public class LansaNiaLifecycleManager implements LifecycleListener {
    private static LansaNiaLifecycleManager instance;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static synchronized LansaNiaLifecycleManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new LansaNiaLifecycleManager();
        }
        return instance;
    }

    /**
     * The activity last handed in, or null if none yet or it has been collected.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onCreate(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onStart(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Cleared only when the destroyed activity is the one remembered, so destroying an older
        // activity after a newer one resumed keeps the newer reference.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
    }
}
