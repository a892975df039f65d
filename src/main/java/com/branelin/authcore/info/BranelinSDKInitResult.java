/*
 * Empty result that SDKInit hands to the success callback once the init task finishes without
 * error.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class BranelinSDKInitResult implements IPublic {
}
