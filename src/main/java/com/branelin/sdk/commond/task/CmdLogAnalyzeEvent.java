/*
 * Forwards an analytics event, with its name and parameters taken from the start info, to
 * JMData.onEvent. The task does nothing else and never calls the callback helper.
 */
package com.branelin.sdk.commond.task;

import com.base.log.JMData;
import com.branelin.sdk.commond.Info.LogAnalyzeEventStartInfo;
import com.branelin.sdk.task.BaseTask;

public class CmdLogAnalyzeEvent extends BaseTask<LogAnalyzeEventStartInfo, Object> {
    @Override
    protected void onStart(LogAnalyzeEventStartInfo startinfo, CallbackHelper helper) {
        JMData.onEvent(startinfo.getEventName(),startinfo.getEventParams());
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
