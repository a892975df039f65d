package com.branelin.sdk.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;

public class ApiCompat {
    /**
     * Returns a URI for handing the file to another app through the intent. From API 24 it uses
     * the FileProvider whose authority is the package name plus ".fileProvider", so the manifest
     * must declare that exact authority.
     */
    public static Uri toContentUri(Intent intent, File file, Context context) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            } catch (Exception e) {
                // No usable FileProvider: relax StrictMode so a plain file:// URI can be handed out
                try {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    builder.detectFileUriExposure();
                } catch (Exception policyError) {
                    policyError.printStackTrace();
                }

                try {
                    Method disableDeath = StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]);
                    disableDeath.invoke(null, new Object[0]);
                } catch (Exception reflectError) {
                    reflectError.printStackTrace();
                }

                return Uri.fromFile(file);
            }
        } else {
            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }
}
