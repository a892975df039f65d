/*
 * Coordinates the SDK's purchases: it keeps the server's item catalog, serves purchased,
 * unconsumed and subscription lists with a 30-second throttle per kind, launches payments through
 * channel pay managers, and polls the server to report new unconsumed and changed subscription
 * items to registered callbacks. The one instance is reached through getInstance, and init must
 * run first because it stores the context and creates the poll handler the other methods use.
 * Finishing login drives the setup: the login listener initializes the distributor's pay managers,
 * loads the catalog if it is empty, consumes pending items and starts any polling that
 * startPolling deferred. Poll results fill unconsumedItemCache and subscriptionItemCache. A pay
 * manager result of 104, a 106 under the OppoPay tag, or a successful subscription restore resets
 * the poll interval to one second.
 */
package com.branelin.sdk.purchase.func;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdConsumePurchased;
import com.branelin.sdk.commond.task.CmdGetPurchasedItems;
import com.branelin.sdk.commond.task.CmdPurchaseGetCatalog;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.google.GooglePayManager;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SDK pay manager
 */
public class SDKPurchaseDelegate {

    /**
     * Minimum gap in milliseconds between two server fetches of the same kind; a call inside the
     * gap is answered from the cache. For example, a call 10 000 ms after the previous call of its
     * kind gets cached data, and one 40 000 ms after goes to the server.
     */
    private static final int fetchIntervalMs = 30000;

    /**
     * Guards init so the context, the poll handler and the login listener are set up only once per
     * process.
     */
    private boolean initialized;
    /**
     * Set by either item-listener registration; resetPollInterval requeues a poll only while this
     * is true, and no shown code clears it.
     */
    private boolean listenersRegistered;

    /**
     * Character whose items are polled. When polling starts, a blank value is replaced by the
     * current account id, and requestPurchasedItemsFromServer falls back to it whenever its own
     * argument is blank.
     */
    private String characterId;
    private Context context;
    private PollHandler pollHandler;
    /**
     * Delay before the next poll. It starts at 1000, grows by 15 000 after each successful poll
     * round up to 180 000, and resetPollInterval and startPolling set it back to 1000.
     */
    private int pollIntervalMs = 1000;
    /**
     * True when startPolling ran before login, so the login listener must queue the first poll.
     */
    private boolean pollOnLogin;
    /**
     * Makes startPolling act only once, so registering the second listener does not restart a
     * running loop.
     */
    private boolean pollingStarted;

    private BranelinSDKUnconsumedItemUpdatedCallback unconsumedItemCallback;
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemCallback;

    /**
     * Each fetch kind keeps its own timestamp, and it is stamped on every call, including calls
     * answered from the cache. So a caller asking every 20 s keeps getting cached data, because
     * each gap is measured from the previous call and not from the last server request.
     */
    private long lastPaymentFetchTime;
    private long lastUnconsumedFetchTime;
    private long lastPurchasedFetchTime;
    private long lastSubscriptionFetchTime;

    /**
     * Last lists from the server, handed to callers unchanged by the cached branches of
     * fetchPurchasedItems and fetchSubscriptionItems; both are null until the first successful
     * response.
     */
    private List<BranelinSDKPurchasedItem> purchasedItemsCache;
    private List<BranelinSDKSubscriptionItem> subscriptionItemsCache;

    /**
     * Runs the deferred setup once login finishes: pay managers for the configured distributor,
     * the catalog, consumption of pending items, and the first poll if startPolling was waiting.
     */
    private CommonLoginManager.OnLoginFinishedListener loginListener = new CommonLoginManager.OnLoginFinishedListener() {

        @Override
        public void onLoginFinished() {
            // Removing itself first means one login runs this setup once; init adds the listener
            // only once, so a later login in the same process does not repeat it.
            CommonLoginManager.getInstance().removeLoginFinishedListener(this);

            // The distributor config decides which pay managers are initialized; CHN_ANDROID sets
            // up two, and an empty or unknown value leaves both null, so no initialization
            // happens.
            final String distributor = SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context, "");
            LogUtil.d("SDK login finished---distributor：" + distributor);

            BasePayManager payManager1 = null;
            BasePayManager payManager2 = null;
            switch (distributor) {
                case "GOOGLE_PLAY":
                    payManager1 = GooglePayManager.getInstance();
                    break;
                case "CHN_ANDROID":
                    payManager1 = AliPayManager.getInstance();
                    payManager2 = WeChatPayManager.getInstance();
                    break;
                case "OPPO":
                    payManager1 = OppoPayManager.getInstance();
                    break;
                case "VIVO":
                    payManager1 = VivoPayManager.getInstance();
                    break;
                default:
                    break;
            }

            // Pay module initialization
            if (payManager1 != null) {
                payManager1.initPay(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onPayResult(int result) {
                        // Only result code 104 matters during initialization: it resets the poll
                        // interval so the next poll comes within a second. Initialization errors
                        // are ignored.
                        if (result == 104) {
                            LogUtil.d(distributor + "支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPollInterval();
                        }
                    }

                    @Override
                    public void onPayError(int errorCode, BranelinSDKError error) {
                    }
                });
            }
            if (payManager2 != null) {
                payManager2.initPay(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onPayResult(int result) {
                        if (result == 104) {
                            LogUtil.d(distributor + "支付模块2初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPollInterval();
                        }
                    }

                    @Override
                    public void onPayError(int errorCode, BranelinSDKError error) {
                    }
                });
            }

            // Get the price list
            if (paymentItems.size() == 0) {
                // With null ids and no listener this only refreshes paymentItems and itemIndexMap;
                // the call still stamps lastPaymentFetchTime, so a caller's fetch within 30 s
                // afterwards is served from the cache.
                fetchPaymentItemDetails(null, null);
            }

            // Get unconsumed items
            fetchUnconsumedItems(characterId, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> items) {
                    // Each item the fetch returns goes to consumePurchasedItem, which marks its
                    // order id in preferences before asking the server to consume it, so the poll
                    // handler does not report it to the game.
                    for (BranelinSDKPurchasedItem item : items) {
                        consumePurchasedItem(item.getSdkOrderID());
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                }
            });

            // Start the polling that was deferred until login
            if (pollOnLogin) {
                // Polling needs a character, so when no listener supplied one the current account
                // id is used.
                if (StringUtil.isBlank(characterId)) {
                    CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
                    characterId = account.getAccountId();
                }
                // The flag is cleared before scheduling so the deferred start happens once.
                // schedulePoll waits pollIntervalMs, which startPolling set to 1000, unless
                // resetPollInterval has already queued a poll.
                pollOnLogin = false;
                pollHandler.schedulePoll();
            }
        }
    };

    /**
     * paymentItems and itemIndexMap are rebuilt together from each catalog response; itemIndexMap
     * maps an item id to its position in paymentItems.
     */
    private List<BranelinSDKPaymentItemDetails> paymentItems = new ArrayList<>();
    private Map<String, Integer> itemIndexMap = new HashMap<>();
    /**
     * Both caches are keyed by SDK order id. The unconsumed cache holds items whose consume state
     * is 0; the subscription cache holds the last seen version of each subscription so polls can
     * detect changes.
     */
    private Map<String, BranelinSDKPurchasedItem> unconsumedItemCache = new HashMap<>();
    private Map<String, BranelinSDKSubscriptionItem> subscriptionItemCache = new HashMap<>();

    private SDKPurchaseDelegate() {
    }

    /**
     * The holder class is initialized on first access, so the instance is created lazily and once,
     * following the JVM's class initialization rules.
     */
    public static SDKPurchaseDelegate getInstance() {
        return SDKPurchaseDelegate.InstanceHolder.INSTANCE;
    }

    public void init(final Context context) {
        if (initialized) {
            return;
        }
        initialized = true;

        this.context = context;
        // Created on the thread that calls init; PollHandler uses the no-argument Handler
        // constructor, so its messages are handled on that thread's Looper.
        pollHandler = new PollHandler(this);

        // A session that is already logged in gets its catalog now; otherwise the login listener
        // loads it once login finishes.
        if (this.isLoggedIn()) {
            requestPaymentCatalog(null, null);
        }

        // Added after pollHandler exists, because the listener's deferred start calls
        // pollHandler.schedulePoll.
        CommonLoginManager.getInstance().addLoginFinishedListener(loginListener);
        PaymentListManager.getInstance().initPaymentList(context);
        BranelinSDKEvents.logSDKInfo("SDK_paymentInit", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Clearing the cache makes the next poll treat every unconsumed item as new, but the callback
     * only receives items that have no pending-consume mark in preferences.
     */
    public void setUnconsumedItemUpdatedListener(final String characterId, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        this.updateCharacterId(characterId);
        listenersRegistered = true;
        unconsumedItemCallback = listener;
        unconsumedItemCache.clear();
        this.startPolling();
        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener", new HashMap<String, Object>() {{
            put("characterID", characterId);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Clearing the cache makes the next poll count every subscription item it returns as new, so
     * the callback gets the full list once after registration.
     */
    public void setSubscriptionItemUpdatedListener(final String characterId, final BranelinSDKSubscriptionItemUpdatedCallback listener) {
        updateCharacterId(characterId);
        listenersRegistered = true;
        subscriptionItemCallback = listener;
        subscriptionItemCache.clear();
        startPolling();
        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener", new HashMap<String, Object>() {{
            put("characterID", characterId);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Restoring always goes through GooglePayManager, whatever the distributor. On success the
     * poll interval is reset, so a registered subscription callback hears about restored items on
     * a poll about a second later.
     */
    public void restoreSubscriptions(final RestoreSubscriptionListener listener) {
        if (!isLoggedIn() && listener != null) {
            listener.restoreFailed(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKNotLoggedIn).setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return;
        }

        GooglePayManager.getInstance().restoreSubscriptions(context, new GooglePayManager.OnRestoreSubsResultListener() {
            @Override
            public void onRestoreSuccess() {
                if (listener != null) {
                    listener.restoreSuccess();
                }
                LogUtil.d("订阅恢复成功---重置轮询时间");
                SDKPurchaseDelegate.getInstance().resetPollInterval();
            }

            @Override
            public void onRestoreFailed(BranelinSDKError error) {
                if (listener != null) {
                    listener.restoreFailed(error);
                }
            }
        });
    }

    /**
     * With itemIDs null the whole catalog is returned; ids not in the catalog are dropped. Example
     * with a non-empty catalog: calls at t=0 and t=20 000 give the second caller cached items,
     * while a call at t=50 000 goes to the server because 30 000 ms have passed since the previous
     * call.
     */
    public void fetchPaymentItemDetails(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        long now = System.currentTimeMillis();
        long lastQueryInterval = now - lastPaymentFetchTime;
        // Stamped before the check, so every call, cached or not, restarts the 30 s window.
        lastPaymentFetchTime = now;

        // An empty catalog always goes to the server. The first call always does too, because
        // lastPaymentFetchTime starts at 0 and the gap is then the whole epoch time.
        if (lastQueryInterval >= fetchIntervalMs || paymentItems.size() <= 0) {
            this.requestPaymentCatalog(itemIDs, listener);
        } else {
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(getPaymentItems(itemIDs));
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * When not logged in it returns without calling the listener. The server branch goes through
     * fetchPurchasedItems, which has its own throttle and may hand back its cached purchased list
     * instead.
     */
    public void fetchUnconsumedItems(final String characterId, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        if (!isLoggedIn()) {
            return;
        }
        long now = System.currentTimeMillis();
        long lastQueryInterval = now - lastUnconsumedFetchTime;
        lastUnconsumedFetchTime = now;

        if (lastQueryInterval > fetchIntervalMs) {
            fetchPurchasedItems(characterId, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> items) {
                    if (listener != null) {
                        // The unconsumed cache is rebuilt only when a listener is present. The
                        // listener gets a copy of the rebuilt cache, which has only state-0 items,
                        // and not the raw purchased list.
                        updateUnconsumedCache(items);
                        listener.success(new ArrayList<>(unconsumedItemCache.values()));
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    if (listener != null) {
                        listener.failure(error);
                    }
                }
            });
        } else {
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Served from a copy of unconsumedItemCache, which polls and successful
                        // consumptions also update between server fetches.
                        listener.success(new ArrayList<>(unconsumedItemCache.values()));
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemsReturnCache", new HashMap<String, Object>() {{
                put("characterID", characterId);
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * A blank characterId falls back to the current account id. Before any successful server
     * response, the cached branch hands the listener null.
     */
    public void fetchPurchasedItems(final String characterId, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        if (!isLoggedIn()) {
            return;
        }
        CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
        long now = System.currentTimeMillis();
        long lastQueryInterval = now - lastPurchasedFetchTime;
        lastPurchasedFetchTime = now;

        if (lastQueryInterval > fetchIntervalMs) {
            // Only the purchased-items listener is passed, but the same server response also
            // refreshes subscriptionItemsCache.
            requestPurchasedItemsFromServer(StringUtil.isBlank(characterId) ? account.getAccountId() : characterId, listener, null);
        } else {
            LogUtil.d("Pull purchased items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(purchasedItemsCache);
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache", new HashMap<String, Object>() {{
                put("characterID", characterId);
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Mirrors fetchPurchasedItems for subscriptions, with its own timestamp. On a server failure
     * this listener is not called, because requestPurchasedItemsFromServer reports failures only
     * to the purchased-items listener.
     */
    public void fetchSubscriptionItems(final String characterId, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener) {
        if (!isLoggedIn()) {
            return;
        }
        CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
        long now = System.currentTimeMillis();
        long lastQueryInterval = now - lastSubscriptionFetchTime;
        lastSubscriptionFetchTime = now;

        if (lastQueryInterval > fetchIntervalMs) {
            requestPurchasedItemsFromServer(StringUtil.isBlank(characterId) ? account.getAccountId() : characterId, null, listener);
        } else {
            LogUtil.d("Pull subscription items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(subscriptionItemsCache);
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache", new HashMap<String, Object>() {{
                put("characterID", characterId);
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    public void consumePurchasedItem(final String sdkOrderId) {
        if (!isLoggedIn()) {
            return;
        }
        // The order id is written to preferences as both key and value before the consume request,
        // and removed only on success. While the mark is present the poll handler leaves that
        // order out of the unconsumed-item callback, including after a failed consume.
        PreferencesUtil.putString(context, sdkOrderId, sdkOrderId);
        new CmdConsumePurchased().execute(sdkOrderId, new CmdConsumePurchased.CmdConsumePurchasedListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap<String, Object>() {{
                    put("sdkOrderId", sdkOrderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("SDK consumed success");

                PreferencesUtil.removeKey(context, sdkOrderId);

                // Update the unconsumed item cache
                SDKPurchaseDelegate.this.requestPurchasedItemsFromServer(null,
                        new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                            @Override
                            public void success(List<BranelinSDKPurchasedItem> items) {
                                LogUtil.d("Update unconsumed item cache success");
                                // A null characterId makes the request use the stored characterId.
                                // The rebuilt cache drops the consumed order once the server
                                // reports a consume state other than 0.
                                updateUnconsumedCache(items);
                            }

                            @Override
                            public void failure(BranelinSDKError error) {
                            }
                        }, null);
            }

            @Override
            public void onFailure(BranelinSDKError error) {
                // On failure the preferences mark stays, so the order remains excluded from
                // unconsumed-item callbacks until a later consume succeeds.
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail", new HashMap<String, Object>() {{
                    put("sdkOrderId", sdkOrderId);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("SDK consumed fail：" + error.toString());
            }
        });
        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem", new HashMap<String, Object>() {{
            put("sdkOrderId", sdkOrderId);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Checks run in this order: purchase disabled (reported), not logged in (reported), then a
     * missing itemID (throws). Missing character id and region are filled in from the account
     * and the device locale.
     */
    public void startPayment(final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback callback) {
        // Check disable purchase
        if (SDKConfigManager.getBoolean(SDKConfigManager.ConfigName.KEY_DISABLE_PURCHASE, false, context)) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051).setClientMessage("SDKNotAllowedPayment")
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
            return;
        }
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKNotLoggedIn).setClientMessage("SDKIsNotLoggedIn")
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
            return;
        }

        // A blank itemID throws instead of reporting through the callback, unlike the checks
        // above.
        if (StringUtil.isBlank(paymentInfo.getItemID())) {
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }
        if (StringUtil.isBlank(paymentInfo.getCharacterID())) {
            CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
            paymentInfo.setCharacterID(account.getAccountId());
        }
        // A blank region is filled with the country of the primary locale: on API 24 and later it
        // is the first entry of the locale list, and on older versions the single configuration
        // locale.
        if (StringUtil.isBlank(paymentInfo.getRegion())) {
            Locale locale = null;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            String country = locale.getCountry();
            paymentInfo.setRegion(country);
        }

        // The item must already be in the loaded catalog; ids the catalog does not have fail
        // through the callback with the same code as a disabled purchase but a different message.
        if (!itemIndexMap.containsKey(paymentInfo.getItemID())) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051).setClientMessage("item id illegal!")
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
            return;
        }
        int itemIndex = itemIndexMap.get(paymentInfo.getItemID());

        final BranelinSDKPaymentItemDetails item = paymentItems.get(itemIndex);
        if (item != null) {
            // The payment list UI shows the methods for this item. A successful list only logs;
            // the payment outcome reaches the callback later through launchPayManager once a
            // method is selected.
            PaymentListManager.getInstance().showPaymentListUI(context, item, paymentInfo, new PaymentListManager.PaymentListAction() {
                @Override
                public void onPaymentListResult(boolean success, BranelinSDKError error) {
                    if (success) {
                        LogUtil.d("Get payment list success");
                    } else {
                        if (callback != null) {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    }
                }

                @Override
                public void onPaymentMethodSelected(final String orderId, final BranelinSDKPaymentMethods paymentMethod) {
                    LogUtil.d("Payment types：" + paymentMethod.getType());
                    // Obtain information for payment
                    String purchaseId = paymentMethod.getStoreItemId();
                    // The method's store item id is preferred and the game's item id is used when
                    // it is blank; the price is passed as a string of the method's price.
                    BranelinPayInfo payInfo = new BranelinPayInfo(
                            StringUtil.isBlank(purchaseId) ? paymentInfo.getItemID() : purchaseId,
                            orderId,
                            paymentMethod.getPayload(),
                            String.valueOf(paymentMethod.getPrice()),
                            paymentMethod.getCurrency(),
                            paymentInfo.getRegion());

                    BasePayManager payManager = null;
                    String tag = null;
                    // The method type picks the pay manager and a tag; the tag names failure
                    // events and decides whether a 106 result resets polling. Unknown types leave
                    // both null.
                    switch (paymentMethod.getType()) {
                        case "GOOGLE_PLAY_STORE":
                            LogUtil.d("Check google pay");
                            tag = "GooglePay";
                            payManager = GooglePayManager.getInstance();
                            break;
                        case "ALI_PAY":
                            LogUtil.d("Check ali pay");
                            tag = "AliPay";
                            payManager = AliPayManager.getInstance();
                            break;
                        case "WECHAT_PAY":
                            LogUtil.d("Check wechat pay");
                            tag = "WeChatPay";
                            payManager = WeChatPayManager.getInstance();
                            break;
                        case "OPPO_PAY":
                            LogUtil.d("Check oppo pay");
                            tag = "OppoPay";
                            payManager = OppoPayManager.getInstance();
                            break;
                        case "VIVO_PAY":
                            LogUtil.d("Check vivo pay");
                            tag = "VivoPay";
                            payManager = VivoPayManager.getInstance();
                            break;
                    }
                    // isConsumable is true only when the catalog item's type equals "1".
                    launchPayManager(payManager, tag, payInfo, item.getType().equals("1"),
                            paymentInfo, callback, orderId);
                }
            });
        } else {
            LogUtil.e("itemId is not exist");
        }
        // Logged only when every check above passed, just after the payment list UI has been
        // requested.
        BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled", new HashMap<String, Object>() {{
            put("itemID", paymentInfo.getItemID());
            put("cpOrderId", paymentInfo.getCpOrderID());
            put("price", paymentInfo.getPrice());
            put("currency", paymentInfo.getCurrency());
            put("characterName", paymentInfo.getCharacterName());
            put("characterID", paymentInfo.getCharacterID());
            put("serverName", paymentInfo.getServerName());
            put("serverID", paymentInfo.getServerID());
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Both listener setters share one characterId; a different id only logs an error, and the last
     * one passed wins.
     */
    private void updateCharacterId(final String characterId) {
        if (this.characterId != null && !this.characterId.equals(characterId)) {
            LogUtil.e("characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
        }
        this.characterId = characterId;
    }

    /**
     * Logged in means that the login manager has a current account.
     */
    private boolean isLoggedIn() {
        return CommonLoginManager.getInstance().getCurrentAccount() != null;
    }

    /**
     * Example: ids {"a","x"} with only "a" in the catalog gives a one-item list in the order
     * asked. With null ids the live paymentItems list itself is returned, which the next catalog
     * response clears and refills.
     */
    private List<BranelinSDKPaymentItemDetails> getPaymentItems(String[] itemIDs) {
        if (itemIDs != null) {
            List<BranelinSDKPaymentItemDetails> items = new ArrayList<>();
            for (String itemID : itemIDs) {
                Integer itemIndex = itemIndexMap.get(itemID);
                if (itemIndex == null) {
                    continue;
                }
                BranelinSDKPaymentItemDetails item = paymentItems.get(itemIndex);
                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return paymentItems;
        }
    }

    /**
     * A null list leaves the cache as it is. Otherwise the cache is replaced by the items with
     * consume state 0, and for a repeated order id the last item wins.
     */
    private void updateUnconsumedCache(List<BranelinSDKPurchasedItem> items) {
        if (items == null) {
            return;
        }
        unconsumedItemCache.clear();
        for (BranelinSDKPurchasedItem item : items) {
            if (item.getConsumeState() == 0) {
                unconsumedItemCache.put(item.getSdkOrderID(), item);
            }
        }
    }

    /**
     * Pull the price list from the server
     */
    private void requestPaymentCatalog(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        LogUtil.d("Pull the price list from the server");
        new CmdPurchaseGetCatalog().execute(new CmdPurchaseGetCatalog.CmdGetCatalogListener() {
            @Override
            public void onSuccess(List<BranelinSDKPaymentItemDetails> items) {
                LogUtil.d("Get the price list success：" + items);
                BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc", new BranelinSDKModuleInfo("sdk", "purchase"));

                // Both structures are cleared and refilled in one pass so each index in
                // itemIndexMap points at its item in paymentItems; when an item id appears twice,
                // the map keeps its later position.
                synchronized (BranelinSDKPaymentManager.class) {
                    paymentItems.clear();
                    itemIndexMap.clear();
                    int index = 0;
                    for (BranelinSDKPaymentItemDetails item : items) {
                        paymentItems.add(item);
                        itemIndexMap.put(item.getItemID(), index);
                        index++;
                    }
                }
                // The listener gets the filtered list on the main thread, after the rebuild.
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(getPaymentItems(itemIDs));
                        }
                    });
                }
            }

            @Override
            public void onFailure(final BranelinSDKError error) {
                // A failed request leaves the previous catalog in place and passes the error to
                // the listener on the main thread.
                BranelinSDKEvents.logSDKError("SDK_getCatalogFail", new HashMap<String, Object>() {{
                    put("itemIDs", itemIDs);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Pull purchased items from the server
     */
    private void requestPurchasedItemsFromServer(final String characterId,
                                                 final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener,
                                                 final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> subscriptionListener) {
        LogUtil.d("Pull purchased items from the server");
        // One server command returns consumable and subscription lists through separate callbacks.
        // Each result updates its cache whether or not a listener was given, and a blank
        // characterId uses the stored characterId.
        new CmdGetPurchasedItems().execute(StringUtil.isBlank(characterId) ? this.characterId : characterId, new CmdGetPurchasedItems.CmdGetPurchasedItemsListener() {
            @Override
            public void onConsumableSuccess(final List<BranelinSDKPurchasedItem> purchasedItems) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                purchasedItemsCache = purchasedItems;
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(purchasedItems);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionSuccess(final List<BranelinSDKSubscriptionItem> subscriptionItems) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                subscriptionItemsCache = subscriptionItems;
                if (subscriptionListener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionListener.success(subscriptionItems);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap<String, Object>() {{
                    // Failure goes only to the purchased-items listener; the subscription listener
                    // gets no call on this path.
                    put("characterID", StringUtil.isBlank(characterId) ? SDKPurchaseDelegate.this.characterId : characterId);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * 开始轮询
     */
    private void startPolling() {
        // Runs only once. Queued polls are dropped and the interval returns to 1000 before the
        // first poll, so polling starts fast whether it is triggered now or after login.
        if (pollingStarted) {
            return;
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        pollIntervalMs = 1000;
        if (isLoggedIn()) {
            LogUtil.d("The SDK is logged in, query polling is turned on, and it is queried immediately.");
            if (StringUtil.isBlank(characterId)) {
                CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
                characterId = account.getAccountId();
            }
            // Polls at once; handleMessage ignores the message code and treats every message as
            // one poll round.
            pollHandler.sendEmptyMessage(0);
        } else {
            LogUtil.d("The SDK is not logged in, waiting for login to open query polling");
            pollOnLogin = true;
        }
        pollingStarted = true;
    }

    /**
     * 增加轮询间隔
     */
    private void increasePollInterval() {
        // Worked growth: 1000, 16 000, 31 000 and so on; after 12 increases the value would be 181
        // 000, so it is capped at 180 000 (three minutes).
        pollIntervalMs += 15 * 1000;
        if (pollIntervalMs > 3 * 60 * 1000) {
            pollIntervalMs = 3 * 60 * 1000;
        }
    }

    /**
     * Called on pay result 104, on 106 under the OppoPay tag, and after a successful subscription
     * restore, so new purchases show up on the next poll, about a second later.
     */
    public void resetPollInterval() {
        pollIntervalMs = 1000;
        // Polling is only restarted once an item listener has been registered
        if (listenersRegistered) {
            // Pending polls are dropped first so that only one poll stays queued. A poll still in
            // flight, or the login listener's deferred start, then queues no second one.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
            // Setting increaseScheduled too keeps a poll already in flight from lengthening the
            // interval that was just reset to 1000 ms; handleMessage clears both flags when the
            // queued poll runs.
            pollHandler.increaseScheduled = pollHandler.pollScheduled = true;
        }
    }

    private void launchPayManager(final BasePayManager payManager, final String tag, final BranelinPayInfo payInfo,
                                  final boolean isConsumable, final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback callback,
                                  final String sdkOrderId) {
        // Result 106 reports processing and, under the OppoPay tag, resets polling; 104 only
        // resets polling. Error codes 102 and 103 report processing, and 100, 101, 105 and 107
        // report failure. Only 100, 102 and 107 log events, and any other code is ignored. Every
        // callback runs on the main thread.
        payManager.launchPay(context, payInfo, isConsumable, new BasePayManager.OnPayResultInternalListener() {
            @Override
            public void onPayResult(int result) {
                switch (result) {
                    case 106:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        if (tag.equals("OppoPay")) {
                            SDKPurchaseDelegate.getInstance().resetPollInterval();
                        }
                        break;
                    case 104:
                        LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        SDKPurchaseDelegate.getInstance().resetPollInterval();
                        break;
                }
            }

            @Override
            public void onPayError(final int errorCode, final BranelinSDKError error) {
                switch (errorCode) {
                    case 100:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        }
                        // The event name starts with the tag, so each channel logs its own
                        // initialization failure event.
                        BranelinSDKEvents.logSDKError(tag + "ApiInitFail", new HashMap<String, Object>() {{
                            put("sdkOrderID", sdkOrderId);
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    case 107:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        }
                        BranelinSDKEvents.logSDKError("GoogleQueryProductFail", new HashMap<String, Object>() {{
                            put("sdkOrderID", sdkOrderId);
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    case 102:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        BranelinSDKEvents.logSDKInfo(tag + "LaunchFailOrOvertime", new HashMap<String, Object>() {{
                            put("sdkOrderID", sdkOrderId);
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    case 103:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        break;
                    case 101:
                        if (callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        }
                        break;
                    case 105:
                        if(callback != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public String getItemDisplayName(String idName) {
        // The id must be in the loaded catalog; a null item stored at its position yields the
        // string "null".
        int itemIndex = itemIndexMap.get(idName);
        BranelinSDKPaymentItemDetails item = paymentItems.get(itemIndex);
        return item != null ? item.getDisplayName() : "null";
    }

    /**
     * Removes the login listener and every queued poll. The initialized and pollingStarted flags
     * stay set, so a later init or listener registration does not set things up again.
     */
    public void release() {
        CommonLoginManager.getInstance().removeLoginFinishedListener(loginListener);
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    private static class InstanceHolder {
        /**
         * The instance keeps a Context in a static field; the annotation silences the lint warning
         * about that.
         */
        @SuppressLint("StaticFieldLeak")
        static SDKPurchaseDelegate INSTANCE = new SDKPurchaseDelegate();
    }

    /**
     * Runs the poll loop. Each message starts one server request, and its results decide the next
     * delay and queue one follow-up poll. The delegate is held through a weak reference, and
     * handleMessage stops when it is gone.
     */
    private static class PollHandler extends Handler {

        private WeakReference<SDKPurchaseDelegate> delegateRef;
        /**
         * pollScheduled marks that the next poll is already queued, and increaseScheduled that
         * this round has already grown the interval. Both are cleared when a poll runs, so a round
         * whose two success callbacks each call the helpers still increases once and queues one
         * poll.
         */
        boolean pollScheduled;
        boolean increaseScheduled;

        PollHandler(SDKPurchaseDelegate manager) {
            this.delegateRef = new WeakReference<>(manager);
        }

        /**
         * Example: the consumable and subscription successes of one round both call this, and only
         * the first adds 15 000.
         */
        void requestIncrease() {
            if (!increaseScheduled) {
                increaseScheduled = true;
                delegateRef.get().increasePollInterval();
            }
        }

        /**
         * The delay is read when the poll is queued, so an increase made earlier in the same
         * callback already applies. Failures call this without an increase, so failed rounds retry
         * at an unchanged interval.
         */
        void schedulePoll() {
            if (!pollScheduled) {
                pollScheduled = true;
                delegateRef.get().pollHandler.sendEmptyMessageDelayed(0, delegateRef.get().pollIntervalMs);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The flags are cleared before the request so this round's callbacks can grow the
            // interval and queue the next poll.
            increaseScheduled = false;
            pollScheduled = false;
            super.handleMessage(msg);
            final SDKPurchaseDelegate manager = delegateRef.get();
            if (manager == null) {
                return;
            }

            // A null characterId makes the request use the delegate's characterId set by the
            // listeners or by startPolling.
            manager.requestPurchasedItemsFromServer(null,
                    new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                        @Override
                        public void success(List<BranelinSDKPurchasedItem> items) {
                            LogUtil.d("轮询中，已购消耗型商品拉取成功：" + items);
                            requestIncrease();
                            boolean newItemAdded = false;
                            final List<BranelinSDKPurchasedItem> newItems = new ArrayList<>();
                            for (BranelinSDKPurchasedItem item : items) {
                                // Items only enter the cache here, never leave; entries are
                                // removed when updateUnconsumedCache rebuilds the cache.
                                if (item.getConsumeState() == 0) {
                                    if (!manager.unconsumedItemCache.containsKey(item.getSdkOrderID())) {
                                        manager.unconsumedItemCache.put(item.getSdkOrderID(), item);
                                        newItemAdded = true;
                                    }
                                    // Orders marked in preferences by consumePurchasedItem are
                                    // left out of the callback list even though they stay in the
                                    // cache.
                                    if (StringUtil.isBlank(PreferencesUtil.getString(manager.context,
                                            item.getSdkOrderID()))) {
                                        newItems.add(item);
                                    }
                                }
                            }
                            LogUtil.d("已购未消耗商品缓存：" + manager.unconsumedItemCache);
                            // The callback fires when at least one order is new to the cache and
                            // at least one unconsumed item is unmarked; the list then holds every
                            // unmarked unconsumed item. Example: cached unmarked A plus new
                            // unmarked B gives [A, B].
                            if (manager.unconsumedItemCallback != null && newItemAdded
                                    && newItems.size() > 0) {
                                manager.unconsumedItemCallback.unconsumedItemUpdated(newItems);
                                BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback", new HashMap<String, Object>() {{
                                    List<String> sdkOrderIdArray = new ArrayList<>();
                                    for (BranelinSDKPurchasedItem item : newItems) {
                                        sdkOrderIdArray.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID", sdkOrderIdArray);
                                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                            }

                            schedulePoll();
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            LogUtil.e("轮询中，已购消耗型商品拉取失败" + error.toString());
                            schedulePoll();
                        }
                    }, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                        @Override
                        public void success(List<BranelinSDKSubscriptionItem> items) {
                            LogUtil.d("轮询中，已购订阅型商品拉取成功：" + items);
                            requestIncrease();
                            boolean newItemAdded = false;
                            final List<BranelinSDKSubscriptionItem> newItems = new ArrayList<>();
                            for (BranelinSDKSubscriptionItem item : items) {
                                // An order counts as updated when it is new to the cache or its
                                // valid time, invalid time or state differs from the cached copy.
                                // Only those orders are passed on, and the cache keeps the newest
                                // version.
                                if (!manager.subscriptionItemCache.containsKey(item.getSdkOrderID())) {
                                    manager.subscriptionItemCache.put(item.getSdkOrderID(), item);
                                    newItems.add(item);
                                    newItemAdded = true;
                                } else {
                                    BranelinSDKSubscriptionItem oldItem = manager.subscriptionItemCache.get(item.getSdkOrderID());
                                    if (oldItem != null &&
                                            (oldItem.getValidTime() != item.getValidTime() ||
                                                    oldItem.getInvalidTime() != item.getInvalidTime() ||
                                                    oldItem.getState() != item.getState())) {
                                        manager.subscriptionItemCache.put(item.getSdkOrderID(), item);
                                        newItems.add(item);
                                        newItemAdded = true;
                                    }
                                }
                            }
                            LogUtil.d("已购订阅商品缓存：" + manager.subscriptionItemCache + "  flag:" + newItemAdded + " update items:" + newItems);
                            // Unlike unconsumed items, no preferences mark filters subscriptions;
                            // any new or changed order triggers the callback.
                            if (manager.subscriptionItemCallback != null && newItemAdded) {
                                manager.subscriptionItemCallback.subscriptionItemUpdated(newItems);
                                BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback", new HashMap<String, Object>() {{
                                    List<String> sdkOrderIdArray = new ArrayList<>();
                                    for (BranelinSDKSubscriptionItem item : newItems) {
                                        sdkOrderIdArray.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID", sdkOrderIdArray);
                                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                            }

                            // Queued after the subscription results; if the consumable callback
                            // already queued the next poll, pollScheduled makes this a no-op.
                            schedulePoll();
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            LogUtil.e("轮询中，已购订阅型商品拉取失败" + error.toString());
                            schedulePoll();
                        }
                    });
        }
    }

}
