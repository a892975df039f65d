package com.base.log.comman;

import com.base.log.config.LogConfig;
import com.base.util.StringUtil;

public class TableNames {

    public static final String VERSION = "1";

    public static String getLogTableName() {
        // A non-blank configured URL is used as-is; otherwise the host gets "log" appended
        // directly, without a separator.
        if (!StringUtil.isBlank(LogConfig.getInstance().getPostUrl())){
            return LogConfig.getInstance().getPostUrl();
        }else {
            return getTablePrefix() + "log";
        }

    }

    public static String getTimeTableName() {
        // Same rule as the log table: the configured time URL wins, else host plus "time".
        if (!StringUtil.isBlank(LogConfig.getInstance().getTimeUrl())){
            return LogConfig.getInstance().getTimeUrl();
        }else {
            return getTablePrefix() + "time";
        }

    }
    
    private static String getTablePrefix() {        
        return LogConfig.getInstance().getHost();       
    }
}
