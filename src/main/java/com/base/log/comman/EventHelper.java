/*
 * Supplies the log prefix built from the configured cpid and gameid, and the current time in whole
 * seconds.
 */
package com.base.log.comman;

import android.content.Context;

import com.base.log.config.LogConfig;
import com.base.util.StringUtil;

class EventHelper {
    public static String getLogPrefix(Context context){


        String cpid = LogConfig.getInstance().getCpid();
        String gameid = LogConfig.getInstance().getGameid();
        // For example, cpid "12" and gameid "34" give "12_34"; a blank cpid leaves just "34".
        String prefix = cpid+"_"+gameid;
        if (StringUtil.isBlank(cpid) ){
            prefix = gameid;
        }
        return prefix;
    }

    public static long getTimestampSeconds() {
        // Integer division truncates, so 12345 ms becomes 12.
        return System.currentTimeMillis() / 1000;
    }
}
