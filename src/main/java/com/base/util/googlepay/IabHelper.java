/*
 * Wraps InAppBillingService with listener-based async calls. startSetup must succeed first: it
 * stores the service and records subscription support, and every later operation calls
 * checkSetupDone and throws IllegalStateException without it. Inventory queries, purchases and
 * consumes each take the single async slot with flagStartAsync and free it with flagEndAsync; for
 * a purchase the slot is freed only in handleActivityResult. Each call does its work on a new
 * Thread and hands the result to listeners through the main-looper handler.
 */
package com.base.util.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.base.util.LogUtil;

import java.util.List;

/**
 * The SDK's helper over Google Play in-app billing. Every operation is asynchronous: the store is
 * asked on a background thread and the listener is called on the main thread. Only one async
 * operation runs at a time; starting another throws IabAsyncInProgressException.
 * The store side is the Play Store's in-app billing service (InAppBillingService).
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /**
     * Negative codes are produced by this helper itself rather than returned by the service.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The application context when there is one, so the helper does not keep an Activity alive.
     */
    private final Context context;
    /**
     * Every post goes through this, so results reach listeners on the main thread whichever worker
     * produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    /**
     * Set only by a setup that found in-app billing supported. dispose clears it, which makes
     * checkSetupDone fail afterwards.
     */
    private InAppBillingService service;
    /**
     * Recorded during setup. It decides whether inventory queries and subscription purchases use
     * ITEM_TYPE_SUBS at all.
     */
    private boolean subscriptionsSupported;
    /**
     * Never reset once set. The posted callbacks of work already running check it and skip their
     * listeners.
     */
    private boolean disposed;

    /**
     * The single async slot, changed only in the synchronized flagStartAsync and flagEndAsync.
     * asyncOperation names the holder for the exception message.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    /**
     * State of the one pending purchase, matched and then cleared by handleActivityResult.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The purchase signature is checked by the server's receipt validation, so the key is not
        // needed here.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup does not take the async slot, so calling it again re-checks support and may
        // replace the stored service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InAppBillingService s = InAppBillingService.getInstance();
                String pkg = context.getPackageName();
                final IabResult result;
                if (!s.isBillingSupported(pkg, ITEM_TYPE_INAPP)) {
                    // When in-app billing is unsupported, service stays unset, so every later
                    // operation throws IllegalStateException.
                    result = new IabResult(3, "Billing service unavailable on device.");
                } else {
                    service = s;
                    // Subscription support is asked only after in-app support is confirmed.
                    subscriptionsSupported = s.isBillingSupported(pkg, ITEM_TYPE_SUBS);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                }
                logDebug("Setup finished: " + result);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other callbacks, this one does not check disposed.
                        if (listener != null) listener.onIabSetupFinished(result);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Owned items only, with no SKU details.
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Checked before taking the slot, so a helper that is not set up throws without leaving
        // the slot busy.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inv = new Inventory();
                try {
                    String pkg = context.getPackageName();
                    // Order: in-app purchases, optional in-app details, then subscriptions. The
                    // first exception stops the rest and replaces the result, while anything
                    // already added stays in inv.
                    queryPurchases(inv, pkg, ITEM_TYPE_INAPP);
                    if (querySkuDetails && moreItemSkus != null) {
                        querySkuDetails(inv, pkg, ITEM_TYPE_INAPP, moreItemSkus);
                    }
                    if (subscriptionsSupported) {
                        queryPurchases(inv, pkg, ITEM_TYPE_SUBS);
                        if (querySkuDetails && moreSubsSkus != null) {
                            querySkuDetails(inv, pkg, ITEM_TYPE_SUBS, moreSubsSkus);
                        }
                    } else if (querySkuDetails && moreSubsSkus != null) {
                        // Subscription details were asked for on a device without subscriptions:
                        // the in-app data is kept, but the result code reports subscriptions as
                        // unavailable.
                        result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying owned items): " + e.getMessage());
                }
                final IabResult r = result;
                // The slot is freed on the worker thread before the listener runs, so the listener
                // may start the next operation.
                flagEndAsync();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed && listener != null) listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, String developerPayload, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // The public signature takes the payload before requestCode; the private overload takes it
        // last.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, developerPayload);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Opens the store's purchase screen for sku; its answer comes back as an activity result (result
     * code and data Intent) that handleActivityResult turns into the listener's call.
     */
    private void launchPurchaseFlow(Activity act, final String sku, final String itemType, final int reqCode,
                                    OnIabPurchaseFinishedListener listener, final String payload) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            // Unsupported subscriptions free the slot and call the listener at once on the
            // caller's thread, not through post.
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            }
            return;
        }
        // Stored before the worker starts, so handleActivityResult can match the request code it
        // receives.
        requestCode = reqCode;
        purchasingItemType = itemType;
        purchaseListener = listener;
        final String pkg = act.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle answer = service.buy(pkg, sku, itemType, payload);
                // The service's Bundle is copied into an Intent, so the answer takes the same path
                // as an activity result.
                final Intent data = new Intent().putExtras(answer);
                // RESPONSE_CODE 0 maps to RESULT_OK and anything else to RESULT_CANCELED. Example:
                // code 2 becomes RESULT_CANCELED, which handleActivityResult then reports as
                // IABHELPER_USER_CANCELLED.
                final int resultCode = answer.getInt(InAppBillingService.RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK
                        ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handleActivityResult(reqCode, resultCode, data);
                    }
                });
            }
        }).start();
    }

    /**
     * Hands a purchase screen's result to the purchase listener. Returns false when the result is not
     * the purchase's request code.
     */
    public boolean handleActivityResult(int reqCode, int resultCode, Intent data) {
        // Another request code, or a result after the listener was already used, returns false so
        // the caller can handle it elsewhere; the slot is not freed in that case.
        if (reqCode != requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before use, so a second result with the same code is ignored.
        purchaseListener = null;
        // Freed even when disposed, so the slot never stays taken after a matched result.
        flagEndAsync();
        if (disposed) {
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK, so resultCode alone decides.
        int responseCode = data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        // Example: RESULT_OK with code 0 and both strings present builds a Purchase of the item
        // type stored at launch.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(purchasingItemType, purchaseData, signature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                // Purchase data that cannot be parsed is reported as IABHELPER_BAD_RESPONSE.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED || responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            // Reached for RESULT_CANCELED with any code, or for any resultCode with code 1.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // Reached for RESULT_OK with a code other than 0 or 1, or for an unusual resultCode
            // whose code is not 1.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response: " + responseCode), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result;
                // Checked on the worker thread, so a subscription purchase still gets its error
                // through the listener, asynchronously.
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else {
                    // On failure the service's own int response becomes the result code.
                    int response = service.consumePurchase(context.getPackageName(), purchase.getToken());
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Error consuming sku " + purchase.getSku());
                }
                // The slot is freed before the callback is posted, so the listener may start
                // another operation.
                flagEndAsync();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed && listener != null) listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    private void queryPurchases(Inventory inv, String pkg, String itemType) throws Exception {
        // Each entry is purchase data then signature, in the order Purchase's constructor takes
        // them.
        for (String[] p : service.getPurchases(pkg, itemType)) {
            inv.addPurchase(new Purchase(itemType, p[0], p[1]));
        }
    }

    private void querySkuDetails(Inventory inv, String pkg, String itemType, List<String> skus) throws Exception {
        for (String sku : skus) {
            String json = service.getSkuDetails(pkg, itemType, sku);
            // A null answer for a SKU leaves it out of the inventory without an error.
            if (json != null) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
    }

    private void checkSetupDone(String operation) {
        // Also fails after dispose, because dispose clears service.
        if (disposed || service == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * synchronized so two threads cannot both see the slot as free and take it.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void logDebug(String msg) {
        if (debugLog) LogUtil.d("IabHelper: " + msg);
    }

    /**
     * Thrown by flagStartAsync. Being a checked exception, it makes callers handle a busy helper.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
