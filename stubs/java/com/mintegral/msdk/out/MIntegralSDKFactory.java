/*
 * Stand-in for the Mintegral SDK factory, com.mintegral.msdk.out.MIntegralSDKFactory: one SDK
 * object per process.
 */
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {
    private static final MIntegralSDK SDK = new MIntegralSDK();

    public static MIntegralSDK getMIntegralSDK() {
        return SDK;
    }
}
