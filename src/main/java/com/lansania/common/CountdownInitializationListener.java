/*
 * Fires the wrapped listener after a set number of completions, calling out only after releasing
 * the lock.
 */
package com.lansania.common;

/**
 * Tells the wrapped listener once it has itself been told count times.
 */
public class CountdownInitializationListener implements SdkInitializationListener {
    private final SdkInitializationListener listener;
    private int count;

    public CountdownInitializationListener(SdkInitializationListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void onInitializationFinished() {
        boolean fire;
        synchronized (this) {
            count--;
            // Only the call that brings the count exactly to zero fires; later calls go below zero
            // and never fire.
            fire = count == 0;
        }
        if (fire && listener != null) {
            listener.onInitializationFinished();
        }
    }
}
