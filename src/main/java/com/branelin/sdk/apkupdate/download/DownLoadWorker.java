/*
 * Downloads one file through the system DownloadManager and turns its progress and result into
 * ResumeCallback events. start skips the download when the target file exists and its preference
 * entry holds -1. Otherwise it deletes the leftover file and, on the main thread, enqueues a
 * request and registers a completion receiver and a content observer, both of which feed
 * queryProgress into ProgressHandler. Success stores -1 under the file name. Success, failure and
 * cancel all unregister the listeners and set finished, which silences later events.
 */
package com.branelin.sdk.apkupdate.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;

import java.io.File;

/**
 * 下载任务
 */
public class DownLoadWorker {
    /**
     * DownloadManager id of the current request; it is also saved in preferences under the file
     * name until success replaces it with -1.
     */
    private long downloadId = 0;
    private ProgressHandler progressHandler;
    private ProgressObserver progressObserver;
    private DownloadCompleteReceiver completeReceiver;
    private DownloadManagerPro downloadManagerPro;
    Context appContext;
    private DownloadManager downloadManager;
    DownloadInfo info;
    String downloadUrl;
    /**
     * info.getCallback() returns DownloadInfo's own bus, so events pass through this bus and then
     * that one, each hop posted to a Handler, before reaching the user's callback.
     */
    ResumeCallbackBus callbackBus;

    /**
     * Highest whole percent reported so far; onProgress fires only when the percent rises above
     * it, so repeated queries at the same percent send nothing.
     */
    int reportedPercent = 0;
    int bytesDone = 0;
    int bytesTotal = 0;
    int percent = 0;
    /**
     * Set once the download succeeds, fails or is cancelled; the receiver and the handler both
     * check it, so an outcome both of them see is reported only once.
     */
    volatile boolean finished = false;

    public DownLoadWorker(DownloadInfo info, Context context) {
        // The bus built here creates its Handler on the calling thread, which therefore needs a
        // Looper.
        this.callbackBus = new ResumeCallbackBus(info.getCallback());
        this.info = info;
        this.appContext = context.getApplicationContext();
    }

    public void start() {
        if (this.info == null) {
            return;
        }
        downloadUrl = this.info.getUrl();
        LogUtil.d("testLogpath" + info.getFullPath());

        File file = new File(this.info.getFullPath());
        if (file.exists()) {

            // -1 marks a file whose download already completed
            if (PreferencesUtil.getLong(this.appContext, this.info.getFileName()) == -1) {
                // Reports status 0 as for a fresh success and marks the worker finished without
                // enqueueing anything.
                callbackBus.onStatusChanged(0);
                finished = true;
                return;
            }
            // Any other existing file is treated as left over and deleted so the new request can
            // write under the same name.
            file.delete();
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The handler is created before enqueueDownload because ProgressObserver's
                // constructor hands it to ContentObserver, which delivers onChange on that
                // handler's thread.
                progressHandler = new ProgressHandler();
                downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManagerPro = new DownloadManagerPro(downloadManager);

                enqueueDownload();
            }
        });
    }

    private void restoreDownloadId() {
        this.downloadId = PreferencesUtil.getLong(this.appContext, this.info.getFileName());
        queryProgress();
    }

    public void queryProgress() {
        // The array goes out as arg1 bytes downloaded, arg2 total bytes and obj status, which is
        // how ProgressHandler reads it.
        int[] progress = this.downloadManagerPro.getBytesAndStatus(this.downloadId);
        this.progressHandler.sendMessage(progressHandler.obtainMessage(0,
                progress[0],
                progress[1],
                Integer.valueOf(progress[2])));
    }
    private void enqueueDownload() {
        this.callbackBus.onMessage("Download Manager ");
        DownloadManager.Request request = null;

        File file = this.info.getSaveDirectory();
        // Creates the public target directory when it is missing, since the request writes into
        // it.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        request = new DownloadManager.Request(Uri.parse(this.downloadUrl));
        request.setDestinationInExternalPublicDir(this.info.getSaveDir(), this.info.getFileName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The notification is hidden and the entry kept out of the Downloads UI, so progress
            // reaches the app only through the callbacks.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }

        request.setVisibleInDownloadsUi(false);
        // Listeners are registered only while not finished; the id is stored and progress queried
        // in either case.
        if (!this.finished) {
            this.downloadId = this.downloadManager.enqueue(request);
            this.progressObserver = new ProgressObserver();
            this.completeReceiver = new DownloadCompleteReceiver();
            this.appContext.registerReceiver(this.completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            this.appContext.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, this.progressObserver);
        }

        PreferencesUtil.putLong(this.appContext, this.info.getFileName(), this.downloadId);
        queryProgress();
    }

    public void cancel() {
        // Returns when start's main-thread step has not run yet, because there is no manager or
        // request to remove.
        if (downloadManager == null) {
            return;
        }

        // The query after removal reports the new status, then onFinished is sent and
        // unregisterListeners sets finished, which blocks any later handler event.
        downloadManager.remove(this.downloadId);
        queryProgress();
        callbackBus.onFinished();
        unregisterListeners();
    }

    private void unregisterListeners() {
        if (this.completeReceiver != null) {
            this.appContext.unregisterReceiver(this.completeReceiver);
            this.completeReceiver = null;
        }

        if(this.progressObserver != null){
            this.appContext.getContentResolver().unregisterContentObserver(this.progressObserver);
            this.progressObserver = null;
        }
        this.finished = true;
    }

    public static boolean isActiveStatus(int status) {
        // Pending, running and paused count as active, so their byte counts are reported as
        // progress.
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED
                || status == DownloadManager.STATUS_PENDING;
    }


    class DownloadCompleteReceiver extends BroadcastReceiver {
        DownloadCompleteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (finished) {
                return;
            } else {
                // DownloadManager broadcasts completion for every download, so only this worker's
                // id is handled.
                long received = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (received == downloadId) {
                    restoreDownloadId();
                    queryProgress();
                    // The broadcast also fires for failures, so success is checked explicitly;
                    // finished may already be set if the handler reported success first.
                    if (downloadManagerPro.getStatusById(downloadId) != DownloadManager.STATUS_SUCCESSFUL || finished) {
                        return;
                    }
                    callbackBus.onStatusChanged(0);
                    PreferencesUtil.putLong(context, info.getFileName(), -1);
                    unregisterListeners();
                }
            }
        }
    }

    class ProgressObserver extends ContentObserver {
        public ProgressObserver() {
            // Passing progressHandler makes onChange run on that handler's thread.
            super(progressHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            queryProgress();
        }
    }

    @SuppressLint("HandlerLeak")
    private class ProgressHandler extends Handler {
        ProgressHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (finished) {
                return;
            }
            if (msg.what == 0) {
                int downloadStatus = (Integer) msg.obj;
                if (DownLoadWorker.isActiveStatus(downloadStatus)) {
                    // A negative total means the size is not known yet, so no percent can be
                    // computed.
                    if (msg.arg2 < 0) {
                        return;
                    }

                    bytesDone = msg.arg1;
                    bytesTotal = msg.arg2;
                    // For example, 512 of 2048 bytes gives 25, which is reported only if it is
                    // above reportedPercent.
                    percent = (int) ((float) bytesDone / (float) bytesTotal * 100.0F);
                    if (percent > reportedPercent) {
                        reportedPercent = percent;
                        callbackBus.onProgress(bytesTotal, bytesDone);
                    }
                } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                    if (finished) {
                        return;
                    }
                    // Failure reports status -1 and onFinished, then stops listening.
                    callbackBus.onStatusChanged(-1);
                    callbackBus.onFinished();
                    unregisterListeners();
                } else {
                    if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        if (finished) {
                            return;
                        }
                        callbackBus.onStatusChanged(0);
                        PreferencesUtil.putLong(appContext, info.getFileName(), -1);
                        unregisterListeners();
                    } else {
                        // Any other status only sends a generic message.
                        callbackBus.onMessage("Download Manager ");
                    }
                }
            }
        }
    }
}
