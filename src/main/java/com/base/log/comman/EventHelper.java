package com.base.log.comman;

import android.content.Context;

import com.base.log.config.LogConfig;
import com.base.util.StringUtil;

class EventHelper {
    public static String getLogPrefix(Context context){


        String cp_id = LogConfig.getInstance().getCpid();
        String gd_id = LogConfig.getInstance().getGameid();
        // With cp id "a" and game id "b" this gives "a_b"; a blank cp id gives just the game id.
        String fulln = cp_id+"_"+gd_id;
        if (StringUtil.isBlank(cp_id) ){
            fulln = gd_id;
        }
        return fulln;
    }

    /**
     * Whole seconds since the epoch, truncated from milliseconds.
     */
    public static long getTimestampSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
