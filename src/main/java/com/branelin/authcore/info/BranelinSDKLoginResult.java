/*
 * Wraps the access token produced by a login; the constructor stores the token as given, with no
 * null check, and getAccessToken returns that same object.
 */
package com.branelin.authcore.info;

import com.base.IPublic;
import com.branelin.authcore.BranelinSDKAccessToken;

public class BranelinSDKLoginResult implements IPublic {

    BranelinSDKAccessToken accessToken = null;

    public BranelinSDKLoginResult(BranelinSDKAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public BranelinSDKAccessToken getAccessToken() {
        return accessToken;
    }
}
