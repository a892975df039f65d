/*
 * Hands analytics intents to a single background HandlerThread so that tracking runs off the
 * caller's thread. The singleton constructor starts the thread. Each analyze call re-checks it and
 * rebuilds thread and handler if the thread has died. Every call wraps the intent and the
 * application context in a task message. The handler then passes them to the event tracker on the
 * worker thread, in the order they were sent.
 */
package com.base.log;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.base.log.comman.Event;

public class AnalyzeDispatcher {

    private final static String THREAD_NAME = "analyzeThread";
    private static HandlerThread thread;
    private static Handler handler;

    private AnalyzeDispatcher() {
        initThread();
    }

    public static AnalyzeDispatcher getInstance() {
        return AnalyzeDispatcherHolder.INSTANCE;
    }

    /**
     * Matches on a substring of the current thread's name, so any thread whose name contains the
     * worker's name also counts.
     */
    public static boolean isAnalyzeThread() {
        String name = Thread.currentThread().getName();
        if (name.contains(THREAD_NAME)) {
            return true;
        } else {
            return false;
        }
    }

    private void initThread() {
        // Checked twice, the second time under the class lock, so concurrent callers do not each
        // start a thread. The handler is rebuilt along with the thread because it is bound to that
        // thread's looper.
        if (thread == null || !thread.isAlive()) {
            synchronized (AnalyzeDispatcher.class) {
                if (thread == null || !thread.isAlive()) {
                    thread = new HandlerThread(THREAD_NAME);
                    thread.start();
                    handler = new Handler(thread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            AnalyzeTask task = (AnalyzeTask) msg.obj;
                            EventTracker.getInstance().trackEvent(task.getIntent(), task.getContext());
                        }
                    };
                }
            }
        }
    }

    public void analyze(Intent intent, Context context) {
        initThread();
        try {
            // A null intent or a missing event extra throws here. The exception is only printed,
            // so the null check below still decides whether a message is sent.
            Event event = intent.getParcelableExtra("analyze_event");
            boolean onCheckBool = intent.getBooleanExtra("analyze_oncheck", false);
            if (onCheckBool) {
                event.setOnCheck(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent != null && context != null) {
            handler.sendMessage(handler.obtainMessage(101, new AnalyzeTask(intent, context.getApplicationContext())));
        }
    }

    class AnalyzeTask {
        Intent intent;
        Context context;

        public AnalyzeTask(Intent intent, Context context) {
            this.intent = intent;
            this.context = context;
        }

        public Intent getIntent() {
            return intent;
        }

        public Context getContext() {
            return context;
        }
    }

    static class AnalyzeDispatcherHolder {
        static AnalyzeDispatcher INSTANCE = new AnalyzeDispatcher();
    }
}
