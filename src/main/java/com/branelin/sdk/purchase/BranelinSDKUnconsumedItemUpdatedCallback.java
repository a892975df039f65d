/*
 * Callback that receives the updated list of unconsumed purchased items.
 */
package com.branelin.sdk.purchase;

import java.util.List;

/**
 * 未消费商品更新回调
 */
public interface BranelinSDKUnconsumedItemUpdatedCallback {
    public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> items);
}
