/*
 * Holds the url, local file name, public directory, tag and callback for one download, and fills
 * in defaults: the file name falls back to the url's last path segment and the directory to the
 * public Downloads directory. Paths are resolved against the external public directory, and the
 * callback is always wrapped in a ResumeCallbackBus.
 */
package com.branelin.sdk.apkupdate.download;

import android.os.Environment;

import java.io.File;

/**
 *
 * DownloadInfo封装了下载任务的详细信息，包括url，fileName，saveDir
 * <p>
 * 所有的setter都保证，url不为空，fileName和saveDir不为空或者""
 * <p>
 * 默认tag为null
 * 默认callback为一个空的callback类，用的时候不需要进行null check
 */
public class DownloadInfo {
    private static final String DEFAULT_DIR = Environment.DIRECTORY_DOWNLOADS;
    private String url;//(必须) 下载链接
    private String fileName;//（可以为空）保存到本地的文件名字
    private String saveDir;//(可以为空)保存目录
    private String tag = null;//(可以为空)用户自定义的一个标签
    private ResumeCallbackBus callbackBus = new ResumeCallbackBus(null);//允许为空

    ////////////////////         setter & getter          /////////////////////

    private String fileNameFromUrl(String url) {
        // Takes everything after the last slash: a/b/app.apk gives app.apk, a url without a slash
        // comes back whole, and one ending in a slash gives an empty name.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    //// url//////
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // A null or empty url throws; a valid one also fills in a missing file name and directory.
        if (url == null || "".equals(url))
            throw new RuntimeException("url is not null!");

        this.url = url;
        this.fileName = (fileName == null || "".equals(fileName)) ? fileNameFromUrl(url) : fileName;
        this.saveDir = (saveDir == null || "".equals(saveDir)) ? DEFAULT_DIR : saveDir;
    }

    //// fileName/////
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        // Without a url yet the name stays empty; setUrl then takes it from the url.
        this.fileName = (fileName == null || "".equals(fileName)) ? (url == null ? null : fileNameFromUrl(url)) : fileName;
    }

    //// saveDir /////
    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = (saveDir == null || "".equals(saveDir)) ? DEFAULT_DIR : saveDir;
    }

    //// tag /////
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /////// callback //////////
    public ResumeCallback getCallback() {
        // Returns the wrapping bus, not the callback passed to setCallback.
        return this.callbackBus;
    }

    public void setCallback(ResumeCallback callback) {
        this.callbackBus = new ResumeCallbackBus(callback);
    }

    public File getSaveDirectory(){
        return Environment.getExternalStoragePublicDirectory(this.getSaveDir());
    }

    public String getFullPath(){
        // For example, saveDir Download and fileName app.apk give the public Download directory
        // path followed by /app.apk.
        return Environment.getExternalStoragePublicDirectory(this.getSaveDir()) + File.separator + this.getFileName();
    }
    ///////////////////     Construction     /////////////////////
    public DownloadInfo() {
        // Leaves url, fileName and saveDir null until setUrl is called, and keeps the default bus.
        this(null, null, null, null);
    }

    public DownloadInfo(String url, String fileName, String saveDir,
                        ResumeCallback callback) {
        if (callback != null)
            this.callbackBus = new ResumeCallbackBus(callback);
        // Without a url the file name and directory are left unset, even when they were passed in.
        if (url == null || "".equals(url))
            return;
        this.url = url;

        this.fileName = (fileName == null || "".equals(fileName)) ? fileNameFromUrl(url) : fileName;

        this.saveDir = (saveDir == null || "".equals(saveDir)) ? DEFAULT_DIR : saveDir;

    }

    @Override
    public String toString() {
        return url + "#" + fileName + "#" + saveDir;
    }

}
