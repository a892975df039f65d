/*
 * Runs one OPPO in-app purchase for the hosting activity. When the activity is created, it asks
 * the backend for OPPO payment parameters. It then combines them with the order's price and item
 * to build a PayInfo, and hands that to GameCenterSDK.doPay. Every outcome (a parameter fetch
 * error, a successful pay or a failed pay) goes to the result listener first and then to the UI
 * action's onPaymentFinish, which lets the host close itself. The remaining lifecycle hooks do
 * nothing.
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoNativePayment implements PaymentAction{

    /**
     * Order data from the caller. The sdk order id, payload, price, currency and region go to the
     * parameter request, and the item id and price go into the OPPO PayInfo.
     */
    private BranelinPayInfo payInfo;
    private PaymentAction.PaymentUIAction uiAction;
    private OppoPayManager.OnOppoPayResultListener resultListener;

    private Activity activity;

    OppoNativePayment(BranelinPayInfo payInfo, PaymentAction.PaymentUIAction uiAction,OppoPayManager.OnOppoPayResultListener resultListener) {
        this.payInfo = payInfo;
        this.uiAction = uiAction;
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Stored before the fetch starts, because startPay runs later from the fetch callback and
        // needs a non-null activity for doPay.
        this.activity = activity;
        onPaymentParamsFetch();
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPaymentParamsFetch() {

        // The "OPPO" channel name selects which parameters the backend returns. The success branch
        // casts the result to OppoPaymentParams, so for this channel the command has to build that
        // subclass or the cast throws ClassCastException.
        new CmdPurchaseGetPaymentParams("OPPO").getPaymentParams(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams payParamBean) {
                startPay((OppoPaymentParams) payParamBean);
            }

            @Override
            public void onError(BranelinSDKError error) {
                resultListener.onError(error);
                uiAction.onPaymentFinish();
            }
        },payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());

    }

    private void startPay(final OppoPaymentParams params) {
        // The price string is parsed with Integer.valueOf, so it has to hold a plain integer such
        // as "600". A value like "6.00" throws NumberFormatException before doPay is reached.
        PayInfo oppoPayInfo = new PayInfo(params.getPaymentId(), null, Integer.valueOf(this.payInfo.getPrice()));
        Log.e("LManager",this.payInfo.getItemId());
        oppoPayInfo.setProductName(BranelinSDKPaymentManager.getInstance().getItemDisplayName(this.payInfo.getItemId()));
        oppoPayInfo.setProductDesc("game item");
        oppoPayInfo.setCallbackUrl(params.getCallbackUrl());

        Log.e("LManager",params.toString());
        GameCenterSDK.getInstance().doPay(activity, oppoPayInfo, new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("LManager","oppo购买成功："+s);
                resultListener.onSuccess();
                uiAction.onPaymentFinish();
            }

            @Override
            public void onFailure(String s, int i) {
                Log.e("LManager","OPPO购买失败："+s+"  "+i);
                resultListener.onFailure();
                uiAction.onPaymentFinish();
            }
        });
    }

}
