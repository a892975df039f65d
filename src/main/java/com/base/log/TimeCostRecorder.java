/*
 * Measures wall-clock time for a named operation and reports it as a tracked event. start captures
 * the start time, and callers may then add parameters, a URL or a result flag. report adds the
 * start, end and cost times to the same parameter map and sends it under the name.
 */
package com.base.log;

import android.content.Context;

import com.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class TimeCostRecorder {

    String name = "TimeCostCollector";
    long startTime = 0;
    long endTime = 0;
    long costTime = 0;
    Map<String, Object> params = new HashMap<>();

    private TimeCostRecorder(String name, long startTime) {
        this.name = name;
        this.startTime = startTime;
    }

    public static TimeCostRecorder start(String name) {
        return new TimeCostRecorder(name, System.currentTimeMillis());
    }

    public void report(Context context) {
        // Without a context, nothing is measured or sent.
        if (context == null) {
            return;
        }
        endTime = System.currentTimeMillis();
        costTime = endTime - startTime;
        params.put("startTime", String.valueOf(startTime));
        params.put("currentTime", String.valueOf(endTime));
        params.put("costTime", String.valueOf(costTime));
        EventTracker.getInstance().track(name, params);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void setUrl(String url) {
        if (!StringUtil.isBlank(url)) {
            int indexOf = url.indexOf("?");
            // Drops the query string, so "a/b?x=1" is stored as "a/b". A URL starting with "?" is
            // kept whole because its index is 0.
            String tmp = indexOf > 0 ? url.substring(0, indexOf) : url;
            addParam("url", tmp);
        }
    }

    public void setResultState(boolean resultState) {
        addParam("resultState", String.valueOf(resultState));
    }
}
