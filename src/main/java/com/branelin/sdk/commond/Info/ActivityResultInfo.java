/*
 * Bundles the result of an activity (request code, result code and data intent) with a context so
 * a task can receive it. The setters return this so the three values can be chained after
 * construction; unset codes stay 0 and the data stays null.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;
import android.content.Intent;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class ActivityResultInfo extends BaseTaskStartInfo{


    public ActivityResultInfo(Context context) {
        super(context);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ActivityResultInfo setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ActivityResultInfo setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    /**
     * Null when no data intent was set or the result carried none.
     */
    public Intent getData() {
        return data;
    }

    public ActivityResultInfo setData(Intent data) {
        this.data = data;
        return this;
    }

    int requestCode;

    int resultCode;

    Intent data;
}
