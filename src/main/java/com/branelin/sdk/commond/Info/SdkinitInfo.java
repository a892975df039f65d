/*
 * Start info for SDK initialisation: a context and a map of named parameters, stored as given in
 * the constructor.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.Map;

public class SdkinitInfo extends BaseTaskStartInfo {
    public Map<String, Object> getParams() {
        return params;
    }

    Map<String, Object> params=null;

    public SdkinitInfo(Context context,Map<String, Object> params) {
        super(context);
        this.params=params;
    }


}
