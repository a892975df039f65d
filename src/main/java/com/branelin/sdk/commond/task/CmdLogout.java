/*
 * Runs a logout step as a task that starts only once SDK initialization has finished, through its
 * base class. When that point is reached it writes a log line, and getTaskName returns the string
 * that identifies the task.
 */
package com.branelin.sdk.commond.task;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * 登出任务，依赖于初始化
 */

public class CmdLogout extends SdkinitDependentSingleTask<BaseTaskStartInfo, Object> {


    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startParam, BaseTask<BaseTaskStartInfo, Object>.CallbackHelper callback) {
        LogUtil.e("testLog CmdLogout start:");

    }


    @Override
    public String getTaskName() {
        return "CmdLogout";
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startParam, BranelinSDKError error) {
        return false;
    }

}
