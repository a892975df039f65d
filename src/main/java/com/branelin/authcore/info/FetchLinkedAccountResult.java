/*
 * Holds the linked account returned by a fetch; the constructor stores it as given and
 * getLinkedAccount returns that same object, which may be null.
 */
package com.branelin.authcore.info;

import com.base.IPublic;
import com.branelin.authcore.BranelinSDKLinkedAccount;

public class FetchLinkedAccountResult implements IPublic{
    BranelinSDKLinkedAccount linkedAccount;

    public FetchLinkedAccountResult(BranelinSDKLinkedAccount linkedAccount) {
        this.linkedAccount = linkedAccount;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }
}
