/*
 * Empty implementation of OnAliPayResultListener, so callers can override only the callbacks they
 * need.
 */
package com.branelin.sdk.purchase.ali;

import com.branelin.core.info.BranelinSDKError;

public class AliPayResultAdapter implements AliPayManager.OnAliPayResultListener {
    @Override
    public void onValidateSuccess() {}

    @Override
    public void onError(BranelinSDKError e) {}

    @Override
    public void onValidateFailed() {}

    @Override
    public void onPayFailed() {}
}
