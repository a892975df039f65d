/*
 * Turns start and pause notifications into app-level start and end events. scheduleEnd records the
 * pause time and posts a delayed end callback to the main thread. notifyStart cancels that
 * callback and fires start only if the pause was at least the timeout ago. The default listener
 * sends game start and end events and starts or stops the heartbeat.
 */
package com.base.log.support;

import com.base.log.HeartBeat;
import com.base.log.JMData;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;

public class AppLifecycle {

    interface Listener {
        void onStart();
        void onEnd();
    }

    private Runnable pendingCheck = null;

    private long lastPauseTime = 0;

    private int timeoutMillis = 600;

    Listener listener = new Listener() {

        @Override
        public void onStart() {
            LogUtil.d("XXLOG: onAppStart");
            JMData.onEvent("game_start",null);
            HeartBeat.getInstance().startHeartBeat();
        }

        @Override
        public void onEnd() {
            LogUtil.d("XXLOG: onAppEnd");
            JMData.onEvent("game_end",null);
            HeartBeat.getInstance().stopHeartBeat();
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void notifyStart() {
        if (this.pendingCheck != null) {
            ThreadUtil.removeCallbackOnMain(pendingCheck);
        }

        // a restart shortly after a pause is not treated as a new app start
        if (System.currentTimeMillis() - this.lastPauseTime < this.timeoutMillis) {
            return;
        }

        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    public void scheduleEnd() {
        this.lastPauseTime = System.currentTimeMillis();
        this.pendingCheck = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        };

        ThreadUtil.runOnMainThread(this.pendingCheck, this.timeoutMillis);

    }

}
