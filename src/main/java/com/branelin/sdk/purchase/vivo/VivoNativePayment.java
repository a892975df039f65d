/*
 * Runs a vivo purchase and keeps retrying backend validation of any paid order until it succeeds.
 * A receipt that failed validation is kept in shared preferences as "orderNumber paymentId" and is
 * retried the next time this class is created. When launched from init, it only retries that
 * stored receipt and then finishes. When launched for a purchase, it retries any stored receipt
 * and at the same time fetches vivo payment parameters, builds a VivoPayInfo and calls
 * VivoUnionSDK.pay. A successful pay is validated using the order number vivo returns, and every
 * path ends in the UI action's onPaymentFinish.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateVivoPayReceipt;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoNativePayment implements PaymentAction{

    private BranelinPayInfo payInfo;
    private PaymentAction.PaymentUIAction uiAction;
    private VivoPayManager.OnVivoPayResultListener resultListener;

    /**
     * True when launched through VivoPayManager.startInit. In that case payInfo is null and no
     * purchase is attempted, only the stored receipt check.
     */
    private boolean isFromInit;

    private Activity activity;

    /**
     * Preferences key for the pending receipt. It is written on a validation error and removed on
     * validation success, so at most one pending receipt is kept and a newer failure overwrites an
     * older one.
     */
    public static final String VALIDATE_KEY_NAME = "vivo_pay_validate_key";

    public VivoNativePayment(BranelinPayInfo payInfo, PaymentAction.PaymentUIAction uiAction, boolean isFromInit,VivoPayManager.OnVivoPayResultListener resultListener) {

        this.payInfo = payInfo;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        String key = PreferencesUtil.getString(activity,VALIDATE_KEY_NAME);
        if (isFromInit) {
            if (!StringUtil.isBlank(key)) {
                // The stored value is split on the single space validateReceipt writes, so "ORD1
                // PAY9" gives order number "ORD1" and payment id "PAY9". The value has to contain
                // that space, or keys[1] is out of bounds.
                String[] keys = key.split(" ");
                LogUtil.d("初始化，校验先前的VIVO票据——order_number:"+keys[0]+" paymentId:"+keys[1]);
                validateReceipt(keys[0],keys[1]);
            } else {
                // With no pending receipt in the init case there is nothing to check, so the
                // screen is closed at once.
                uiAction.onPaymentFinish();
            }
        } else {
            if (!StringUtil.isBlank(key)) {
                String[] keys = key.split(" ");
                LogUtil.d("支付中，校验先前的VIVO票据——order_number:"+keys[0]+" paymentId:"+keys[1]);
                validateReceipt(keys[0],keys[1]);
            }
            // The parameter fetch is not chained after the retry. Both requests run at the same
            // time and finish independently.
            onPaymentParamsFetch();
        }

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

        // The success branch casts to VivoPaymentParams, so the command has to build that subclass
        // for the "VIVO" channel.
        new CmdPurchaseGetPaymentParams("VIVO").getPaymentParams(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams payParamBean) {
                startPay((VivoPaymentParams) payParamBean);
            }

            @Override
            public void onError(BranelinSDKError error) {
                resultListener.onError(error);
                uiAction.onPaymentFinish();
            }
        },payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());

    }

    private void startPay(final VivoPaymentParams params) {
        VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        // The uid comes from the static VivoPayManager.openId, which stays an empty string until
        // something assigns it. The signature is the backend's accessKey, and the transaction
        // number is the backend's orderNumber.
        builder.setProductName(BranelinSDKPaymentManager.getInstance().getItemDisplayName(payInfo.getItemId()))
                .setProductDes(params.getProductDes())
                .setProductPrice(payInfo.getPrice())
                .setVivoSignature(params.getAccessKey())//set our signature
                .setAppId(SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_VIVO_APPID,activity))
                .setTransNo(params.getTransNo())
                .setUid(VivoPayManager.openId);
        Log.e("testA",params.toString()+"  "+ VivoPayManager.openId+"  "+SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_VIVO_APPID,activity));

        // login is called on the activity right before every pay call.
        VivoUnionSDK.login(activity);
        VivoUnionSDK.pay(activity, builder.build(), new VivoPayCallback() {

            @Override
            public void onVivoPayResult(String result, boolean isSuccess,
                                        String msg) {

                // On success, vivo's result string is used as the order number for validation,
                // paired with the backend payment id.
                if (isSuccess) {
                    validateReceipt(result,params.getPaymentId());
                } else {
                    if (null != resultListener) {
                        resultListener.onPayFailure();
                    }
                }
                // Runs for both success and failure, right after validation is started, so
                // finishing the UI does not wait for the validation response.
                uiAction.onPaymentFinish();
            }
        });
    }

    /**
     * Validates one receipt with the backend; the command takes paymentId before orderNumber. On
     * success the stored receipt is removed and the listener gets onValidateSuccess; the UI is
     * finished here only on the init path, since on the purchase path the pay callback already
     * finishes it. On error the pair is saved for the next retry, and the UI is finished on either
     * path.
     */
    private void validateReceipt(final String orderNumber,final String paymentId) {
        LogUtil.d("开始验证"+orderNumber+"  "+paymentId);
        new CmdValidateVivoPayReceipt().validateVivoPayReceipt(new CmdValidateVivoPayReceipt.ValidateVivoPayReceiptListener() {

            @Override
            public void onSuccess() {
                PreferencesUtil.removeKey(activity,VALIDATE_KEY_NAME);
                BranelinSDKEvents.logSDKInfo("SDK_validateVivoPayReceiptSuccess", new HashMap() {
                    {
                        // payInfo is null on the init path, so the item id is logged as an empty
                        // string there.
                        put("itemID", payInfo != null ? payInfo.getItemId() : "");
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateVivoPayReceiptSuccess");
                resultListener.onValidateSuccess();
                if (isFromInit) {
                    uiAction.onPaymentFinish();
                }
            }

            @Override
            public void onError(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateVivoPayReceiptFail", new HashMap() {
                    {
                        put("itemID", payInfo != null ? payInfo.getItemId() : "");
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));

                LogUtil.e("验证失败：" + error.toString());
                resultListener.onValidateFailure();
                PreferencesUtil.putString(activity, VALIDATE_KEY_NAME,orderNumber+" "+paymentId);
                uiAction.onPaymentFinish();
            }
        }, paymentId, orderNumber);
    }


}
