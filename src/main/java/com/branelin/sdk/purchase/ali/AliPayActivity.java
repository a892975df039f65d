/*
 * Loading screen that hosts one AliNativePayment, in pay mode or init mode, and forwards its
 * lifecycle callbacks to it. start keeps the result listener in a static field, since it is not
 * placed in the Intent, and onCreate builds the payment from that listener plus the pay info and
 * mode read from the extras. The activity acts as the payment's UI action: onUiEvent clears the
 * static listener and finishes the screen.
 */
package com.branelin.sdk.purchase.ali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.EnvUtils;
import com.base.util.LogUtil;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * 支付宝支付中转页 Activity
 */

public class AliPayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {

    /**
     * Holds the listener between start and onCreate; each start call overwrites it, and onUiEvent
     * clears it.
     */
    private static AliPayManager.OnAliPayResultListener pendingResultListener;
    private static final String EXTRA_IS_FROM_INIT = "isFromInit";

    /**
     * payInfo travels in the Intent under BranelinPayInfo.KEY_PAY_INFO; isFromInit defaults to
     * false when the extra is absent.
     */
    public static void start(Context context, BranelinPayInfo payInfo,
                             boolean isFromInit, AliPayManager.OnAliPayResultListener listener) {
        pendingResultListener = listener;
        Intent intent = new Intent(context, AliPayActivity.class);
        intent.putExtra(EXTRA_IS_FROM_INIT, isFromInit);
        intent.putExtra(BranelinPayInfo.KEY_PAY_INFO, payInfo);
        context.startActivity(intent);
    }

    private PaymentAction paymentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs the Alipay SDK environment before the payment is set up.
        LogUtil.d("AliPay---Env = " + EnvUtils.geEnv());
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            boolean isFromInit = intent.getBooleanExtra(EXTRA_IS_FROM_INIT, false);
            BranelinPayInfo payInfo = intent.getParcelableExtra(BranelinPayInfo.KEY_PAY_INFO);

            // The payment is created only when an Intent is present, and it starts work at once in
            // onActivityCreate.
            paymentAction = new AliNativePayment(payInfo, this,
                    isFromInit, pendingResultListener);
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
        // The lifecycle callbacks below are forwarded to the payment object.
        paymentAction.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paymentAction.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentAction.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentAction.onActivityDestroy(this);
    }

    @Override
    public void onUiEvent() {
        pendingResultListener = null;
        finish();
    }
}
