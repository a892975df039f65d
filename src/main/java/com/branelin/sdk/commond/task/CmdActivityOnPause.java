/*
 * Task run when the host activity pauses; it forwards the pause to JMData.onPause and does not
 * call the helper.
 */
package com.branelin.sdk.commond.task;

import com.base.log.JMData;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdActivityOnPause extends BaseTask<BaseTaskStartInfo, Object> {

    @Override
    protected void onStart(BaseTaskStartInfo o, CallbackHelper helper) {
        JMData.onPause();
    }

    @Override
    public String getTaskName() {
        return null;
    }

}
