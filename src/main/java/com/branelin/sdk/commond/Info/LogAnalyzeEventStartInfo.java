/*
 * Start info for logging an analytics event: an event name and its string parameters, both fixed
 * at construction.
 */
package com.branelin.sdk.commond.Info;

import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.Map;

public class LogAnalyzeEventStartInfo extends BaseTaskStartInfo {
    public Map<String, String> getEventParams() {
        return eventParams;
    }

    public String getEventName() {
        return eventName;
    }

    Map<String, String> eventParams=null;

    String eventName=null;


    public LogAnalyzeEventStartInfo(String eventName, Map<String, String> eventParams) {
        // This constructor has no context to offer, so null is passed to the base class.
        super(null);
        this.eventParams=eventParams;
        this.eventName=eventName;
    }


}
