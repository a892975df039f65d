package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Start info carrying the single-login flag; it is false unless set in the constructor.
 */
public class SingleLoginTypeStartInfo extends BaseTaskStartInfo {

    public boolean isSingleLogin() {
        return singleLogin;
    }

    boolean singleLogin=false;

    public SingleLoginTypeStartInfo(Context context, boolean singleLogin) {
        super(context);
        this.singleLogin=singleLogin;
    }
}
