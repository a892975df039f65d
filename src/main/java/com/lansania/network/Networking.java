/*
 * requestWaterfall reads ad_host on the caller's thread and queues a blocking GET for one ad unit.
 * The answer's "waterfall" array is parsed into AdResponse steps, or the failure is mapped to a
 * LansaNiaErrorCode. Either way, exactly one listener call is posted back through the main-looper
 * handler. getRequestQueue creates the single worker thread lazily and remembers an application
 * context. get does the HTTP exchange and closes the stream and connection on every path.
 */
package com.lansania.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.AdReporter;
import com.base.util.io.FileUtils;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.LansaNiaErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The calls to the ad server at sdkinfo.res "ad_host". They run one at a time on the request
 * queue, a background thread; answers come back on the main thread.
 */
public class Networking {
    private static final int TIMEOUT_MS = 10000;

    /**
     * volatile is required by the double-checked creation in getRequestQueue, so other threads
     * never see a half-built executor.
     */
    private static volatile ExecutorService requestQueue;
    private static Context appContext;
    /**
     * The handler is bound to the main looper when the class loads, so replies land there whatever
     * thread asked.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface WaterfallListener {
        /** The unit's waterfall, best first; empty when the server has no ad for it. */
        void onWaterfall(List<AdResponse> waterfall);

        void onWaterfallFailed(LansaNiaErrorCode errorCode);
    }

    /**
     * The queue the ad requests run on, created on the first call. The context is kept to read
     * the ad server address.
     */
    public static Object getRequestQueue(Context context) {
        if (requestQueue == null) {
            synchronized (Networking.class) {
                if (requestQueue == null) {
                    requestQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "lansania-ad-requests");
                            // The thread is a daemon, so an idle queue does not keep the JVM
                            // alive.
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
                }
            }
        }
        // The first non-null context is kept. Its application context is preferred, so an Activity
        // passed in is not retained.
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return requestQueue;
    }

    /** Asks the ad server for one unit's waterfall: GET {ad_host}unit?adunit=<id>. */
    public static void requestWaterfall(Context context, final String adUnitId, final WaterfallListener listener) {
        ExecutorService queue = (ExecutorService) getRequestQueue(context);
        // The host is read once, on the caller's thread, before the request is queued.
        final String host = LansaNia.getStringConfig("ad_host", appContext != null ? appContext : context);
        queue.execute(new Runnable() {
            @Override
            public void run() {
                List<AdResponse> waterfall = null;
                LansaNiaErrorCode error = null;
                try {
                    // A missing host becomes an IllegalStateException, which the generic catch
                    // maps to SERVER_ERROR; the listener still hears of it.
                    if (host == null || host.length() == 0) {
                        throw new IllegalStateException("no ad_host in sdkinfo.res");
                    }
                    // Adds a slash only when it is missing. For example, host "h" becomes
                    // "h/unit?adunit=…", and URLEncoder turns a space in the id into "+".
                    String base = host.endsWith("/") ? host : host + "/";
                    String answer = get(base + "unit?adunit=" + URLEncoder.encode(adUnitId, "UTF-8"));
                    // A reply without "waterfall" yields an empty list and onWaterfall, not a
                    // failure. A body that is not JSON throws JSONException and is mapped to
                    // SERVER_ERROR.
                    JSONArray steps = new JSONObject(answer).optJSONArray("waterfall");
                    waterfall = new ArrayList<>();
                    for (int i = 0; steps != null && i < steps.length(); i++) {
                        waterfall.add(AdResponse.fromJson(adUnitId, steps.getJSONObject(i)));
                    }
                } catch (SocketTimeoutException e) {
                    error = LansaNiaErrorCode.NETWORK_TIMEOUT;
                } catch (java.io.IOException e) {
                    AdReporter.logError("Networking---requestWaterfall---" + adUnitId + "---" + e);
                    error = LansaNiaErrorCode.NO_CONNECTION;
                } catch (Exception e) {
                    AdReporter.logError("Networking---requestWaterfall---" + adUnitId + "---" + e);
                    // This also catches the non-200 IllegalStateException thrown by get.
                    error = LansaNiaErrorCode.SERVER_ERROR;
                }
                final List<AdResponse> result = waterfall;
                final LansaNiaErrorCode failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onWaterfallFailed(failure);
                        } else {
                            listener.onWaterfall(result);
                        }
                    }
                });
            }
        });
    }

    /** The body of a 200 reply to a GET of url (10 s timeouts); any other reply throws. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode opens the connection, so the timeouts must be set before it.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("ad server answered " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                return FileUtils.readFileAsString(in);
            } finally {
                in.close();
            }
        } finally {
            // The connection is disconnected on every path, including a thrown status or read
            // error.
            connection.disconnect();
        }
    }
}
