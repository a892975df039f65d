/*
 * Stand-in for the analytics server (the routes of src/main/assets/sdkinfo.res analyze_post_url and
 * analyze_time_url): /log/log takes a POSTed JSON array of events (the JSON objects that
 * com.base.log.comman.Event builds) and keeps each event once by its log_id; /log/time answers the
 * current time {"time": epoch seconds}. A batch that is not such an array is refused (HTTP 404, the
 * stand-in's refusal), as is every batch while a test has set accepting to false.
 */
package com.branelin.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsRoutes {

    /** Every event received, in arrival order, once per log_id. */
    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    /** Number of batches refused. */
    public static volatile int refusedBatches = 0;

    /** False makes the upload route refuse every batch (a server outage). */
    public static volatile boolean accepting = true;

    public static void register(BackendServer s) {
        s.route("/log/log", (exchange, body) -> {
            if (!accepting) {
                refusedBatches++;
                return null;
            }
            JSONArray batch;
            try {
                batch = new JSONArray(body);
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject event = batch.getJSONObject(i);
                    if (event.optString("ev").isEmpty() || event.optString("log_id").isEmpty()) {
                        throw new IllegalArgumentException("event without ev or log_id: " + event);
                    }
                }
            } catch (Exception e) {
                refusedBatches++;
                return null;
            }
            int added = 0;
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.getJSONObject(i);
                if (find(event.getString("log_id")) == null) {
                    received.add(event);
                    added++;
                }
            }
            return new JSONObject().put("received", added).toString();
        });
        s.route("/log/time", (exchange, body) ->
                new JSONObject().put("time", System.currentTimeMillis() / 1000).toString());
    }

    /** The received event with this log_id, or null. */
    public static JSONObject find(String logId) {
        for (JSONObject event : received) {
            if (logId.equals(event.optString("log_id"))) {
                return event;
            }
        }
        return null;
    }

    /** The received events named ev. */
    public static List<JSONObject> named(String ev) {
        List<JSONObject> list = new CopyOnWriteArrayList<>();
        for (JSONObject event : received) {
            if (ev.equals(event.optString("ev"))) {
                list.add(event);
            }
        }
        return list;
    }

    /** Forgets what was received and accepts again (between tests). */
    public static void reset() {
        received.clear();
        refusedBatches = 0;
        accepting = true;
    }
}
