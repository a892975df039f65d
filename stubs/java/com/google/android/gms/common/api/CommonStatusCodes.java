/*
 * Stand-in for Google Play services' CommonStatusCodes (Play services AARs can't be had here).
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int CANCELED = 16;
}
