/*
 * Task run when the activity resumes: it notifies JMData, then passes the start info's context to
 * ApkUpdateUIHelper.onActivityResume.
 */
package com.branelin.sdk.commond.task;

import com.base.log.JMData;
import com.branelin.sdk.apkupdate.ApkUpdateUIHelper;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdActivityOnResume extends BaseTask<BaseTaskStartInfo, Object> {

    @Override
    protected void onStart(BaseTaskStartInfo o, CallbackHelper helper) {
        JMData.onResume();
        // The context comes from the start info, so the caller must build it with the resumed
        // activity.
        ApkUpdateUIHelper.onActivityResume(o.getContext());
    }

    @Override
    public String getTaskName() {
        return null;
    }

}
