/*
 * Decides where photos taken for the page are stored and names them. The cache root is the app's
 * external cache directory when external storage is mounted and that directory is available,
 * otherwise files/Cache/ in internal storage; images go in an Image folder below it.
 * createImageFile creates that folder if needed and returns a timestamped jpg path without
 * creating the file, which the camera app then writes.
 */
package com.branelin.sdk.customer;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件管理类
 */
public class FileManager{

    public static final String CACHE_DIR_NAME = "Cache";
    public static final String IMAGE_DIR_NAME = "Image";

    /**
     * Both paths begin and end with a separator so they can be appended to a root directly.
     */
    public static final String CACHE_DIR_PATH = File.separator + CACHE_DIR_NAME + File.separator;
    public static final String IMAGE_DIR_PATH = File.separator + IMAGE_DIR_NAME + File.separator;


    /**
     * 获取缓存根路径：外部缓存目录，或 files/Cache/
     */
    public static String getCacheDirPath(Context context) {
        // getExternalCacheDir can still return null while mounted; internal storage is used then.
        if (isExternalStorageMounted() && context.getExternalCacheDir() != null) { // 优先选择外存储卡
            return context.getExternalCacheDir().getAbsolutePath();
        } else { // 外存储卡不存在，选择内存
            return context.getFilesDir().getAbsolutePath() + CACHE_DIR_PATH;
        }
    }

    /**
     * 判断是否存在外部存储卡
     *
     * @return true 存在(可读写)
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * E.g. an internal root gives ".../files/Cache//Image/"; the doubled separator is normalised
     * when a File is built from the path.
     */
    public static String getImageDirPath(Context context) {
        return getCacheDirPath(context) + IMAGE_DIR_PATH;
    }

    public static File createImageFile(Context context) {
        File fileDir = new File(getImageDirPath(context));
        if (!fileDir.exists()) {// 目录不存在则创建新目录
            fileDir.mkdirs();
        }
        // Names have one-second resolution, so two captures within the same second get the same
        // file name.
        String fileNameSuffix = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File imageFile = new File(fileDir.getAbsolutePath() + File.separator + "IMG_" + fileNameSuffix + ".jpg");
        return imageFile;
    }

}
