/*
 * Keeps one process-wide application context. setContext ignores null and stores the application
 * context rather than the one passed in.
 */
package com.base.log.config;

import android.content.Context;

public class AppContextHolder {

    private static Context context;

    public static void setContext(Context pContext) {
        if (pContext != null) {
            context = pContext.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

}
