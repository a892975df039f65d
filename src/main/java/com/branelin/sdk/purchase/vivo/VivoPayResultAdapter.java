/*
 * Implements every vivo result callback as a no-op, so a caller can subclass it and override only
 * the outcomes it cares about.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.core.info.BranelinSDKError;

/**
 * vivo支付结果回调适配器
 */

public class VivoPayResultAdapter implements VivoPayManager.OnVivoPayResultListener{

    @Override
    public void onError(BranelinSDKError error) {

    }

    @Override
    public void onValidateSuccess() {

    }

    @Override
    public void onValidateFailure() {

    }

    @Override
    public void onPayFailure() {

    }
}
