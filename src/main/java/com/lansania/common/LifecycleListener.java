/*
 * Mirrors the host activity's lifecycle plus back presses; each method receives the activity
 * concerned, and implementers must provide all eight, empty where nothing is needed.
 */
package com.lansania.common;

import android.app.Activity;

/**
 * Activity lifecycle calls, as LansaNiaLifecycleManager takes them and a network adapter may offer them.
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
