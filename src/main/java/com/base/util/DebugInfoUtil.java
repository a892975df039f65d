/*
 * Turns on debug logging when a marker file exists in a fixed directory under external storage.
 * The check runs once, on the first isBebugEnable call, and the result is cached in a static
 * Boolean. init lowers the LogUtil level when the flag is set.
 */
package com.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DebugInfoUtil {
    private static final String PREF_NAME = "debug_info";
    private static final String NAME_ENABLE_FILE_DIR = "ees";
    private static final String NAME_ENABLE_FILE = "eesdag";
    private final String PREF = "ofni_gubed_pref";
    private final String KEY_STATE = "state";
    private static final String KEY_LAST_STAR_LOG = "debug_info_last_start_log";

    /**
     * Stays null until the first check; later changes to the marker file are not seen by the
     * cached value.
     */
    private static Boolean enableDebug;

    public static boolean isBebugEnable(Context ctx){
        if (enableDebug==null){
            initEnableDebug(ctx);
        }
        return enableDebug;
    }

    // Debug mode is enabled by the presence of a marker file on external storage
    private static File getDebugFile() {
        File sdCardDir = Environment.getExternalStorageDirectory();

        File usefulDir = new File(sdCardDir, NAME_ENABLE_FILE_DIR);
        // Checking the flag creates the directory as a side effect; the mkdir result is ignored.
        if (!usefulDir.exists()) {
            usefulDir.mkdir();
        }
        return new File(usefulDir, NAME_ENABLE_FILE);
    }

    private static void initEnableDebug(Context ctx) {
        try {
        File debugFile = getDebugFile();
        // If getDebugFile throws, enableDebug stays null and the unboxing return in isBebugEnable
        // throws; init's catch absorbs that.
        enableDebug = new Boolean(debugFile.exists());
        } catch (Exception e) {

        }
    }

    public static void init(Context ctx){
        try {
            if(isBebugEnable(ctx)){
                // When debug is off, the LogUtil level is left as it was.
                LogUtil.setLevel(0) ;
            }
        }catch (Exception e){

        }



    }

}
