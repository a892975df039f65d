/*
 * Login request for this platform; it only inherits createAccount.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class LoginWithGooglePlayGameRequest extends BranelinSDKLoginRequest implements IPublic {
}
