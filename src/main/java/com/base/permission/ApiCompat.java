package com.base.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;

public class ApiCompat {

    public static Uri fixUri(Intent intent, File file,Context context){
        Uri result = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                result = FileProvider.getUriForFile(context,context.getPackageName() + ".fileProvider",file);
            } catch (Exception e) {
                try {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    builder.detectFileUriExposure();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    // Looked up by name at runtime; any failure is only printed.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        //如果出现异常，权限/路径拿不到，使用fromFile兼容
        if(result == null){
            result = Uri.fromFile(file);
        }
        return result;
    }

}
