/*
 * Hosts a WeChatNativePayment on a loading-view screen and forwards its own lifecycle events to
 * it. start keeps the result listener in a static field and passes the mode flag and pay info
 * through the Intent. onCreate rebuilds the payment action from these values, and onUiEvent
 * finishes the screen.
 */
package com.branelin.sdk.purchase.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WeChatPayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {
    private static final String isFromInitKey = "isFromInit";
    private PaymentAction paymentAction;
    /**
     * The listener is static because it cannot travel in an Intent, so each start call replaces
     * the listener of any earlier call.
     */
    private static WeChatPayManager.OnWeChatPayResultListener resultListener;

    public static void start(Context context, BranelinPayInfo info, boolean isFromInit,
                             WeChatPayManager.OnWeChatPayResultListener listener) {
        WeChatPayActivity.resultListener = listener;
        Intent intent = new Intent(context, WeChatPayActivity.class);
        intent.putExtra(isFromInitKey, isFromInit);
        // BranelinPayInfo is sent as a Parcelable extra and read back in onCreate.
        intent.putExtra(BranelinPayInfo.KEY_PAY_INFO, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra is read as false, which selects payment mode.
            boolean isFromInit = intent.getBooleanExtra(isFromInitKey, false);
            BranelinPayInfo info = intent.getParcelableExtra(BranelinPayInfo.KEY_PAY_INFO);
            paymentAction = new WeChatNativePayment(info, this, isFromInit,resultListener);
            paymentAction.onActivityCreate(this, savedInstanceState);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }


    @Override
    protected void onResume() {
        super.onResume();
        paymentAction.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paymentAction.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed on without calling super, and the payment action's handler does
        // nothing with it.
        paymentAction.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentAction.onActivityDestroy(this);
    }

    @Override
    public void onUiEvent() {
        finish();
    }
}
