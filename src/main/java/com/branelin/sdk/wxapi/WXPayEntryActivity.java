/*
 * Receives WeChat's payment response through the IWXAPI handler, maps its error code to one
 * WeChatPayManager callback call and then finishes, never setting any content of its own.
 */
package com.branelin.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns a payment's result to the activity <applicationId>.wxapi.WXPayEntryActivity; this
 * one hands it on to WeChatPayManager's callback and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeChatPayManager.APP_ID, false);
        // An intent WeChat does not recognize will never lead to onResp, so the activity closes at
        // once rather than staying open and empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the response now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d("WeChat pay result: " + resp.errCode + " " + resp.errStr);
        WeChatPayManager.WeChatPayCallback callback = WeChatPayManager.getInstance().weChatPayCallback;
        // Without a registered callback the result is only logged; every code other than success
        // or user cancel counts as failure and passes errStr on.
        if (callback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onWeChatPaySuccess();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onWeChatPayCancel();
            } else {
                callback.onWeChatPayFailure(resp.errStr);
            }
        }
        finish();
    }
}
