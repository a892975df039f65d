/*
 * Empty implementation of both result callbacks, so a subclass can override only the one it needs.
 */
package com.branelin.sdk.purchase.google;

import com.branelin.core.info.BranelinSDKError;

public class GooglePayResultAdapter implements GooglePayManager.OnGooglePayResultListener {
    @Override
    public void onGooglePayResult(int resultCode) {

    }

    @Override
    public void onGooglePayError(int resultCode, BranelinSDKError error) {

    }
}
