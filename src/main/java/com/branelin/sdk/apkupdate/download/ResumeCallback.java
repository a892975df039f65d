/*
 * Declares the events a download reports, with state constants for onStatusChanged.
 */
package com.branelin.sdk.apkupdate.download;

/**
 *
 * 供下载文件过程中的回调接口
 * <p>
 * 状态
 STATE_STARTED
 STATE_RUNNING
 STATE_PAUSED
 STATE_RESUMED
 STATE_STOPPED
 STATE_FINISHED
 STATE_UNKNOWN
 * <p>
 *
 *onMessage     表示一般信息
 *onErrorCode   表示抛出错误码
 */
public interface ResumeCallback {
    /**
     * DownLoadWorker passes 0 when the file is complete and -1 on failure.
     */
    int STATE_STARTED  = 0;
    int STATE_RUNNING = 1;
    int STATE_PAUSED   = 3;
    int STATE_RESUMED  = 4;
    int STATE_STOPPED  = 5;
    int STATE_FINISHED = 6;
    int STATE_UNKNOWN = -1;

    //下载过程中状态的变化
    void onStatusChanged(int state);

    //一般的下载信息，此信息用户可以在运行时打印出来观察下载过程
    void onMessage(String msg);

    //下载过程中进度变化的消息
    void onProgress(int totalBytes, int currentBytes);

    //下载结束（失败或取消）时触发
    void onFinished();

    //抛出的错误码
    void onErrorCode(int errorCode);
}
