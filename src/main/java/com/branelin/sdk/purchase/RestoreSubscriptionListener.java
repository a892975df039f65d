package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

/**
 * Subscription restore callback
 */
public interface RestoreSubscriptionListener {
    /**
     * Restore subscriptions successfully
     */
    public void restoreSuccess();

    /**
     * Restore subscriptions failed
     *
     * @param error Failure reasons
     */
    public void restoreFailed(BranelinSDKError error);

}
