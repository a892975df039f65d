package com.mopub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.IPublic;
import com.lansania.common.LansaNia;
import com.branelin.core.BranelinSDKCore;

/**
 * The host activity must call each lifecycle method from its matching activity callback. Every
 * call is forwarded unchanged to the SDK core.
 */
public class MopubSDKCore {
    private MopubSDKCore() {

    }

    // Lazily created singleton held by a static nested class
    private static class InstanceHolder {
        /**
         * The JVM initialises InstanceHolder on the first getInstance call, and class
         * initialisation is thread-safe. So exactly one instance is built without explicit
         * locking.
         */
        static MopubSDKCore instance = new MopubSDKCore();
    }

    public static MopubSDKCore getInstance() {
        return InstanceHolder.instance;
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

        BranelinSDKCore.getInstance().onActivityCreate(activity, savedInstanceState);
    }

    public void onActivityStart(Activity activity) {

        BranelinSDKCore.getInstance().onActivityStart(activity);
    }

    public void onActivityResume(Activity activity) {

        BranelinSDKCore.getInstance().onActivityResume(activity);
    }

    public void onActivityPause(Activity activity) {

        BranelinSDKCore.getInstance().onActivityPause(activity);
    }

    public void onActivityStop(Activity activity) {

        BranelinSDKCore.getInstance().onActivityStop(activity);
    }

    public void onActivityDestroy(Activity activity) {

        BranelinSDKCore.getInstance().onActivityDestroy(activity);
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

        BranelinSDKCore.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    public void setCocosPluginListener(OnPluginResultListener listener){
        // Wraps the listener in the LansaNia listener that MopubCocosPlugin checks before every
        // callback. listener must be non-null; it is only dereferenced when a callback fires, so a
        // null fails then, not here.
        LansaNia.setCocosPluginListener(new LansaNia.OnPluginResultListener() {
            @Override
            public void callBackToCocos(String key, String value) {
                listener.callBackToCocos(key, value);
            }
        });
    }

    public interface OnPluginResultListener extends IPublic{

        void callBackToCocos(String key, String value);

    }

}
