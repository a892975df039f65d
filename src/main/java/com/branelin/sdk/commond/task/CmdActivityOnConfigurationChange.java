/*
 * Task that receives an activity's configuration change as its start info; its onStart body is
 * empty.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.branelin.sdk.task.BaseTask;

public class CmdActivityOnConfigurationChange extends BaseTask<ActivityConfigurationChangeStartInfo, Object> {


    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onStart(ActivityConfigurationChangeStartInfo activityConfigurationChangeStartInfo, CallbackHelper helper) {
    }

}
