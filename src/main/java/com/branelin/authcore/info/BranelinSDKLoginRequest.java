/*
 * Base type for the login requests in this package, carrying one createAccount flag that starts as
 * false; the request types below extend it and add nothing.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class BranelinSDKLoginRequest implements IPublic {
    boolean createAccount = false;

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
    }

    public boolean isCreateAccount() {
        return createAccount;
    }
}
