/*
 * Public facade of the analytics. init stores the context and configuration, loads the stored
 * events and queues a time sync plus an upload. onEvent wraps a name and params in an Event and
 * parcels it into an intent for AnalyzeDispatcher. onResume and onPause forward to
 * AppLifecycleHolder, and setGlobalParam feeds GlobalParams. All storage and network work happens
 * later on the dispatcher thread.
 */
package com.base.log;

import android.content.Context;
import android.content.Intent;

import com.base.IPublic;
import com.base.log.comman.Event;
import com.base.log.comman.GlobalParams;
import com.base.log.config.AppContextHolder;
import com.base.log.config.JMConfiguration;
import com.base.log.config.JMLogConfig;
import com.base.log.store.EventManager;
import com.base.log.support.AppLifecycleHolder;

import java.util.Map;

/**
 * Entry point of the analytics: init once the settings are known, then log events; onResume and
 * onPause give the game_start / game_end events and the heartbeat. Events are stored and uploaded
 * on the "analyzeThread" (AnalyzeDispatcher -> EventTracker). Events logged after the app init and
 * before the first init are stored, and uploaded once init has given the settings.
 */
public class JMData implements IPublic {

    /**
     * May run more than once and on any thread; the last configuration wins. Loads the stored
     * events, then syncs the server time and uploads what is pending.
     */
    public static void init(Context context, JMConfiguration configuration) {
        // The context is stored first because the dispatch below reads it back from
        // AppContextHolder.
        AppContextHolder.setContext(context);
        JMLogConfig.getInstance().init(context, configuration);
        // Stored events are loaded before the dispatch below, so that dispatch's upload includes
        // them.
        EventManager.getInstance().init(context);
        // Must come before the analyze call, so the trackEvent it triggers syncs the time before
        // uploading.
        EventTracker.getInstance().requestTimeSync();
        // An intent without an event only syncs the time and uploads the pending events.
        AnalyzeDispatcher.getInstance().analyze(new Intent(), AppContextHolder.getContext());
    }

    public static void onEvent(String eventName) {
        onEvent(eventName, null);
    }

    /** params may be null; its entries never replace the event's own keys or the global params. */
    @SuppressWarnings("unchecked")
    public static void onEvent(String eventName, Map params) {
        Context context = AppContextHolder.getContext();
        // The Event is built here on the caller's thread. Only the upload work is deferred to the
        // dispatcher.
        Event event = new Event(eventName, context);
        // The raw Map is cast without a check; keys that are not Strings are not detected here.
        event.add((Map<String, Object>) params);
        Intent intent = new Intent();
        intent.putExtra("analyze_event", event);
        AnalyzeDispatcher.getInstance().analyze(intent, context);
    }

    public static void onResume() {
        AppLifecycleHolder.getInstance().notifyStart();
    }

    public static void onPause() {
        AppLifecycleHolder.getInstance().scheduleEnd();
    }

    /** Added to every event logged afterwards. */
    public static void setGlobalParam(String key, String value) {
        GlobalParams.putParam(key, value);
    }
}
