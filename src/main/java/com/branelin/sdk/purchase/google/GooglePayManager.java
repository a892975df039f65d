/*
 * Entry point for Google payments: a lazily created singleton that opens purchase and restore
 * screens through GooglePayActivity and runs an init session directly on the caller's activity.
 * The result codes here are the values GoogleNativePayment reports through
 * OnGooglePayResultListener, and OnRestoreSubsResultListener serves restore sessions.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class GooglePayManager {
    /**
     * 初始化失败
     */
    public static final int RESULT_CODE_INIT_FAILED = 100;
    /**
     * 取得PaymentParams失败
     */
    public static final int RESULT_CODE_FETCH_PARAMS_FAILED = 101;
    /**
     * 查询花费/未消耗订单失败
     */
    public static final int RESULT_CODE_INVENTORY_FAILED = 102;
    /**
     * 发起购买请求失败
     */
    public static final int RESULT_CODE_PURCHASE_FAILED = 103;
    /**
     * 验证票据失败
     */
    public static final int RESULT_CODE_VALIDATE_FAILED = 104;
    /**
     * 验证票据成功
     */
    public static final int RESULT_CODE_VALIDATE_SUCCESS = 105;
    /**
     * 消耗型票据验证成功
     */
    public static final int RESULT_CODE_CONSUMABLE_VALIDATED = 106;
    /**
     * 用户主动取消支付
     */
    public static final int RESULT_CODE_USER_CANCELLED = 107;

    private GoogleNativePayment nativePayment;

    private GooglePayManager() {
    }

    public static GooglePayManager getInstance() {
        return GooglePayManager.Instance.instance;
    }

    /**
     * Holder class: the JVM creates the instance when this class is first initialised, which makes
     * getInstance lazy.
     */
    public static class Instance {
        static GooglePayManager instance = new GooglePayManager();
    }

    /**
     * Runs an init session with no screen of its own; context has to be an Activity because it is
     * cast for the helper setup. The session closes itself by cancelling its timer and disposing
     * its helper through the UI action, and a second init replaces nativePayment.
     */
    public void init(final Context context, OnGooglePayResultListener listener) {
        nativePayment = new GoogleNativePayment(
                null,
                true,
                new PaymentAction.PaymentUIAction() {
                    @Override
                    public void onUiEvent() {
                        nativePayment.onActivityDestroy((Activity) context);
                    }
                },
                true,
                listener
        );
        nativePayment.onActivityCreate((Activity) context, null);
    }

    /**
     * Opens GooglePayActivity with fromInit false, so only payInfo's item is queried and bought.
     */
    public void startPayment(Context context,
                             BranelinPayInfo payInfo,
                             boolean inApp,
                             OnGooglePayResultListener listener) {
        GooglePayActivity.start(context, payInfo, inApp,
                false, listener);
    }

    public void restoreSubscriptions(Context context,
                                     OnRestoreSubsResultListener listener) {
        GooglePayActivity.startRestore(context,listener);
    }

    public interface OnGooglePayResultListener {
        /**
         * @param resultCode resultCode
         * @see GooglePayManager#RESULT_CODE_CONSUMABLE_VALIDATED
         * @see GooglePayManager#RESULT_CODE_VALIDATE_SUCCESS
         */
        void onGooglePayResult(int resultCode);

        /**
         * @param resultCode resultCode
         * @param error      error
         * @see GooglePayManager#RESULT_CODE_INIT_FAILED
         * @see GooglePayManager#RESULT_CODE_FETCH_PARAMS_FAILED
         * @see GooglePayManager#RESULT_CODE_INVENTORY_FAILED
         * @see GooglePayManager#RESULT_CODE_PURCHASE_FAILED
         * @see GooglePayManager#RESULT_CODE_VALIDATE_FAILED
         * @see GooglePayManager#RESULT_CODE_USER_CANCELLED
         */
        void onGooglePayError(int resultCode, BranelinSDKError error);
    }

    /**
     * 恢复Subscription的结果
     */
    public interface OnRestoreSubsResultListener{

        void onRestoreSuccess();

        void onRestoreError(BranelinSDKError error);
    }
}
