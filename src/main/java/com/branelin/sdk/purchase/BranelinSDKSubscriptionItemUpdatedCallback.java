/*
 * Callback that receives the updated list of subscription items.
 */
package com.branelin.sdk.purchase;

import java.util.List;

/**
 * 订阅状态更新回调
 */
public interface BranelinSDKSubscriptionItemUpdatedCallback {
    public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> items);
}
