package com.lansania.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the host activity's lifecycle on to the adapters' lifecycle listeners, and remembers the
 * activity last seen started or resumed.
 */
public class LansaNiaLifecycleManager implements LifecycleListener {
    private static LansaNiaLifecycleManager instance;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private final Set<LifecycleListener> lifecycleListeners = new CopyOnWriteArraySet<>();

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

    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onStart(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onRestart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onDestroy(activity);
        }
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onBackPressed(activity);
        }
    }
}
