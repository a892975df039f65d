/*
 * Singleton facade that turns game and activity lifecycle calls into SDK tasks started through
 * BaseTask.runTask, and also forwards start, resume, pause, stop and destroy straight to
 * BraneLinSDK. The init, exit and role-report calls attach finish listeners that log the outcome
 * and, for init and exit, pass it on to an optional BranelinSDKCallback. The lifecycle tasks run
 * with no listener. appInit and SDKInit each start their own task, and nothing here makes one wait
 * for the other. The mutable state is the role-report failure counter on the singleton and the
 * static chat-group URL.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.commond.Info.AppinitFinishMessage;
import com.branelin.sdk.commond.Info.AppinitInfo;
import com.branelin.sdk.commond.Info.ExitGameFinishMessage;
import com.branelin.sdk.commond.Info.RoleLoadFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.commond.task.CmdActivityOnConfigurationChange;
import com.branelin.sdk.commond.task.CmdActivityOnPause;
import com.branelin.sdk.commond.task.CmdActivityOnResume;
import com.branelin.sdk.commond.task.CmdActivityResult;
import com.branelin.sdk.commond.task.CmdAppinit;
import com.branelin.sdk.commond.task.CmdExitGame;
import com.branelin.sdk.commond.task.CmdReportRoleInfo;
import com.branelin.sdk.commond.task.CmdSdkinit;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.rating.RatingActivity;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

public class BranelinSDKCore implements IPublic {

    /**
     * Counts failed role reports across all onRoleLoaded calls; it is only ever incremented, so it
     * limits retries for the whole life of the singleton.
     */
    private int roleReportFailures;

    /**
     * Group-join link read by openJoinChatGroup; nothing in this class assigns it, so it stays
     * null until other code sets it.
     */
    public static String addChatGroupUrl;

    private BranelinSDKCore() {
    }

    /**
     * Holder idiom: the JVM initialises InstanceHolder once, on the first call here, and that
     * creates the single instance.
     */
    public static BranelinSDKCore getInstance() {
        return InstanceHolder.instance;
    }


    public void appInit(Context context) {
        // Runs CmdAppinit with the tag "CmdAppinit0"; the outcome is only logged, so callers are
        // never told of a failure.
        BaseTask.runTask(CmdAppinit.class, new AppinitInfo(context, "CmdAppinit0"), new BaseTask.FinishListner<AppinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<AppinitFinishMessage> result) {
                if (result.hasError()) {
                    LogUtil.e("testLog appinit error:" + result.getError().getClientMessage());
                } else {
                    LogUtil.e("testLog appinit finish:" + result.getValue().getMessage());
                }
            }
        });
    }

    public void SDKInit(Context context, BranelinSDKConfiguration branelinSDKConfig, final BranelinSDKCallback<BranelinSDKInitResult> callback) {
        // Calls toMapContent on branelinSDKConfig directly, so a null configuration throws before
        // any task starts. On success the callback gets an empty BranelinSDKInitResult, and on
        // error it gets the task's BranelinSDKError; with a null callback the outcome is only
        // logged.
        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(context, branelinSDKConfig.toMapContent()), new BaseTask.FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<SdkinitFinishMessage> result) {
                if (result.hasError()) {
                    LogUtil.e("testLog sdkinit error:" + result.getError());
                    if (callback != null) {
                        callback.failure(result.getError());
                    }
                } else {
                    LogUtil.e("testLog sdkinit finish:" + result.getValue().getMessage());
                    if (callback != null) {
                        callback.success(new BranelinSDKInitResult());
                    }
                }
            }
        });
    }

    public void setGameUserID(Context context, String gameUserID) {
        // Stores the game user ID as the role ID in GameConfigManager; this method does no
        // validation of it.
        GameConfigManager.getInstance().setRoleId(context, gameUserID);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d("onActivityCreate:" + activity);
    }

    public void onActivityStart(Activity activity) {
        LogUtil.d("onActivityStart:" + activity);
        BraneLinSDK.onStart(activity);
    }

    public void onActivityResume(Activity activity) {
        LogUtil.d("onActivityResume:" + activity);
        BraneLinSDK.onResume(activity);
        // BraneLinSDK is notified before the resume task runs.
        BaseTask.runTask(CmdActivityOnResume.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityPause(Activity activity) {
        LogUtil.d("onActivityPause:" + activity);
        BraneLinSDK.onPause(activity);
        // Same order as resume: BraneLinSDK is told first, then CmdActivityOnPause runs with no
        // listener.
        BaseTask.runTask(CmdActivityOnPause.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityStop(Activity activity) {
        LogUtil.d("onActivityStop:" + activity);
        BraneLinSDK.onStop(activity);
    }

    public void onActivityDestroy(Activity activity) {
        LogUtil.d("onActivityDestroy:" + activity);
        BraneLinSDK.onDestroy(activity);
        // Removes the AppsFlyer conversion listener on every activity destroy, after
        // BraneLinSDK.onDestroy has run.
        AppsFlyerLib.getInstance().unregisterConversionListener();
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.d("onConfigurationChanged:" + activity);
        // Pairs the activity with the new Configuration so CmdActivityOnConfigurationChange gets
        // both; no result is awaited.
        BaseTask.runTask(CmdActivityOnConfigurationChange.class, new ActivityConfigurationChangeStartInfo(activity, newConfig), null);
    }

    public void onRoleLoaded(final BranelinSDKRoleInfo roleInfo) {
        // roleInfo is itself the start info, since BranelinSDKRoleInfo extends BaseTaskStartInfo,
        // and the same object is sent again on each retry.
        BaseTask.runTask(CmdReportRoleInfo.class, roleInfo, new BaseTask.FinishListner<RoleLoadFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RoleLoadFinishMessage> result) {
                if (result.hasError()) {
                    LogUtil.e("testLog onRoleLoaded error:" + result.getError());
                    // Trace: the first failure makes the count 1 and the second makes it 2, and
                    // each of those schedules another attempt; the third makes it 3 and stops. So
                    // one role gets at most three attempts, and failures left over from earlier
                    // roles use up the same allowance.
                    roleReportFailures++;
                    // retry up to three times, three seconds apart
                    if (roleReportFailures < 3) {
                        // Posting to the main looper delays the retry by 3000 ms without blocking
                        // the finish listener; the new attempt then starts on the main thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRoleLoaded(roleInfo);
                            }
                        }, 3000);
                    }
                } else {
                    LogUtil.e("testLog onRoleLoaded finish:" + result.getValue().getMessage());
                }
            }
        });
    }

    public void exitGame(Context context, final BranelinSDKCallback<String> callback) {
        // Same relay pattern as SDKInit, except that success passes the fixed string "success"
        // rather than anything taken from the task's result.
        BaseTask.runTask(CmdExitGame.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<ExitGameFinishMessage>() {
            @Override
            public void onFinish(TaskResult<ExitGameFinishMessage> result) {
                if (result.hasError()) {
                    LogUtil.e("testLog exitGame error:" + result.getError());
                    if (callback != null) {
                        callback.failure(result.getError());
                    }
                } else {
                    LogUtil.e("testLog exitGame finish:" + result.getValue().getMessage());
                    if (callback != null) {
                        callback.success("success");
                    }
                }
            }
        });
    }

    public boolean openJoinChatGroup(Context context) {
        // A null or blank URL returns false without trying; otherwise it opens the URL with
        // ACTION_VIEW, and any exception from startActivity, such as having no app to handle the
        // link, also returns false.
        if (!StringUtil.isBlank(BranelinSDKCore.addChatGroupUrl)) {
            Uri uri = Uri.parse(BranelinSDKCore.addChatGroupUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean openRatingView(Context context) {
        // Returns whatever RatingActivity.showIfSuitable reports, unchanged.
        return RatingActivity.showIfSuitable(context);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult:" + activity + "--resultCode:" + resultCode + "---resultCode:" + resultCode);
        // Packs the request code, result code and data into ActivityResultInfo for
        // CmdActivityResult; no result is awaited.
        ActivityResultInfo info = new ActivityResultInfo(activity);
        info.setRequestCode(requestCode);
        info.setResultCode(resultCode);
        info.setData(data);
        BaseTask.runTask(CmdActivityResult.class, info, null);
    }

    public void onActivityBackPressed(Activity activity) {
        LogUtil.d("onActivityBackPressed:" + activity);
    }

    /**
     * Reads the static CmdAppinit.Puid at call time, whether or not the appInit task has finished.
     */
    public static String getPuid() {
        return CmdAppinit.Puid;
    }

    private static class InstanceHolder {
        static BranelinSDKCore instance = new BranelinSDKCore();
    }
}
