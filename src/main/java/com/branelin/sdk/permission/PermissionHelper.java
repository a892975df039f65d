/*
 * Static helpers shared by the permission code: permission checks, boolean flags kept in the
 * "sdk_game_info" preferences, dialog text looked up by type code, and reflection that lets an
 * AlertDialog wrap its title and message. It also holds a storage write probe, a manifest
 * meta-data lookup and a process-wide PermissionBean slot. PermissionDelegateFragment calls
 * setRefused and joinStrings, and PermissionFix reads isAskedOnce and checkPermission2.
 * PermissionManager uses the message, title, dismissible and multi-line helpers to build its
 * dialog.
 */
package com.branelin.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.io.FileUtils;
import com.base.util.io.PreferencesUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class PermissionHelper {
    /**
     * Names the preference file that the ask-once, refused and asked flags below are read from.
     */
    public static String PREF_NAME = "sdk_game_info";
    public static String KEY_ASK_ONCE = "isAskOnce";
    public static String KEY_UPLOAD_IMG_ASKED = "isUploadImgAsked";
    public static String KEY_ACCOUNT_ASKED = "isAccountAsked";
    public static String KEY_SHOOT_ASKED = "isShootAsked";
    public static String KEY_HAS_REFUSED = "isHasRefused";
    public static String VALUE_SETTING = "setting";
    public static String VALUE_RETRY = "retry";
    public static String VALUE_CANCEL = "cancel";
    /**
     * Process-wide slot that is set and read through setPermissionBean and getPermissionBean; it
     * is null until first set.
     */
    public static PermissionBean permissionBean;

    public PermissionHelper() {
    }

    /**
     * Reaches into the AlertDialog's private controller fields mAlert, mMessageView and mTitleView
     * and turns off single-line mode so long text wraps. A missing field, a null view or an
     * argument that is not an AlertDialog throws inside the try; the error is only printed and the
     * dialog is left unchanged. The views exist once the dialog has been shown.
     */
    public static void enableMultiLineDialog(Context context, Dialog dialog) {
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView)mMessage.get(mAlertController);
            mMessageView.setSingleLine(false);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView)mTitle.get(mAlertController);
            mTitleView.setSingleLine(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds <external storage>/Android/obb/<package> and tries to create that directory; the path
     * is returned even when mkdirs fails or throws.
     */
    public static String getObbDir(Context context) {
        String obbPathName = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "obb" + File.separator + context.getPackageName();

        try {
            (new File(obbPathName)).mkdirs();
        } catch (Exception ignored) {
        }

        return obbPathName;
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission;
        // isPermissionCheckEnabled always returns true, so only the checkSelfPermission branch
        // runs.
        if(!isPermissionCheckEnabled(context)) {
            PackageManager packageManager = context.getPackageManager();
            hasPermission = 0 == packageManager.checkPermission(permission, context.getPackageName());
        } else {
            hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }

        return hasPermission;
    }

    public static boolean checkPermission2(Context context, String permission) {
        // Starts from granted, which would apply only if checks were turned off; with
        // isPermissionCheckEnabled fixed at true, this is the same test as hasPermission.
        boolean hasPermission = true;
        if(isPermissionCheckEnabled(context)) {
            hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }

        return hasPermission;
    }

    /**
     * Joins the strings with no separator, so {"a", "b"} gives "ab"; null or empty input gives "".
     * The result keys permission callbacks, so the order of names must match between storing and
     * lookup.
     */
    public static String joinStrings(String[] strings) {
        String result = "";
        if(strings != null && strings.length != 0) {
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < strings.length; ++i) {
                builder.append(strings[i]);
            }

            result = builder.toString();
        }

        return result;
    }

    public static boolean isAskedOnce(Context context) {
        return PreferencesUtil.getBoolean(context, PREF_NAME, KEY_ASK_ONCE, false);
    }

    /**
     * PermissionDelegateFragment sets this flag after any denial, and nothing here clears it.
     */
    public static boolean isRefused(Context context) {
        return PreferencesUtil.getBoolean(context, PREF_NAME, KEY_HAS_REFUSED, false);
    }

    public static void setRefused(Context context) {
        PreferencesUtil.putBoolean(context, PREF_NAME, KEY_HAS_REFUSED, Boolean.valueOf(true));
    }

    public static boolean isImageAsked(Context context) {
        return PreferencesUtil.getBoolean(context, PREF_NAME, KEY_UPLOAD_IMG_ASKED, false);
    }

    public static boolean isAccountAsked(Context context) {
        return PreferencesUtil.getBoolean(context, PREF_NAME, KEY_ACCOUNT_ASKED, false);
    }

    public static boolean isShootAsked(Context context) {
        return PreferencesUtil.getBoolean(context, PREF_NAME, KEY_SHOOT_ASKED, false);
    }

    public static void setShootAsked(Context context) {
        PreferencesUtil.putBoolean(context, KEY_SHOOT_ASKED, true);
    }

    /**
     * Only type 16 (TYPE_SAVE_SHOOT) has a stored flag; every other type reports not asked.
     */
    public static boolean isAskedForType(Context context, int type) {
        if(type == 16) {
            return isShootAsked(context);
        } else {
            return false;
        }
    }

    @TargetApi(26)
    public static boolean shouldShowRationale(Context context) {
        if(!isRefused(context)) {
            return true;
        } else {
            Activity activity = (Activity)context;
            LogUtil.d("isUiCanShow111");
            return activity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * Reads a manifest meta-data entry. The cast is
     * unchecked, so a wrong T fails with ClassCastException at the caller, not here. A missing key
     * or failed lookup returns defaultValue.
     */
    public static <T> T getMetaData(Context context, String key, T defaultValue) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if(metaData != null && metaData.containsKey(key)) {
                Object object = metaData.get(key);
                return (T) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    // Returns true only when writing a test file fails because permission is denied.
    public static boolean testWritable(Context context, String dir) {
        // The probe appends "123" to the file dir + "111", and the finally block deletes that file
        // whether the write succeeded or failed.
        FileWriter writer = null;

        try {
            FileUtils.makeDirs(dir);
            // Example: "/sdcard/game" becomes "/sdcard/game/", so the probe file is
            // "/sdcard/game/111".
            if (!dir.endsWith("/")) {
                dir = dir + "/";
            }

            writer = new FileWriter(dir + "111", true);
            writer.write("123");
            writer.close();
        } catch (Exception e) {
            LogUtil.e(e);
            // Denial is judged from the exception text alone: a message containing "Permission" or
            // "denied" counts.
            if (!e.getMessage().contains("Permission") && !e.getMessage().contains("denied")) {
                return false;
            }

            return true;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }

            File testfile = new File(dir + "111");
            if (testfile.exists()) {
                testfile.delete();
            }

        }

        return false;
    }

    /**
     * Type 2 (TYPE_LOAD_GAME) is the only type whose settings dialog gets no cancel button.
     */
    public static boolean isDismissible(int type) {
        return type != 2;
    }

    /**
     * Returns the shared lead-in string, then CRLF, then a type-specific line. Types are
     * single-bit codes from PermissionManager; any other value, such as 3, falls back to the
     * load-game text.
     */
    public static String getPermissionMessage(Context context, int type) {
        String message = ResourceUtil.getResourceString(context, "branelin_permission_for") + "\r\n";
        if(type == 1) {
            message = message + ResourceUtil.getResourceString(context, "branelin_permission_for_visitor_login");
        } else if(type == 2) {
            message = message + ResourceUtil.getResourceString(context, "branelin_permission_for_load_game");
        } else if(type == 4) {
            message = message + ResourceUtil.getResourceString(context, "branelin_permission_for_kefu_send_pic");
        } else if(type == 8) {
            message = message + ResourceUtil.getResourceString(context, "branelin_permission_for_select_account");
        } else if(type == 16) {
            message = message + ResourceUtil.getResourceString(context, "branelin_permission_for_save_shoot");
        } else if(type == 32) {
            message = message + ResourceUtil.getResourceString(context, "branelin_permission_for_force_update");
        } else {
            message = message + ResourceUtil.getResourceString(context, "branelin_permission_for_load_game");
        }

        return message;
    }

    /**
     * The permission argument is ignored, so every permission gets the same title resource.
     */
    public static String getPermissionTitle(Context context, String permission) {
        return ResourceUtil.getResourceString(context, "branelin_permission_title");
    }

    /**
     * Returns the full printed stack trace, causes included, or "null throwable" for a null
     * argument.
     */
    public static String stackTraceToString(Throwable throwable) {
        if(throwable == null) {
            return "null throwable";
        } else {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString();
        }
    }

    public static void setPermissionBean(PermissionBean permissionBean) {
        PermissionHelper.permissionBean = permissionBean;
    }

    public static PermissionBean getPermissionBean() {
        return permissionBean;
    }

    /**
     * Only 1, 2 and 4 have names; every other type, including 8, 16 and 32, gives "unknown".
     */
    public static String getTypeName(int type) {
        String result = "unknown";
        if(type == 4) {
            result = "img";
        } else if(type == 1) {
            result = "visitor";
        } else if(type == 2) {
            result = "obb";
        }

        return result;
    }

    /**
     * Returns true for every context without reading it.
     */
    public static boolean isPermissionCheckEnabled(Context context) {
        return true;
    }

    public static boolean isBlocked(Context context) {
        return false;
    }

    public static boolean isDenyAlways(Context context) {
        return false;
    }
}
