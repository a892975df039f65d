/*
 * Runs one Google Play billing session on the IabHelper library: set up the helper, query the
 * inventory, then branch into one of three flows chosen by the constructor flags. A restore
 * session sends each owned subscription receipt for validation and reports success. An init
 * session validates leftover receipts one at a time and consumes the in-app ones. A purchase
 * session first clears any unconsumed copy of the requested in-app item, fetches server payment
 * parameters, launches the purchase, then validates and consumes its receipt before walking the
 * leftover receipts through the same validate-then-consume chain held in purchasedSkus and
 * receiptIndex. onActivityCreate has to run before onActivityResult and onActivityDestroy because
 * it creates the timer and the helper.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.googlepay.IabHelper;
import com.base.util.googlepay.IabResult;
import com.base.util.googlepay.Inventory;
import com.base.util.googlepay.Purchase;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateGooglePayReceipt;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleNativePayment implements PaymentAction {
    /**
     * Request code passed to both purchase flows; IabHelper.handleActivityResult receives it back
     * through onActivityResult.
     */
    private static final int REQUEST_CODE_PURCHASE = 10001;
    private PaymentUIAction uiAction;
    /**
     * True buys a managed in-app item and false a subscription; it picks both the inventory query
     * list and the purchase flow.
     */
    private boolean inApp;
    /**
     * True queries the whole inventory instead of a single item and runs a cleanup flow instead of
     * a purchase; payInfo is null in the init session GooglePayManager creates.
     */
    private boolean fromInit;
    private Timer timer;
    private IabHelper iabHelper;
    private Inventory inventory;
    private BranelinPayInfo payInfo;
    private GooglePayManager.OnGooglePayResultListener resultListener;
    private GooglePayManager.OnRestoreSubsResultListener restoreSubsListener;
    /**
     * Restore mode, set only by the restore constructor; results then go to restoreSubsListener.
     */
    private boolean returnSubs;
    /**
     * Snapshot of the purchased SKUs from the last successful inventory query; the receipt chain
     * walks it in order.
     */
    private List<String> purchasedSkus;
    /**
     * Index of the next purchasedSkus entry to validate, post-incremented as each receipt is
     * taken: with three SKUs the chain validates indices 0, 1 and 2 and stops once the index
     * reaches 3.
     */
    private int receiptIndex;
    /**
     * Set when leftover receipts should be chained after a consume succeeds; cleared when the
     * chain runs past the end of purchasedSkus.
     */
    private boolean validatingOtherReceipts;
    /**
     * True from the moment an unconsumed copy of the requested in-app item is found until its
     * consumption succeeds; while set, validation success does not report
     * RESULT_CODE_CONSUMABLE_VALIDATED, and consume success starts the new purchase.
     */
    private boolean purchasedNotConsumed;
    private Activity activity;
    /**
     * Set by the three-minute timeout task so that a purchase result arriving later is dropped.
     */
    private boolean purchaseTimedOut;

    /**
     * Purchase or init session; the listener receives the GooglePayManager result codes, and
     * fromInit switches to the whole-inventory cleanup flow.
     */
    GoogleNativePayment(BranelinPayInfo payInfo, boolean inApp, PaymentUIAction uiAction, boolean fromInit, GooglePayManager.OnGooglePayResultListener listener) {
        this.payInfo = payInfo;
        this.inApp = inApp;
        this.fromInit = fromInit;
        this.uiAction = uiAction;
        this.resultListener = listener;
    }

    /**
     * Restore session: fromInit forces a whole-inventory query, and returnSubs routes results to
     * the restore listener; payInfo and resultListener stay null, which is why the purchase
     * listener is null-checked on the shared paths.
     */
    GoogleNativePayment(PaymentUIAction uiAction, GooglePayManager.OnRestoreSubsResultListener listener) {
        this.uiAction = uiAction;
        this.restoreSubsListener = listener;
        this.fromInit = true;
        this.returnSubs = true;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        timer = new Timer();
        // The public key is read from SDK config, with an empty default when it is unset.
        String publicKey = SDKConfigManager.getConfigValueOrDefault(SDKConfigManager.ConfigName.KEY_GOOGLE_PLAY_PUBLIC_KEY,activity,"");
        iabHelper = new IabHelper(activity, publicKey);
        iabHelper.enableDebugLogging(false);
        // Setup is asynchronous, so the inventory query starts only inside this callback, once the
        // helper is ready.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    LogUtil.e("Google Iab setup fail---errorCode:" + result.getResponse() + " msg:" +
                            result.getMessage());
                    // A setup failure goes to the restore listener in restore mode and to the
                    // purchase listener when one is set; then the session closes.
                    if (returnSubs) {
                        restoreSubsListener.onRestoreError(BranelinSDKError.
                                newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePayInitError).
                                setClientMessage("googlePayIsNotSupported").
                                setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).
                                setClientMessage(result.getMessage()).
                                setDomainCode(result.getResponse()).
                                setException(new Exception("Google Play is not supported")).
                                build());
                    }
                    if (resultListener != null) {
                        resultListener.onGooglePayError(GooglePayManager.RESULT_CODE_INIT_FAILED,
                                BranelinSDKError.
                                        newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePayInitError).
                                        setClientMessage("googlePayIsNotSupported").
                                        setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).
                                        setClientMessage(result.getMessage()).
                                        setDomainCode(result.getResponse()).
                                        setException(new Exception("Google Play is not supported")).
                                        build());
                    }

                    uiAction.finishPayment();
                    return;
                }

                if (iabHelper == null) {
                    uiAction.finishPayment();
                    return;
                }
                try {
                    //1.查询订单
                    if (fromInit) {
                        //init时不需要指定的商品信息
                        iabHelper.queryInventoryAsync(queryInventoryListener);
                    } else {
                        // A purchase session queries only the requested SKU, placing it in the
                        // in-app list or the subscription list to match inApp; the true flag asks
                        // for item details, which the inventory listener later checks with
                        // getSkuDetails.
                        if (inApp) {
                            iabHelper.queryInventoryAsync(true,
                                    new ArrayList<String>() {
                                        {
                                            this.add(payInfo.getItemID());
                                        }
                                    },
                                    null,
                                    queryInventoryListener);
                        } else {
                            iabHelper.queryInventoryAsync(true,
                                    null,
                                    new ArrayList<String>() {
                                        {
                                            this.add(payInfo.getItemID());
                                        }
                                    },
                                    queryInventoryListener);
                        }

                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Another async helper operation is running, so the session ends without any
                    // listener callback.
                    uiAction.finishPayment();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Cancelling the timer also drops a pending purchase timeout; dispose releases the
        // helper's connection to the billing service, and a failure there is only logged.
        timer.cancel();
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
            }
        } catch (Exception e) {
            LogUtil.e("IabHelper dispose fail：" + e.getMessage());
        }
    }

    /**
     * Arms a 3 * 60 * 1000 = 180000 ms timeout before handing the result to the helper; unless
     * purchaseFinishedListener cancels the timer first, the purchase is reported as failed with a
     * null error, and the late callback later only closes the session.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        //1.启动一个计时器,超时未返回支付回调则认为支付失败
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not on the main thread.
                purchaseTimedOut = true;
                LogUtil.d("发起购买回调超时");
                resultListener.onGooglePayError(GooglePayManager.RESULT_CODE_PURCHASE_FAILED,null);
            }
        }, 3 * 60 * 1000);
        LogUtil.d("GoogleNativePayment---onActivityResult---Normal payment process");
        BranelinSDKEvents.logSDKInfo("GooglePay_onActivityResultCall",new HashMap(){
            {
                put("sdkOrderID",payInfo.getSdkOrderID());
            }
        },new BranelinSDKModuleInfo("sdk","purchase"));
        // The helper matches REQUEST_CODE_PURCHASE and calls purchaseFinishedListener with the
        // parsed purchase.
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for payment parameters for this order, then launches the store purchase with
     * the returned developer payload; a failure is reported as RESULT_CODE_FETCH_PARAMS_FAILED and
     * ends the session.
     */
    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().
                getPaymentParams(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSuccess(BranelinSDKPaymentParams params) {
                        LogUtil.d("Pull the payment parameter successfully, initiate payment.");
                        launchPurchase(payInfo.getItemID(), params.getDeveloperPayload());
                        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc",new HashMap(){
                            {
                                put("sdkOrderID",payInfo.getSdkOrderID());
                            }
                        },new BranelinSDKModuleInfo("sdk","purchase"));
                    }

                    @Override
                    public void onError(BranelinSDKError e) {
                        if (resultListener != null) {
                            resultListener.onGooglePayError(GooglePayManager.RESULT_CODE_FETCH_PARAMS_FAILED,
                                    e);
                        }
                        BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError",new HashMap(){
                            {
                                put("sdkOrderID",payInfo.getSdkOrderID());
                            }
                        },e,new BranelinSDKModuleInfo("sdk","purchase"));
                        uiAction.finishPayment();
                    }
                }, payInfo.getSdkOrderID(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }

    /**
     * Branches on the session mode once the inventory is known; the inventory and its purchased
     * SKUs are kept in fields for the later receipt chain.
     */
    private IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d("Query inventory finished.");
            if (iabHelper == null) {
                uiAction.finishPayment();
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.e("Query inventory fail---errorCode:" + result.getResponse() + " msg:" + result.getMessage());
                if (returnSubs) {
                    restoreSubsListener.onRestoreError(BranelinSDKError.
                            newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetInventoryInfoError).
                            setClientMessage("googlePayIsNotSupported").
                            setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).
                            setClientMessage(result.getMessage()).
                            setDomainCode(result.getResponse()).
                            setException(new Exception("Google Play is not supported")).
                            build());
                }
                if (resultListener != null) {
                    resultListener.onGooglePayError(GooglePayManager.RESULT_CODE_INVENTORY_FAILED,
                            BranelinSDKError.newBuilder
                                    (10034).
                                    setClientMessage("getGoogleInventoryInfoError").
                                    setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).
                                    setClientMessage(result.getMessage()).
                                    setDomainCode(result.getResponse()).
                                    build());
                }
                uiAction.finishPayment();
                return;
            }

            LogUtil.d("Query inventory was successful.");
            List<String> allPurchaseSku = inventory.getAllPurchaseSku();
            LogUtil.d("Google Purchased unconsumed and subscribed items：" + allPurchaseSku);
            purchasedSkus = allPurchaseSku;
            GoogleNativePayment.this.inventory = inventory;
            // Restore mode sends each subscription receipt for validation in parallel and only
            // logs the outcomes; success is reported right after the requests go out, without
            // waiting for them. In-app receipts are skipped here.
            if (returnSubs) {
                for (String sku : allPurchaseSku) {
                    Purchase purchase = inventory.getPurchase(sku);
                    if (purchase.getItemType().equals("subs")) {
                        new CmdValidateGooglePayReceipt().
                                validate(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
                                             @Override
                                             public void onSuccess() {
                                                 LogUtil.d("恢复订阅中---验证票据成功");
                                             }

                                             @Override
                                             public void onError(BranelinSDKError e) {
                                                 LogUtil.e("恢复订阅中---验证票据失败：" + e.toString());
                                             }
                                         }, purchase.getOriginalJson(),
                                        purchase.getSignature());
                    }
                }

                restoreSubsListener.onRestoreSuccess();
                uiAction.finishPayment();
            } else {
                if (fromInit) {
                    //init进入该回调时需要去验证未完成的订单
                    if (allPurchaseSku.size() <= 0) {
                        uiAction.finishPayment();
                    } else {
                        // The post-increment validates purchasedSkus[0] and leaves receiptIndex at
                        // 1; validatingOtherReceipts makes the consume callback continue from
                        // index 1, while subscription receipts continue directly from
                        // validateReceipt.
                        LogUtil.d("GooglePayModule---init---queuing validate receipt");
                        validatingOtherReceipts = true;
                        validateReceipt(inventory.
                                getPurchase(allPurchaseSku.get(receiptIndex++)));
                    }

                } else {
                    // Null SKU details mean the store did not return the requested item, so no
                    // purchase is attempted.
                    if (inventory.getSkuDetails(payInfo.getItemID()) == null) {
                        LogUtil.e("The itemId(" + payInfo.getItemID() + ") does not exist in Google Console.");
                        if (resultListener != null) {
                            resultListener.onGooglePayError(GooglePayManager.RESULT_CODE_INVENTORY_FAILED,
                                    BranelinSDKError.
                                            newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetInventoryInfoError).
                                            setClientMessage("getGoogleInventoryInfoError").
                                            setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).
                                            setClientMessage("The itemId does not exist in Google Console.").
                                            build());
                        }
                        uiAction.finishPayment();
                        return;
                    }
                    //not from init
                    Purchase purchase = inventory.getPurchase(payInfo.getItemID());
                    // An in-app copy still in the inventory has to be consumed before the same
                    // item can be bought again, so its receipt is validated and consumed first,
                    // and the consume callback then starts the purchase.
                    if (purchase != null && purchase.getItemType().equals("inapp")) {
                        //已经购买过的物品，但是并未被消耗,进行消耗
                        LogUtil.d("The item to be purchased is not consumed, and begins validate receipt.");
                        purchasedNotConsumed = true;
                        receiptIndex++;
                        validateReceipt(inventory.getPurchase(payInfo.getItemID()));
                        BranelinSDKEvents.logSDKInfo("SDK_PurchasedNoBeConsumed",new HashMap(){
                            {
                                put("sdkOrderID",payInfo.getSdkOrderID());
                            }
                        },new BranelinSDKModuleInfo("sdk","purchase"));
                    } else {
                        LogUtil.d("Pull the payment params and validate other receipts after the consumption is successful");
                        //没有未消耗的同款商品,直接拉取支付参数
                        validatingOtherReceipts = true;
                        onPaymentParamsFetch();
                    }
                }
            }
        }
    };

    /**
     * Receives the store purchase result; by then onActivityResult has armed the timeout.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.d("Purchase finished.");
            BranelinSDKEvents.logSDKInfo("GooglePayPurchaseFinished",new HashMap(){
                {
                    put("sdkOrderID",payInfo.getSdkOrderID());
                    put("payResult",result.toString());
                }
            },new BranelinSDKModuleInfo("sdk","purchase"));
            // Stops the pending timeout; if it already fired, the timer task has reported the
            // error, and this late result only closes the session.
            timer.cancel();
            if (purchaseTimedOut) {
                purchaseTimedOut = false;
                uiAction.finishPayment();
                return;
            }
            if (iabHelper == null) {
                uiAction.finishPayment();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.e("Purchase fail---errorCode：" + result.getResponse() + " msg：" + result.getMessage());
                // Response -1005 is reported as a user cancel with a built error; any other
                // failure here becomes RESULT_CODE_PURCHASE_FAILED with a null error.
                resultListener.onGooglePayError(result.getResponse() == -1005 ?
                                GooglePayManager.RESULT_CODE_USER_CANCELLED :
                                GooglePayManager.RESULT_CODE_PURCHASE_FAILED,
                        result.getResponse() == -1005 ?
                                BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserCanceled).
                                        setClientMessage("User cancel google pay").
                                        setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).
                                        setDomainCode(result.getResponse()).
                                        setClientMessage(result.getMessage()).
                                        build() : null);
                uiAction.finishPayment();
                return;
            }

            LogUtil.d("Purchase successful---PURCHASE_DATA:" + purchase.getOriginalJson());
            //start validate receipt
            validateReceipt(purchase);
        }
    };

    /**
     * Sends one receipt's JSON and signature for server validation and decides what follows:
     * in-app receipts are consumed next, while subscription receipts move straight to the next
     * purchasedSkus entry. Calls back and forth between this method and consumeFinishedListener
     * form the receipt chain.
     */
    private void validateReceipt(Purchase purchase) {
        LogUtil.d("Start validation：" + purchase.getOriginalJson());
        new CmdValidateGooglePayReceipt().
                validate(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
                    @Override
                    public void onSuccess() {
                        BranelinSDKEvents.logSDKInfo("SDK_validateGooglePayReceiptSuccess", new HashMap() {
                            {
                                put("itemID", purchase.getSku());
                            }
                        }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        if (resultListener != null) {
                            LogUtil.d("onValidateGooglePayReceiptSuccess");
                            // Sent for each receipt that validates whenever a purchase listener is
                            // set, chained leftover receipts included.
                            resultListener.onGooglePayResult(GooglePayManager.RESULT_CODE_VALIDATE_SUCCESS);
                        }

                        if (purchase.getItemType().equals("inapp")) {
                            // Consumption is posted to the main thread instead of running on the
                            // validation callback's thread.
                            ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.d("onValidateGooglePayReceiptSuccess---Initiate consumption");
                                            //需要消耗
                                            consumePurchase(purchase);
                                        }
                                    }
                            );

                            // purchasedNotConsumed is still true while a stale copy is being
                            // validated, because only consume success clears it, so that step
                            // reports no purchase.
                            if (!fromInit && !purchasedNotConsumed) {
                                //消耗型票据验证成功后，非init且非旧物品消耗流程时在这里回调购买成功
                                GoogleNativePayment.this.resultListener.onGooglePayResult(GooglePayManager.RESULT_CODE_CONSUMABLE_VALIDATED);
                            }

                        } else {
                            //validate other receipts after the subscription is verified successfully.
                            LogUtil.d("Subscription---validate other receipts");
                            // Subscription receipts are not consumed, so the chain continues here
                            // instead of in consumeFinishedListener; an empty inventory snapshot
                            // ends the session.
                            if (purchasedSkus.size() <= 0) {
                                //直接退出
                                LogUtil.d("Subscription---No other receipts need to be validated to exit directly");
                                uiAction.finishPayment();
                            } else {
                                // Example: with two purchasedSkus and receiptIndex at 2, the chain
                                // is done, the flag is cleared and the session closes.
                                if (receiptIndex < purchasedSkus.size()) {
                                    validateReceipt(inventory.
                                            getPurchase(purchasedSkus.get(receiptIndex++)));
                                } else {
                                    validatingOtherReceipts = false;
                                    uiAction.finishPayment();
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(BranelinSDKError e) {
                        BranelinSDKEvents.logSDKError("SDK_validateGooglePayReceiptFail", new HashMap() {
                            {
                                put("itemID", purchase.getSku());
                            }
                        }, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                        LogUtil.e("validation failed：" + e.toString());
                        // At init, and for a leftover receipt validated after the new purchase,
                        // failures are logged only; the session ends and the remaining receipts in
                        // the chain are not validated.
                        if (!fromInit && purchase.getSku().equals(payInfo.getItemID())) {
                            // fromInit is tested first, so payInfo, which is null in an init
                            // session, is read only in purchase sessions.
                            resultListener.onGooglePayError(GooglePayManager.RESULT_CODE_VALIDATE_FAILED, e);
                        }
                        uiAction.finishPayment();
                    }
                }, purchase.getOriginalJson(),
                        purchase.getSignature());
    }

    /**
     * Opens the store purchase screen for itemId; the result comes back through onActivityResult
     * and purchaseFinishedListener. The two helper calls take the payload and the listener in
     * different argument orders.
     */
    private void launchPurchase(String itemId, String developerPayload) {
        try {
            if (inApp) {
                iabHelper.launchPurchaseFlow(activity,
                        itemId,
                        developerPayload,
                        REQUEST_CODE_PURCHASE,
                        purchaseFinishedListener);
            } else {
                iabHelper.launchSubscriptionPurchaseFlow(activity,
                        itemId,
                        REQUEST_CODE_PURCHASE,
                        purchaseFinishedListener,
                        developerPayload);
            }
            BranelinSDKEvents.logSDKInfo("GoogleLaunchPurchaseFlow", new HashMap() {
                {
                    put("itemID", itemId);
                    put("sdkOrderID", payInfo.getSdkOrderID());
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes asynchronously through the helper, and the outcome arrives in
     * consumeFinishedListener; payInfo is null-checked because init sessions have none.
     */
    private void consumePurchase(Purchase purchase) {
        if (iabHelper != null) {
            try {
                iabHelper.consumeAsync(purchase, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            BranelinSDKEvents.logSDKInfo("GoogleConsumePurchasedItemRequest", new HashMap() {
                {
                    put("sdkOrderID", payInfo != null ? payInfo.getSdkOrderID() : "");
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Success either starts the pending new purchase, continues the receipt chain, or ends the
     * session. Failure always ends it; the listener is told only when a new purchase was pending.
     */
    private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.d("Consume finished");
            if (result.isSuccess()) {
                LogUtil.d("Consume success");
                if (purchasedNotConsumed) {
                    // Cleared before the purchase starts so that the new receipt's validation
                    // reports RESULT_CODE_CONSUMABLE_VALIDATED.
                    purchasedNotConsumed = false;
                    //消耗旧物品,新物品开始购买
                    LogUtil.d("Finishing the consumption of old items and starting a new purchase");
                    onPaymentParamsFetch();
                } else {
                    if (validatingOtherReceipts) {
                        LogUtil.d("InApp---validate other receipts");
                        //validate other receipts
                        if (purchasedSkus.size() <= 0) {
                            //直接退出
                            LogUtil.d("InApp---No other receipts need to be validated to exit directly");
                            uiAction.finishPayment();
                        } else {
                            // Same step as in validateReceipt's subscription branch: take
                            // purchasedSkus[receiptIndex] and advance, or clear the flag and close
                            // once the index reaches the list size.
                            if (receiptIndex < purchasedSkus.size()) {
                                validateReceipt(inventory.
                                        getPurchase(purchasedSkus.get(receiptIndex++)));
                            } else {
                                validatingOtherReceipts = false;
                                uiAction.finishPayment();
                            }
                        }

                    } else {
                        // Without the flag, as after a purchase that replaced a stale copy, the
                        // session ends once this consume is done.
                        uiAction.finishPayment();
                    }
                }
                BranelinSDKEvents.logSDKInfo("GoogleConsumePurchasedItemSuc", new HashMap() {
                    {
                        put("sdkOrderID", payInfo != null ? payInfo.getSdkOrderID() : "");
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            } else {
                BranelinSDKEvents.logSDKError("GoogleConsumePurchasedItemFailed", new HashMap() {
                    {
                        put("sdkOrderID", payInfo != null ? payInfo.getSdkOrderID() : "");
                    }
                }, BranelinSDKError.
                        newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGooglePayConsumeFail).
                        setClientMessage("consumePurchasedFail").
                        setDomainCode(result.getResponse()).
                        setClientMessage(result.getMessage()).
                        setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).
                        build(), new BranelinSDKModuleInfo("sdk", "purchase"));
                // handle failure here
                LogUtil.e("Consume fail---errorCode：" + result.getResponse() + " msg：" + result.getMessage());
                // The new purchase waiting on a stale item's consumption is not made.
                if (purchasedNotConsumed) {
                    resultListener.onGooglePayError(GooglePayManager.RESULT_CODE_PURCHASE_FAILED, null);
                }
                uiAction.finishPayment();
            }
        }
    };

}
