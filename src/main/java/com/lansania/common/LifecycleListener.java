package com.lansania.common;

import android.app.Activity;

/**
 * Activity lifecycle calls that LansaNiaLifecycleManager hands on to a network adapter.
 */
public interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
