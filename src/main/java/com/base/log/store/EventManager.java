/*
 * Keeps pending analytics events in memory and mirrors changes to an event database. init loads
 * the stored events into the list. add, remove and removeAll write to the database first, ignoring
 * any failure, and then update the list, so the list keeps working even without storage.
 * getPendingEvents picks events whose last try is older than a given interval. Every method locks
 * on the single instance.
 */
package com.base.log.store;

import android.content.Context;

import com.base.log.comman.Event;
import com.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    public static final int BATCH_SIZE = 20;

    EventDatabase database;

    List<Event> events = new ArrayList<>();

    public static EventManager getInstance() {
        return EventManagerHolder.INSTANCE;
    }

    public synchronized void init(Context context) {
        this.database = new EventDatabase(context);

        // Replaces the in-memory list outright, so events added before init are dropped from
        // memory.
        List<Event> data = database.loadAll();
        this.events = data;

        LogUtil.d("All Event "+data.size()+":");
        for(Event e: data) {
            LogUtil.d("times:" + e.getTryTimes() + " content:" +e.getData().toString());

        }
    }

    public synchronized int size() {
        return events.size();
    }

    public synchronized void add(Event event) {
        if(database!=null) {
            try {
                database.insert(event);
            } catch (Exception e) {
            }
        }
        events.add(event);
        LogUtil.d("event size:"+events.size());

    }

    public synchronized void remove(Event event) {
        if(database!=null) {
            try {
                database.delete(event);
            } catch (Exception e) {
            }
        }
        events.remove(event);
        LogUtil.d("event size:"+events.size());
    }

    public synchronized void removeAll(List<Event> list) {
        if(database!=null) {
            try {
                database.deleteAll(list);
            } catch (Exception e) {
            }
        }
        events.removeAll(list);
        LogUtil.d("event size:"+events.size());
    }

    public synchronized List<Event> getPendingEvents(int maxCount, long interval) {
        List<Event> retEvents = new ArrayList<>();

        long now = System.currentTimeMillis();
        // At most maxCount events are returned.
        for(int i=0,len=events.size();i<len && retEvents.size()<maxCount;++i) {
            // An event qualifies only once more than the interval has passed since its last try.
            // With an interval of 20000 and a last try at 1000, it is picked once now passes
            // 21000.
            if(events.get(i).getLastTryTime()+interval<now) {
                retEvents.add(events.get(i));
            }
        }

        return retEvents;
    }

    public synchronized List<Event> getPendingBatch() {
        return getPendingEvents(BATCH_SIZE, 20000);
    }

    static class EventManagerHolder {
        static EventManager INSTANCE = new EventManager();
    }
}
