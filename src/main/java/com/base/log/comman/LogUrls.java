/*
 * Builds the upload and time-sync URLs from LogConfig, preferring an explicitly configured URL and
 * otherwise deriving one from the host. Both are read again on every call, so a later init changes
 * them.
 */
package com.base.log.comman;

import com.base.log.config.LogConfig;
import com.base.util.StringUtil;

public class LogUrls {

    public static final String VERSION = "1";

    public static String getLogUrl() {
        // A non-blank configured URL is used as-is; otherwise the host gets "log" appended
        // directly, without a separator.
        if (!StringUtil.isBlank(LogConfig.getInstance().getPostUrl())){
            return LogConfig.getInstance().getPostUrl();
        }else {
            return getHost() + "log";
        }

    }

    public static String getTimeUrl() {
        // Same rule as the log URL: the configured time URL wins, else host plus "time".
        if (!StringUtil.isBlank(LogConfig.getInstance().getTimeUrl())){
            return LogConfig.getInstance().getTimeUrl();
        }else {
            return getHost() + "time";
        }

    }
    
    /**
     * The configured host as is. EventTracker.upload returns before building any URL while this is
     * blank.
     */
    private static String getHost() {        
        return LogConfig.getInstance().getHost();       
    }
}
