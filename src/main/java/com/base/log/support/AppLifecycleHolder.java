/*
 * Gives out one AppLifecycle, created through Lazy on the first getInstance call.
 */
package com.base.log.support;

public class AppLifecycleHolder {

    private static final Lazy<AppLifecycle> LAZY = new Lazy<AppLifecycle>() {
        @Override
        AppLifecycle create() {
            return newInstance();
        }

        AppLifecycle newInstance() {
            return new AppLifecycle();
        }
    };

    public static AppLifecycle getInstance() {
        return LAZY.get();
    }

}
