/*
 * Base for SingleTask subclasses that must not start their own work until CmdSdkinit has finished.
 * onStart runs CmdSdkinit with the task's context and waits for its result. It then passes the
 * result through ThreadUtil.runInBackground and ThreadUtil.runOnMainThread, and finally calls one
 * of the two abstract hooks.
 */
package com.branelin.sdk.commond.task;

import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

/**
 * 需要确保sdk初始化的单例任务
 */
public abstract class SdkinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends
        SingleTask<StartInfo, FinishMessage> {

    /**
     * Final, so a subclass cannot skip the init step; its work starts in onSdkinitFinish instead.
     */
    @Override
    protected final void onStart(final StartInfo startInfo, final BaseTask<StartInfo, FinishMessage>.CallbackHelper callbackHelper) {
        // The init task gets a fresh SdkinitInfo built from this task's context, with null as its
        // second argument.
        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(startInfo.getContext(), null), new FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(final TaskResult<SdkinitFinishMessage> result) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.hasError()) {
                                    // The hook returns true when it has dealt with the init error
                                    // itself. On false, the task fails with the generic
                                    // SDKInitFailed error, and the original init error is not
                                    // attached.
                                    if (!onSdkinitError(startInfo, result.getError())) {
                                        callbackHelper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKInitFailed).setClientMessage("SdkinitError").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                                    }
                                } else {
                                    // Runs only after a successful init. The subclass must finish
                                    // the task through callbackHelper.
                                    onSdkinitFinish(startInfo, callbackHelper);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    protected abstract void onSdkinitFinish(StartInfo startInfo, BaseTask<StartInfo, FinishMessage>.CallbackHelper callbackHelper);

    /**
     * Return true to take over the failure; return false to let onStart fail the task.
     */
    protected abstract boolean onSdkinitError(StartInfo startInfo, BranelinSDKError error);

}
