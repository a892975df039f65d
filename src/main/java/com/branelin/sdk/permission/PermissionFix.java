/*
 * Entry points that ask for one runtime permission at a time through PermissionManager, plus a
 * tagged error logger.
 */
package com.branelin.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.sdk.permission.inteface.PermissionCallBack;

public class PermissionFix {
    private static final String TAG = "com.branelin.sdk.permission.PermissionFix";
    private static final String SEPARATOR = ":";

    /**
     * Logs TAG, a colon and the object's toString() at error level, or "null" for a null object.
     */
    static void logValue(Object object) {
        if(object==null){

            LogUtil.e(TAG+SEPARATOR+"null");
            return;
        }
        LogUtil.e(TAG+SEPARATOR+object.toString());
    }

    public PermissionFix() {
    }

    @TargetApi(23)
    public static void requestPermission(Context context, String permission, PermissionCallBack callBack) {
        // If the permission is already held, this returns without calling the callback at all, so
        // callers get no onGranted in that case.
        if(PermissionHelper.checkPermission2(context, permission)) {
            return;
        }

        // Records in preferences that a prompt has been shown at least once.
        if(!PermissionHelper.isAskedOnce(context)) {
            PreferencesUtil.putBoolean(context, PermissionHelper.PREF_NAME, PermissionHelper.KEY_ASK_ONCE, Boolean.valueOf(true));
        }

        String[] permissions = new String[]{permission};
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        PermissionManager.requestPermissions((Activity)context, callBack, permissions);
    }

    public static void requestStoragePermission(Context context, PermissionCallBack callBack) {
        requestPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE", callBack);
    }

    public interface ResultCallBack {
        void onResult(boolean result);

        void onGranted();

        void onDenied();
    }
}
