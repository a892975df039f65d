/*
 * Entry points for requesting permissions from an Activity context. fixPermission calls onGranted
 * at once when every permission is held. Otherwise it records in preferences that a request was
 * made and hands off to PermissionManager.requestPermission. fix is a shortcut for
 * external-storage write access.
 */
package com.base.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import com.base.permission.inteface.PermissionCallBack;
import com.base.util.LogUtil;
import com.base.util.io.PreferencesUtil;

public class PermissionFix {

    private static final String Separator = ":";
    private final static String PERMISSION_TAG = PermissionFix.class.getName();

    /**
     * Logs under the class-name tag and writes "null" for a null message instead of failing.
     */
    static void out(Object msg) {
        if(msg == null) {
            LogUtil.e(PERMISSION_TAG + Separator + "null");
            return;
        }
        LogUtil.e(PERMISSION_TAG + Separator + msg.toString());
    }

    @TargetApi(23)
    public static void fixPermission(Context context, String[] permissions, PermissionCallBack callBack) {

        //6.0权限检测
        if(PermissionHelper.hasAllPermission(context,permissions)){
            callBack.onGranted();
            return;
        }

        // 第一次
        if(!PermissionHelper.isAskOnce(context)){
            PreferencesUtil.putBoolean(context
                    ,PermissionHelper.sfXmlName
                    ,PermissionHelper.isAskOnce,true);
        }

        // The cast requires context to be an Activity; any other context throws
        // ClassCastException.
        PermissionManager.requestPermission((Activity)context,callBack,permissions);

    }

    public static void fix(Context context, PermissionCallBack callBack) {
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        fixPermission(context, permission, callBack);
    }

    public interface ResultCallBack {

        void onSure();

        void onSwitchChange(boolean isGranted);

        void onRefuse();

    }
}
