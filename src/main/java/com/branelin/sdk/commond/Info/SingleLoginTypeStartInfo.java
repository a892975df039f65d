package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Start info carrying the create-account flag; it is false unless set in the constructor.
 */
public class SingleLoginTypeStartInfo extends BaseTaskStartInfo {

    public boolean isCreateAccount() {
        return createAccount;
    }

    boolean createAccount=false;

    public SingleLoginTypeStartInfo(Context context, boolean createAccount) {
        super(context);
        this.createAccount=createAccount;
    }
}
