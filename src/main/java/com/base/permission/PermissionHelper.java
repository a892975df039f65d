/*
 * Shared static helpers for the permission flow: runtime checks, flags kept in the sdk_game_info
 * preferences file, dialog text from resources, manifest meta-data lookup and a write probe for
 * the OBB folder. Several switches are fixed: isneedCheck always returns true, and isForce and
 * isWithTwoWindow always return false, so callers such as PermissionFactory always take one path.
 * sPermissionBean is a single shared slot that is set and read through its accessors.
 */
package com.base.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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

    public static String setting = "setting";
    public static String retry = "retry";
    public static String cancel = "cancel";

    /**
     * Name of the preferences file that holds all the flags below; PermissionFix writes to it too.
     */
    public static String sfXmlName = "sdk_game_info";

    public static PermissionBean sPermissionBean; // 组装好的bean

    /*********  SharedPreferences keys *********/
    //是否已请求过一次
    public static String isAskOnce = "isAskOnce";
    //用户是否拒绝过
    public static String isHasRefused = "isHasRefused";
    //图片上传是否问过
    public static String isUploadImgAsked = "isUploadImgAsked";
    //账号授权
    public static String isAccountAsked = "isAccountAsked";
    //相机权限
    public static String isShootAsked = "isShootAsked";

    /**
     * Probes write access by creating the directory and appending to a scratch file named 111 in
     * it; success returns false. On failure it returns true only when the exception message
     * contains Permission or denied, e.g. an EACCES Permission denied error. The finally block
     * deletes the scratch file in both cases.
     */
    public static boolean isObbPermissionMiss(Context context,String savePath){

        boolean result;
        FileWriter fw = null;
        try {
            FileUtils.makeDirs(savePath);
            // Adds the separator so the scratch-file path built here and the cleanup in finally
            // point at the same file.
            if (!savePath.endsWith("/")) {
                savePath += "/";
            }

            String filePath = savePath + "111";
            fw = new FileWriter(filePath, true);
            fw.write("123");
            fw.close();

            result = false;
        } catch (Exception e) {
            LogUtil.e(e);
            if((e.getMessage().contains("Permission")
                    || e.getMessage().contains("denied"))){
                result = true;
            }else{
                result = false;
            }
        }finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {}
            }
            File file = new File(savePath + "111");
            if(file.exists()){
                file.delete();
            }
        }
        return result;
    }

    /**
     * Builds external storage/Android/obb/<package> and tries to create it, ignoring any failure,
     * so the returned path may not exist.
     */
    public static String getObbPath(Context context){
        String result = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator
                + "obb" + File.separator + context.getPackageName();
        try{
            File obbFile = new File(result);

            obbFile.mkdirs();
        }catch (Exception e){}
        return result;
    }

    /**
     * Grant check through ContextCompat; the isneedCheck shortcut never triggers, because
     * isneedCheck returns true.
     */
    public static boolean hasPermission(Context context,String permission) {
        if(!isneedCheck(context)) return true;
        if(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }


    /**
     * Variant of hasPermission whose no-check branch asks PackageManager.checkPermission for this
     * package; that branch is unreachable while isneedCheck returns true.
     */
    public static boolean hasPermission1(Context context,String permission) {
        boolean result = false;
        if(!isneedCheck(context)) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        if(ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED){
            result = true;
        }
        return result;
    }

    /**
     * 判断是否有权限
     */
    public static boolean hasAllPermission(Context context,String[] permissions) {
        //6.0权限检测
        if(!isneedCheck(context)) {
            return true;
        }

        // Stops at the first denied permission, and an empty array returns true.
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_DENIED){
                return false;
            }
        }

        return true;
    }

    /**
     * 数组转字符串
     */
    public static String array2String(String[] array) {
        // Joins without a separator, e.g. {"a.B", "c.D"} gives "a.Bc.D".
        // PermissionDelegateFragment uses the result as its callback key, so arrays with the same
        // names in the same order share one key.
        if (array == null || array.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
        }

        return sb.toString();
    }

    /**
     * The permission argument is unused, so every request gets the same title resource.
     */
    public static String getTitle(Context context,String[] permission) {

        return ResourceUtil.getResourceString(context, "ads_permission_title");
    }

    /**
     * Ignores type and joins two resource strings with a CRLF line break.
     */
    public static String getContent(Context context,int type) {

        String result = ResourceUtil.getResourceString(context, "ads_permission_for") + "\r\n";
        result += ResourceUtil.getResourceString(context, "ads_permission_for_load_ads");

        return result;

    }

    /**
     * Renders the full stack trace, including causes, into a string.
     */
    public static String getStackDetail(Throwable throwable) {
        if (throwable == null) {
            return "null throwable";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * These flag readers return false for any flag that was never stored.
     */
    public static boolean isAskOnce(Context context){
        return PreferencesUtil.getBoolean(context, sfXmlName,isAskOnce,false);
    }

    public static boolean isHasRefused(Context context){
        return PreferencesUtil.getBoolean(context, sfXmlName,isHasRefused,false);
    }

    /**
     * Only true is ever written here, so the flag stays set once a refusal has been seen.
     */
    public static void setHasRefused(Context context){
        PreferencesUtil.putBoolean(context, sfXmlName,isHasRefused,true);
    }

    public static boolean isUploadImgAsked(Context context){
        return PreferencesUtil.getBoolean(context, sfXmlName,isUploadImgAsked,false);
    }

    public static boolean isAccountAsked(Context context){
        return PreferencesUtil.getBoolean(context, sfXmlName,isAccountAsked,false);
    }

    public static boolean isShootAsked(Context context){
        return PreferencesUtil.getBoolean(context, sfXmlName,isShootAsked,false);
    }
    public static void setShootAsked(Context context) {
        PreferencesUtil.putBoolean(context, sfXmlName, isShootAsked, true);
    }

    /**
     * Only the camera type can be skipped, and only after setShootAsked has stored its flag; every
     * other type returns false.
     */
    public static boolean isRequestTypeShouldIgnored(Context context,int requestType) {

        // 16：相机权限请求
        if(requestType == PermissionManager.ASK_PERMISSION_TYPE_SAVE_SHOOT){
            return PermissionHelper.isShootAsked(context);
        }

        return false;
    }

    /*
     * 判断系统的UI是否会显示
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isUiCanShow(Context context) {
        boolean isUiCanShow;

        // Before any refusal, the system dialog is assumed to show. After one, this asks the
        // activity whether to show a rationale for external-storage write, which is false once the
        // user chose not to be asked again; context must be an Activity.
        if (PermissionHelper.isHasRefused(context)) {
                Activity activity = (Activity) context;
                LogUtil.d("isUiCanShow111");
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                isUiCanShow = activity.shouldShowRequestPermissionRationale(permissions[0]);
        } else {
            isUiCanShow = true;
        }

        return isUiCanShow;

    }

    /**
     * Returns the manifest meta-data value for key, cast unchecked to T. It falls back to
     * defaultValue when the package manager, the info or the bundle is missing, when the key is
     * absent, or when any exception occurs. A type mismatch surfaces at the caller as
     * ClassCastException, since the cast here is erased.
     */
    public static <T> T getAppMetaData(Context ctx, String key, T defaultValue) {
        T resultData;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo;
            if (packageManager != null) {
                applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle bundle = applicationInfo.metaData;
                    if (bundle != null && bundle.containsKey(key)) {
                        resultData = (T) bundle.get(key);
                    } else {
                        resultData = defaultValue;
                    }
                } else {
                    resultData = defaultValue;
                }

            } else {
                resultData = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultData = defaultValue;
        }
        return resultData;
    }

    public static boolean isneedCheck(Context context){
        return true;
    }

    public static void setPermissionBean(PermissionBean permissionBean) {
        PermissionHelper.sPermissionBean = permissionBean;
    }

    public static PermissionBean getPermissionBean() {
        return sPermissionBean;
    }

    /**
     * Maps the image, OBB and visitor type codes to short labels; any other code yields unknown.
     */
    public static String type2Str(int type){
        switch (type){
            case PermissionManager.ASK_PERMISSION_TYPE_IMG:
                return "img";
            case PermissionManager.ASK_PERMISSION_TYPE_OBB:
                return "obb";
            case PermissionManager.ASK_PERMISSION_TYPE_VISITOR:
                return "visitor";

        }

        return "unknown";

    }

    public static boolean isForce(Context context){
        return false;
    }

    /**
     * Every type except OBB gets a cancel button.
     */
    public static boolean isWithCancelButton(int requestType) {
        // 2：obb权限请求，不带取消按钮
        if(requestType == PermissionManager.ASK_PERMISSION_TYPE_OBB) {
            return false;
        }
        return true;
    }

    public static boolean isWithTwoWindow(Context context){
        return false;
    }

    /**
     * Uses reflection to reach AlertDialog's private mAlert controller and its mMessageView and
     * mTitleView fields, then lets both views wrap onto several lines. Any failure, such as a
     * different dialog class or missing fields, is printed and leaves the dialog unchanged.
     */
    public static void enableMultiLineText(Context context,Dialog dialog){
        try {
            Field alertControllerField = AlertDialog.class.getDeclaredField("mAlert");
            alertControllerField.setAccessible(true);
            Object alertController = alertControllerField.get(dialog);

            Class AlertControllerClass = alertController.getClass();
            Field mMessageField = AlertControllerClass.getDeclaredField("mMessageView");
            mMessageField.setAccessible(true);
            TextView mMessageTV = (TextView) mMessageField.get(alertController);
            mMessageTV.setSingleLine(false);

            Field mTitleField = AlertControllerClass.getDeclaredField("mTitleView");
            mTitleField.setAccessible(true);
            TextView mTitleTV = (TextView) mTitleField.get(alertController);
            mTitleTV.setSingleLine(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
