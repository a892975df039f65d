/*
 * Implements every result method as a no-op, so callers can override only the outcomes they need.
 */
package com.branelin.sdk.purchase.wechat;

import com.branelin.core.info.BranelinSDKError;

public class WeChatPayResultAdapter implements WeChatPayManager.OnWeChatPayResultListener {

    @Override
    public void onValidateSuccess() {

    }

    @Override
    public void onPayLaunchError(BranelinSDKError error) {

    }

    @Override
    public void onPayFailure() {

    }

    @Override
    public void onFetchParamsError(BranelinSDKError error) {

    }

    @Override
    public void onValidateFailure() {

    }
}
