/*
 * Result type for an account-link call; it has no fields.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class LinkResult implements IPublic {

}
