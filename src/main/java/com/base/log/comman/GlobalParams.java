/*
 * Keeps a static key/value map that Event's named-event constructor copies into each new event
 * through addTo.
 */
package com.base.log.comman;

import java.util.HashMap;
import java.util.Map;

public class GlobalParams {

    /**
     * Shared by all events; putParam with an existing key replaces its value, and changes reach
     * only events created afterwards.
     */
    private static Map<String,Object> params = new HashMap<>();

    public static void putParam(String key,Object value){
        params.put(key,value);
    }

    public static boolean removeParam(String key){
        try {
            params.remove(key);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    protected static void addTo(Event e){
        if (e == null) {
            return;
        }
        // Keys the event already holds are skipped by Event.add.
        e.add(params);
    }
}
