/*
 * Start info for app initialisation: a context plus a free-form init parameter string, both set
 * once in the constructor.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class AppinitInfo extends BaseTaskStartInfo {

    public AppinitInfo(Context context,String initParam) {
        super(context);
        this.initParam = initParam;
    }

    public String getInitParam() {
        return initParam;
    }


    String initParam="";
}
