package com.branelin.sdk.apkupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.base.util.LogUtil;
import com.base.util.PackageUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.apkupdate.download.DownLoadWorker;
import com.branelin.sdk.apkupdate.download.DownloadInfo;
import com.branelin.sdk.apkupdate.download.ResumeCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * APK更新检查
 * <p>
 * The online params data may hold "apk_update": {"version_code": newest versionCode, "force": true
 * when the update is required, "notice_url": the notice page, "apk_url": the APK}. A newer version
 * shows ApkUpdateUIHelper; confirm downloads the APK through DownLoadWorker and opens the installer.
 * A forced update blocks the check (no cancel button); an offered one, or none, lets it pass.
 */
public class ApkUpdateManager {
    static final String KEY_APK_UPDATE = "apk_update";
    static final String KEY_VERSION_CODE = "version_code";
    static final String KEY_FORCE = "force";
    static final String KEY_NOTICE_URL = "notice_url";
    static final String KEY_APK_URL = "apk_url";

    private ApkUpdateUIHelper uiHelper;
    private boolean downloading = false;

    public interface CheckCallback {
        void onCheckBlocked();

        void onCheckPassed();
    }

    public static ApkUpdateManager newInstance() {
        return new ApkUpdateManager();
    }

    /**
     * Unreadable update information is logged (10027) and does not stop the check.
     */
    public void checkUpdate(final Context context, String onlineParamsData, CheckCallback callback) {
        JSONObject update;
        try {
            update = new JSONObject(onlineParamsData).optJSONObject(KEY_APK_UPDATE);
        } catch (Exception e) {
            logParseError(e);
            callback.onCheckPassed();
            return;
        }
        if (update == null || update.optInt(KEY_VERSION_CODE) <= getVersionCode(context)) {
            callback.onCheckPassed();
            return;
        }
        final String apkUrl = update.optString(KEY_APK_URL);
        final String noticeUrl = update.optString(KEY_NOTICE_URL);
        final boolean force = update.optBoolean(KEY_FORCE);
        final int versionCode = update.optInt(KEY_VERSION_CODE);
        if (StringUtil.isBlank(apkUrl)) {
            logParseError(new Exception("apk_url is blank"));
            callback.onCheckPassed();
            return;
        }
        LogUtil.d("ApkUpdateManager---update to " + update.optInt(KEY_VERSION_CODE) + " force:" + force);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showUpdate(context, force, noticeUrl, apkUrl, versionCode);
            }
        });
        if (force) {
            callback.onCheckBlocked();
        } else {
            callback.onCheckPassed();
        }
    }

    private void showUpdate(final Context context, final boolean force, String noticeUrl, final String apkUrl, final int versionCode) {
        uiHelper = ApkUpdateUIHelper.show(context, !force, noticeUrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranelinSDKEvents.logCustomEvent("SDK_ApkUpdateConfirm", null);
                download(context, force, apkUrl, versionCode);
            }
        }, force ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranelinSDKEvents.logCustomEvent("SDK_ApkUpdateCancel", null);
            }
        });
    }

    private void download(final Context context, final boolean force, String apkUrl, int versionCode) {
        if (downloading) {
            return;
        }
        downloading = true;
        uiHelper.ensureProgressView(context);
        uiHelper.showProgress();
        // DownLoadWorker takes a finished file of the same name as this download, so the name
        // carries the version: a later version published at the same url is downloaded again
        final DownloadInfo info = new DownloadInfo(apkUrl, context.getPackageName() + "-" + versionCode + ".apk", Environment.DIRECTORY_DOWNLOADS, null);
        info.setCallback(new ResumeCallback() {
            @Override
            public void onStatusChanged(int state) {
                downloading = false;
                // DownLoadWorker reports 0 once the APK is downloaded, -1 when the download failed
                if (state == 0) {
                    uiHelper.updateProgress(100, "100%");
                    installApk(context, new File(info.getFullPath()));
                    if (!force) {
                        uiHelper.dismiss();
                    }
                } else {
                    // failed: the confirm button may start the download again
                    uiHelper.hideProgress();
                }
            }

            @Override
            public void onMessage(String msg) {
                LogUtil.d("ApkUpdateManager---" + msg);
            }

            @Override
            public void onProgress(int totalBytes, int currentBytes) {
                int percent = totalBytes > 0 ? (int) (currentBytes * 100L / totalBytes) : 0;
                uiHelper.updateProgress(percent, percent + "%");
            }

            @Override
            public void onFinished() {
                LogUtil.d("ApkUpdateManager---download finished");
            }

            @Override
            public void onErrorCode(int errorCode) {
                LogUtil.e("ApkUpdateManager---download error " + errorCode);
            }
        });
        new DownLoadWorker(info, context).start();
    }

    private static void installApk(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(apk);
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".CustomerProvider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("ApkUpdateManager---install error " + e);
        }
    }

    private static int getVersionCode(Context context) {
        PackageInfo packageInfo = PackageUtil.getPackageInfo(context, context.getPackageName());
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private static void logParseError(Exception e) {
        LogUtil.e("ApkUpdateManager---update info parse error " + e);
        BranelinSDKEvents.logSDKError("ApkUpdateInfoParseError", null,
                BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeApkUpdateInfoParseError)
                        .setClientMessage("apkUpdateInfoParseError")
                        .setException(e)
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                        .build(), new BranelinSDKModuleInfo("sdk", "apkupdate"));
    }
}
