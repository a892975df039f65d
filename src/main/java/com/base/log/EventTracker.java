/*
 * Turns dispatched intents into stored events and uploads them. JMData posts intents through
 * AnalyzeDispatcher, and each trackEvent may first sync the server clock, then stores the intent's
 * event in EventManager and drains the pending batches with upload. A failed batch schedules the
 * retry runnable on the main thread. That runnable dispatches an event-less intent, so the next
 * trackEvent only uploads. timeSyncPending is the only state shared with JMData.init:
 * requestTimeSync sets it and the next trackEvent clears it.
 */
package com.base.log;

import android.content.Context;
import android.content.Intent;

import com.base.log.comman.Event;
import com.base.log.comman.ServerClock;
import com.base.log.comman.LogUrls;
import com.base.log.config.AppContextHolder;
import com.base.log.config.LogConfig;
import com.base.log.store.EventManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores events and uploads them; trackEvent runs on the "analyzeThread" of AnalyzeDispatcher.
 * <p>
 * Upload: each pending batch (EventManager.getPendingBatch) is POSTed to LogUrls.getLogUrl()
 * as a JSON array of the events' JSON objects (Content-Type application/json). An HTTP 2xx reply
 * removes the batch. Otherwise every event of the batch has one more try; one that reached its
 * maximum tries is dropped, the others are sent again 20 s later.
 * <p>
 * Time: a GET of LogUrls.getTimeUrl() answers {"time": epoch seconds}, kept in ServerClock.
 */
public class EventTracker {

    /**
     * Wait before another upload after a failed batch, in milliseconds, passed to ThreadUtil's
     * delayed main-thread post.
     */
    private static final int RETRY_DELAY_MILLIS = 20001;
    /**
     * Used as both the connect and the read timeout for the upload POST and the time GET.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * volatile because requestTimeSync runs on the caller's thread of JMData.init, while
     * trackEvent reads and clears the flag on the dispatcher thread.
     */
    private volatile boolean timeSyncPending = false;

    /**
     * Always the same instance, so removeCallbackOnMain can cancel an earlier post before a new
     * one and at most one retry waits at a time.
     */
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            AnalyzeDispatcher.getInstance().analyze(new Intent(), AppContextHolder.getContext());
        }
    };

    public static EventTracker getInstance() {
        return EventTrackerHolder.INSTANCE;
    }

    /** The next trackEvent reads the server time first. */
    void requestTimeSync() {
        timeSyncPending = true;
    }

    /** Stores the intent's event, if any, then uploads the pending events. */
    public void trackEvent(Intent intent, Context context) {
        if (timeSyncPending) {
            // Cleared before the sync, so a sync that fails is not tried again until
            // requestTimeSync is called once more.
            timeSyncPending = false;
            syncServerTime();
        }
        Event event = null;
        try {
            // Unreadable parcel data leaves event null; the pending events are still uploaded
            // below.
            event = intent.getParcelableExtra("analyze_event");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Events whose isValidate is false are dropped here and never stored.
        if (event != null && event.isValidate()) {
            EventManager.getInstance().add(event);
        }
        upload();
    }

    /** Logs the total foreground seconds so far as a "game_duration" event. */
    public void trackDuration(long totalSeconds) {
        Map<String, Object> params = new HashMap<>();
        params.put("duration", totalSeconds);
        JMData.onEvent("game_duration", params);
    }

    public void track(String name, Map<String, Object> params) {
        JMData.onEvent(name, params);
    }

    private void upload() {
        // No host before JMData.init: the stored events wait for the settings.
        if (StringUtil.isBlank(LogConfig.getInstance().getHost())) {
            return;
        }
        // Each loop pass sends one batch. Success removes it and fetches the next, so the loop
        // ends when getPendingBatch returns an empty list or at the first failure.
        List<Event> batch = EventManager.getInstance().getPendingBatch();
        while (!batch.isEmpty()) {
            long now = System.currentTimeMillis();
            JSONArray body = new JSONArray();
            for (Event e : batch) {
                // The try is counted before sending, so a batch that then fails already counts
                // toward the maximum checked in the failure branch.
                e.increaseTryTime(now);
                body.put(e.getData());
            }
            if (post(LogUrls.getLogUrl(), body.toString())) {
                EventManager.getInstance().removeAll(batch);
            } else {
                for (Event e : batch) {
                    // Example: an event at its last allowed try that fails again is removed for
                    // good, while the rest of the batch stays stored.
                    if (e.touchMaxTryTime()) {
                        EventManager.getInstance().remove(e);
                    }
                }
                // size covers the whole store, not just this batch, so any remaining event keeps
                // the delayed retry alive.
                if (EventManager.getInstance().size() > 0) {
                    ThreadUtil.removeCallbackOnMain(retry);
                    ThreadUtil.runOnMainThread(retry, RETRY_DELAY_MILLIS);
                }
                // Returning here keeps the same events from being resent at once by this loop.
                return;
            }
            batch = EventManager.getInstance().getPendingBatch();
        }
    }

    /**
     * Returns true only for a 2xx reply. Any exception, including a timeout or an unknown host,
     * counts as a failure, so the batch is kept for a retry.
     */
    private boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the request and blocks until the reply status arrives or
            // the read timeout hits.
            int code = conn.getResponseCode();
            LogUtil.d("log upload " + url + " -> " + code);
            return code >= 200 && code < 300;
        } catch (Exception e) {
            LogUtil.d("log upload failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void syncServerTime() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(LogUrls.getTimeUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // A non-2xx reply leaves ServerClock unchanged.
            if (conn.getResponseCode() / 100 != 2) {
                return;
            }
            InputStream in = conn.getInputStream();
            String reply = FileUtils.readFileAsString(in);
            in.close();
            // A missing or non-positive "time" keeps the previous clock. The local time is divided
            // by 1000 so both values are epoch seconds.
            long serverTime = new JSONObject(reply).optLong("time", 0);
            if (serverTime > 0) {
                ServerClock.getInstance().setTime(serverTime, System.currentTimeMillis() / 1000);
            }
        } catch (Exception e) {
            LogUtil.d("log time sync failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created by class initialization on the first getInstance call.
     */
    static class EventTrackerHolder {
        static EventTracker INSTANCE = new EventTracker();
    }
}
