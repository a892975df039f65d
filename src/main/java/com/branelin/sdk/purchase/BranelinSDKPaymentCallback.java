package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

/**
 * Payment progress callback: paymentProcessing reports the order while payment is under way,
 * paymentFailed reports it with the error; no success method is declared here.
 */
public interface BranelinSDKPaymentCallback {
    /**
     * When the item was purchased and the payment was being made, this callback will be called
     *
     * @param detailInfo Payment Item Detailed Information
     * @see BranelinSDKPaymentInfo
     */
    public void paymentProcessing(BranelinSDKPaymentInfo detailInfo);

    /**
     * When the payment process failed, this callback will be called
     *
     * @param detailInfo Payment Item Detailed Information
     * @param error      Failure reasons
     * @see BranelinSDKPaymentInfo
     * @see BranelinSDKError
     */
    public void paymentFailed(BranelinSDKPaymentInfo detailInfo, BranelinSDKError error);
}
