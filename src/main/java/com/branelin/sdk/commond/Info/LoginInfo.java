/*
 * Login start info holding an activity and an optional account type. The type is given as a string
 * and converted through AccountType.fromValue when it is set. With the one-argument constructor
 * the type stays null until setAccountType is called, and setAccountType returns this for
 * chaining.
 */
package com.branelin.sdk.commond.Info;

import android.app.Activity;

import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class LoginInfo extends BaseTaskStartInfo {
    BaseAdditionAccount.AccountType accountType=null;

    public LoginInfo(Activity context) {
        super(context);
    }

    public LoginInfo(Activity context, String accountType) {
        super(context);
        setAccountType(accountType);
    }

    public BaseAdditionAccount.AccountType getAccountType() {
        return accountType;
    }

    public LoginInfo setAccountType(String accountType) {
        this.accountType = BaseAdditionAccount.AccountType.fromValue(accountType);
        return this;
    }
}
