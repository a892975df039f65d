/*
 * Runs the SDK's purchase side as one shared instance: it loads and caches the item catalog,
 * starts a payment through the channel the user picks, consumes orders on the server, and polls
 * purchased items so client listeners hear about new unconsumed orders and changed subscriptions.
 * SDKPaymentInit must run first, because it creates the LooperHandler and registers a one-shot
 * login listener. That listener sets up the distributor's payment SDK, consumes leftover
 * unconsumed orders and starts any polling that was requested before login. Client fetch calls
 * share a 30 s throttle per kind of data and answer from in-memory caches inside that window. Each
 * successful poll stretches the interval by 15 s up to 3 minutes, and channel validation success
 * or a restored subscription brings it back to 1 s.
 */
package com.branelin.sdk.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.IPublic;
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
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.ali.AliPayResultAdapter;
import com.branelin.sdk.purchase.func.PaymentListManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.google.GooglePayManager;
import com.branelin.sdk.purchase.google.GooglePayResultAdapter;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayResultAdapter;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayResultAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All mutable state lives in this one instance and is read and written from payment, login and
 * Handler callbacks without locking; the only synchronized block is the catalog rebuild in
 * getPaymentItemFromServer.
 */
public class BranelinSDKPaymentManager implements IPublic
{

    /**
     * Throttle window in milliseconds shared by the four fetch methods; each compares it with the
     * time since its own previous call, not since its last server request.
     */
    private static final int INTERVAL = 30000;
    /**
     * Set by the first SDKPaymentInit and never cleared, so later calls only replace the stored
     * context.
     */
    private boolean hasInit;
    /**
     * Used for preferences, locale lookup and every channel manager, and held for the life of the
     * singleton; that is why the holder's static field carries the StaticFieldLeak suppression.
     */
    private Context context;

    /**
     * Catalog keyed by item ID and rebuilt from each server response; it stays null until the
     * first catalog request succeeds, and startPayment treats a null catalog like an unknown item.
     */
    private Map<String, BranelinSDKPaymentItemDetails> listCachedPaymentItem;
    /**
     * Guards checkLoopStatus so polling is set up at most once; nothing in this class sets it back
     * to false.
     */
    private boolean loopStarted;

    /**
     * Time of the previous call to each fetch method. They start at 0, so the first call finds a
     * gap far above INTERVAL and goes to the server.
     */
    private long lastFetchPaymentItemDetailsTime;
    private long lastFetchUnconsumedPurchasedItemsTime;
    private long lastFetchAllPurchasedItemsTime;
    private long lastFetchAllSubscriptionItemsTime;
    /**
     * Becomes true once either client listener is registered; resetLoopIntervalTime touches the
     * Handler only while it is set.
     */
    private boolean hasClientListener;
    /**
     * True when a listener was registered while logged out; the login listener then queues the
     * first poll and clears it.
     */
    private boolean waitingLoop;
    /**
     * Character whose purchases are polled, and the fallback used by getPurchasedItemsFromServer
     * when a caller passes a blank ID; filled from the account's game account ID if still blank
     * when polling starts.
     */
    private String characterID;
    /**
     * Kept between 1 000 and 180 000 ms: updateLoopIntervalTime grows it, while checkLoopStatus
     * and resetLoopIntervalTime set it back to 1 000.
     */
    private int loopIntervalTime = 1 * 1000; // 初始化轮询间隔时间为1s

    /**
     * Private so the only instance is the one InstanceHolder builds.
     */
    private BranelinSDKPaymentManager()
    {
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call and runs
     * class initialization once, so one instance is built lazily without explicit locking.
     */
    private static class InstanceHolder
    {
        @SuppressLint("StaticFieldLeak") static BranelinSDKPaymentManager instance = new BranelinSDKPaymentManager();
    }

    public static BranelinSDKPaymentManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 初始化支付模块
     */
    public void SDKPaymentInit(Context context)
    {
        // Stored before the hasInit check, so a repeat call swaps the context even though the rest
        // of the setup is skipped.
        this.context = context;

        if (hasInit)
        {
            return;
        }

        hasInit = true;

        // The Handler must exist before anything schedules a poll; checkLoopStatus and
        // resetLoopIntervalTime use it directly, so listeners should be set only after this method
        // has run.
        looper = new LooperHandler(this);

        // 已登录时预先拉取商品目录，此处不开启轮询
        if (isLoggedIn())
        {
            // Goes straight to the server, bypassing the fetchPaymentItemDetails throttle and
            // leaving its timestamp at 0.
            getPaymentItemFromServer(null, null);
        }

        // 注册登录完成监听
        CommonLoginManager.getInstance().addOnLoginFinishedListener(loginFinishedListener);

        // 加载支付渠道列表
        PaymentListManager.getInstance().initPaymentList(context);

        BranelinSDKEvents.logSDKInfo("SDK_paymentInit", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Removes itself first, so channel setup, the leftover-order consume and the delayed poll
     * start run once per registration even if login finishes again.
     */
    private CommonLoginManager.OnLoginFinishedListener loginFinishedListener = new CommonLoginManager.OnLoginFinishedListener()
    {
        @Override
        public void onLoginFinished()
        {
            CommonLoginManager.getInstance().removeOnLoginFinishedListener(this);

            // 根据不同的渠道初始化不同的sdk
            String distributor = SDKConfigManager.getConfigValueOrDefault(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, BranelinSDKPaymentManager.this.context, "");

            LogUtil.d("SDK login finished---distributor：" + distributor);
            // Only the listed distributor values set up a channel SDK; any other value, including
            // the default used when the key is missing, skips this step. In every branch a
            // validation success resets the poll interval.
            switch (distributor)
            {
                case "GOOGLE_PLAY":
                    // For Google Play only the validation-success code is acted on; every other
                    // result code reaching this adapter is ignored.
                    GooglePayManager.getInstance().init(context, new GooglePayResultAdapter()
                    {
                        @Override
                        public void onGooglePayResult(int resultCode)
                        {
                            if (resultCode == GooglePayManager.RESULT_CODE_VALIDATE_SUCCESS)
                            {
                                LogUtil.d("谷歌支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                                resetLoopIntervalTime();
                            }
                        }
                    });

                    break;

                case "CHN_ANDROID":
                    // For this distributor two channels are prepared: AliPay is initialized and
                    // WeChatPayManager.validateCachedReceipt runs, and each resets polling on
                    // validation success.
                    AliPayManager.getInstance().init(context, new AliPayResultAdapter()
                    {
                        @Override
                        public void onValidateSuccess()
                        {
                            LogUtil.d("支付宝支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                    });

                    WeChatPayManager.getInstance().validateCachedReceipt(context, new WeChatPayResultAdapter()
                    {
                        @Override
                        public void onValidateSuccess()
                        {
                            LogUtil.d("微信支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                    });

                    break;

                case "VIVO":
                    VivoPayManager.getInstance().startInit(context, new VivoPayResultAdapter()
                    {
                        @Override
                        public void onValidateSuccess()
                        {
                            LogUtil.d("VIVO支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                    });

                    break;
            }

            // The catalog is fetched again only when none has loaded yet, for instance when the
            // user was logged out at init; with a null cache the throttle in
            // fetchPaymentItemDetails always lets the request through.
            if (listCachedPaymentItem == null || listCachedPaymentItem.size() == 0)
            {
                // 主动请求商品目录接口，并且不开启轮询
                fetchPaymentItemDetails(null, null);
            }

            // 请求未消耗商品
            fetchUnconsumedPurchasedItems(characterID, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>()
            {
                @Override
                public void success(List<BranelinSDKPurchasedItem> purchasedItems)
                {
                    // Each unconsumed order found at login is consumed without waiting for the
                    // result. consumePurchase marks the order in preferences so the poll leaves it
                    // out, and the fetch above has already put it in the unconsumed cache, so the
                    // poll does not count it as new.
                    for (BranelinSDKPurchasedItem item : purchasedItems)
                    {
                        // 调消耗接口，不等待调用结果
                        consumePurchase(item.getSdkOrderID());
                    }
                }

                // A failed fetch is ignored; the unconsumed cache stays as it was and nothing is
                // consumed.
                @Override
                public void failure(BranelinSDKError error)
                {

                }
            });

            // 如果在等待登录，则开启轮询
            if (waitingLoop)
            {
                // Polling asked for before login may still lack a character ID, so the account's
                // game account ID fills it; the first poll then waits loopIntervalTime, which
                // checkLoopStatus set to 1 s.
                if (StringUtil.isBlank(characterID))
                {
                    CommonAccount account = CommonLoginManager.getInstance().getAccount();
                    characterID = account.getGameAccountId();
                }

                waitingLoop = false;
                looper.sendEmptyMessageDelayed(0, loopIntervalTime);
            }
        }
    };

    /**
     * Checked only by startPayment and true by default; consuming, fetching and polling go on
     * regardless of it.
     */
    private boolean enable = true;

    /**
     * 是否允许发起支付
     *
     * @param mPaymentAllow 默认允许支付
     */
    public void enableStartPayment(boolean mPaymentAllow)
    {
        enable = mPaymentAllow;
    }

    /**
     * Unconsumed orders keyed by SDK order ID. The poll only adds entries, while
     * unconsumedPurchasedItemsFilter rebuilds it and setUnconsumedItemUpdatedListener clears it;
     * whether an order is already here decides if the poll treats it as new.
     */
    private Map<String, BranelinSDKPurchasedItem> listCachedUnconsumedPurchasedItems = new
            HashMap<>();
    /**
     * Last known copy of each subscription order keyed by SDK order ID, filled only by the poll
     * and cleared when the subscription listener is set.
     */
    private Map<String, BranelinSDKSubscriptionItem> listCachedSubscriptionPurchasedItems = new
            HashMap<>();
    /**
     * Raw lists from the latest purchased-items response, handed out as-is by the cached branches
     * of the fetch methods; each is null until its first response arrives.
     */
    private List<BranelinSDKPurchasedItem> listCachedPurchasedItems;
    private List<BranelinSDKSubscriptionItem> listCachedSubscriptionItems;

    /**
     * Created in SDKPaymentInit; it runs the polling loop and holds the queue that
     * resetLoopIntervalTime, checkLoopStatus and destroy clear.
     */
    private LooperHandler looper;


    /**
     * 检查设置未消耗商品监听器和设置订阅项目更新监听器两个接口客户端的调用的参数是否一致
     */
    private void checkCharacterID(String characterID)
    {
        // Only logs when the two listener setters receive different IDs; each setter still
        // overwrites the stored ID afterwards, so the last listener set decides which character is
        // polled.
        if (this.characterID != null && !this.characterID.equals(characterID))
        {
            LogUtil.e("characterID in SubscriptionItemUpdatedListener and " +
                    "UnconsumedItemUpdatedListener are not the same");
        }
    }

    private BranelinSDKUnconsumedItemUpdatedCallback updatedCallback;
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemUpdatedCallback;

    /**
     * 设置未消耗商品更新的监听器，对于已经通知过的未消耗商品，不会再调用回调方法；
     * 请注意本方法提供给SDK客户端。
     *
     * @param characterID     拟获取商品的角色ID
     * @param updatedCallback 监听器
     */
    public void setUnconsumedItemUpdatedListener(final String characterID, BranelinSDKUnconsumedItemUpdatedCallback updatedCallback)
    {
        // Clearing the cache makes the next poll treat every unconsumed order as new, so the new
        // listener hears about all orders that carry no consuming mark.
        checkCharacterID(characterID);
        this.characterID = characterID;
        this.hasClientListener = true;
        this.updatedCallback = updatedCallback;
        this.listCachedUnconsumedPurchasedItems.clear();
        // Starts polling only for the first listener ever set; later calls just swap the callback
        // and clear the cache.
        checkLoopStatus();
        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener", new HashMap()
        {{
            put("characterID", characterID);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 设置订阅项更新的监听器，本方法提供给SDK客户端。
     * 注意：当前如果存在已经获取到的订阅型商品的状态不变或者没有订阅项的情况，不会再调用回调方法。
     *
     * @param characterID                      拟获取商品的角色ID
     * @param subscriptionItemUpdatedCallback  订阅项监听器
     */
    public void setSubscriptionItemUpdatedListener(final String characterID, BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemUpdatedCallback)
    {
        checkCharacterID(characterID);
        this.characterID = characterID;
        this.hasClientListener = true;
        this.subscriptionItemUpdatedCallback = subscriptionItemUpdatedCallback;
        // With the cache cleared, the next poll reports every subscription the server returns,
        // changed or not.
        listCachedSubscriptionPurchasedItems.clear();
        checkLoopStatus();
        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener", new HashMap()
        {{
            put("characterID", characterID);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 恢复订阅型商品
     */
    public void restoreSubscription(final RestoreSubscriptionListener listener)
    {
        // Restores only through GooglePayManager, whatever the distributor. Its success and error
        // reach the listener on the thread GooglePayManager calls back on, and success also resets
        // the poll interval, queuing a poll 1 s out when a client listener is set.
        if (!isLoggedIn() && listener != null)
        {
            listener.restoreFailed(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKNotLoggedIn).setClientMessage("SDKIsNotLoggedIn").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return;
        }

        GooglePayManager.getInstance().restoreSubscriptions(context, new GooglePayManager.OnRestoreSubsResultListener()
        {
            @Override
            public void onRestoreSuccess()
            {
                if (listener != null)
                {
                    listener.restoreSuccess();
                }
                LogUtil.d("订阅恢复成功---重置轮询时间");
                resetLoopIntervalTime();
            }

            @Override
            public void onRestoreError(BranelinSDKError error)
            {
                if (listener != null)
                {
                    listener.restoreFailed(error);
                }
            }
        });
    }

    /**
     * 拉取商品详情，30s内重复调用时返回本地缓存。请注意此接口在参数为空时返回所有的商品项目。
     */
    public void fetchPaymentItemDetails(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback)
    {
        long currentTime = System.currentTimeMillis();
        long gap = currentTime - lastFetchPaymentItemDetailsTime;
        // Updated on every call, cached or not, so the window runs from the previous call: calls
        // at 0 s, 20 s and 40 s reach the server only at 0 s, since each gap is 20 s.
        lastFetchPaymentItemDetailsTime = currentTime;

        // The cache is used only once a catalog has loaded; before that the request goes to the
        // server even inside the window. A gap of exactly 30 000 ms counts as outside the window
        // here.
        if (gap < INTERVAL && listCachedPaymentItem != null)
        {
            if (callback != null)
            {
                ThreadUtil.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.success(paymentItemFilter(itemIDs));
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
        else
        {
            // A server fetch refreshes the whole catalog; itemIDs only shape what the callback
            // receives.
            getPaymentItemFromServer(itemIDs, callback);
        }

        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 拟拉取未消耗的商品，使用本方法获取的商品中更新本地缓存
     * 在每两次调用此方法之间间隔要大于30s，否则获取到的是上次请求结果存放在本地缓存中的数据
     * 请注意本方法不对调用次数作强制限制
     */
    public void fetchUnconsumedPurchasedItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener)
    {
        // Logged-out calls return without invoking the listener, so it never gets an answer.
        if (!isLoggedIn())
        {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long gap = currentTime - lastFetchUnconsumedPurchasedItemsTime;
        lastFetchUnconsumedPurchasedItemsTime = currentTime;

        // Strict comparison: a gap of exactly 30 000 ms is answered from the cache here, whereas
        // fetchPaymentItemDetails goes to the server at exactly 30 000 ms.
        if (gap > INTERVAL)
        {
            // Delegates to fetchAllPurchasedItems, which keeps its own timestamp and may itself
            // answer from listCachedPurchasedItems, so an open window here can still end in a
            // cached list.
            fetchAllPurchasedItems(characterID, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>()
            {
                @Override
                public void success(List<BranelinSDKPurchasedItem> purchasedItems)
                {
                    if (listener != null)
                    {
                        // The unconsumed cache is rebuilt only when a listener is given; the
                        // listener gets a copy of the map's values in HashMap order, not in the
                        // server's order.
                        unconsumedPurchasedItemsFilter(purchasedItems);
                        listener.success(new ArrayList<>(listCachedUnconsumedPurchasedItems.values
                                ()));
                    }
                }

                @Override
                public void failure(BranelinSDKError error)
                {
                    if (listener != null)
                    {
                        listener.failure(error);
                    }
                }
            });
        }
        else
        {
            if (listener != null)
            {
                ThreadUtil.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cached answers copy the unconsumed cache, which the poll may have
                        // extended since the last server fetch, so new orders can appear here
                        // without a fresh request.
                        listener.success(new ArrayList<>(listCachedUnconsumedPurchasedItems.values
                                ()));
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemsReturnCache", new HashMap()
            {{
                put("characterID", characterID);
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    public void fetchAllPurchasedItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback)
    {
        if (!isLoggedIn())
        {
            return;
        }

        // Read before the throttle check; login was just confirmed, so it is non-null, and its
        // game account ID replaces a blank characterID.
        CommonAccount account = CommonLoginManager.getInstance().getAccount();
        long currentTime = System.currentTimeMillis();
        long gap = currentTime - lastFetchAllPurchasedItemsTime;
        lastFetchAllPurchasedItemsTime = currentTime;

        // Same strict comparison and per-call timestamp as fetchUnconsumedPurchasedItems. A server
        // fetch caches both purchased and subscription lists, though only the purchased-item
        // callback is passed.
        if (gap > INTERVAL)
        {
            getPurchasedItemsFromServer(StringUtil.isBlank(characterID) ? account.getGameAccountId() : characterID, callback, null);
        }
        else
        {
            LogUtil.d("Pull purchased items from the cache");
            if (callback != null)
            {
                ThreadUtil.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Hands over the cached list itself, not a copy; it is null while no
                        // purchased-items response has arrived, for example when the first request
                        // is still pending.
                        callback.success(listCachedPurchasedItems);
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache", new HashMap()
            {{
                put("characterID", characterID);
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    public void fetchAllPurchasedSubscriptionItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callback)
    {
        if (!isLoggedIn())
        {
            return;
        }

        CommonAccount account = CommonLoginManager.getInstance().getAccount();
        long currentTime = System.currentTimeMillis();
        long gap = currentTime - lastFetchAllSubscriptionItemsTime;
        lastFetchAllSubscriptionItemsTime = currentTime;

        if (gap > INTERVAL)
        {
            // Only the subscription callback is passed, and getPurchasedItemsFromServer reports
            // errors solely to the item callback, so this callback hears of success only.
            getPurchasedItemsFromServer(StringUtil.isBlank(characterID) ? account.getGameAccountId() : characterID, null, callback);
        }
        else
        {
            LogUtil.d("Pull subscription items from the cache");
            if (callback != null)
            {
                ThreadUtil.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Returns the cached subscription list itself, which is null before the
                        // first response.
                        callback.success(listCachedSubscriptionItems);
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache", new HashMap()
            {{
                put("characterID", characterID);
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * 调用服务器消耗指定订单的商品
     */
    public void consumePurchase(final String sdkOrderId)
    {
        // Logged-out calls neither write the preference mark nor contact the server.
        if (!isLoggedIn())
        {
            return;
        }

        // 记录正在消耗的订单，轮询时不再通知这些订单
        PreferencesUtil.putString(context, sdkOrderId, sdkOrderId);

        // The mark written just above uses the order ID as both key and value; the poll treats any
        // non-blank value as being consumed and leaves that order out of notifications. It is
        // removed only on success, so after a failed consume the order stays out of listener
        // notifications.
        new CmdConsumePurchased().consume(sdkOrderId, new CmdConsumePurchased.CmdConsumePurchasedListener()
        {
            @Override
            public void onSuccess()
            {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap()
                {{
                    put("sdkOrderId", sdkOrderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("SDK consumed success");
                // 移除要消耗的订单
                PreferencesUtil.removeKey(context, sdkOrderId);

                // 消耗成功后重新拉取已购商品以刷新未消耗商品缓存
                getPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>()
                {
                    @Override
                    public void success(final List<BranelinSDKPurchasedItem> purchasedItems)
                    {
                        // The refresh uses the stored character ID, bypasses the fetch throttles
                        // without touching their timestamps, replaces listCachedPurchasedItems and
                        // rebuilds the unconsumed cache, so the order leaves the cache once the
                        // server reports it consumed.
                        LogUtil.d("Update unconsumed item cache success");
                        unconsumedPurchasedItemsFilter(purchasedItems);
                    }

                    // A failed refresh leaves the unconsumed cache unchanged, so the consumed
                    // order stays cached until a later rebuild.
                    @Override
                    public void failure(BranelinSDKError error)
                    {

                    }
                }, null);
            }

            @Override
            public void onFailure(final BranelinSDKError error)
            {
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail", new HashMap()
                {{
                    put("sdkOrderId", sdkOrderId);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("SDK consumed fail：" + error.toString());
            }
        });

        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem", new HashMap()
        {{
            put("sdkOrderId", sdkOrderId);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 发起支付
     *
     * @param paymentInfo 支付信息
     * @param callback    支付回调
     */
    public void startPayment(final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback callback)
    {

        // Checks run in this order: payment switch, login, item ID. A blank item ID throws only
        // when payment is enabled and the user is logged in; the first two failures go to the
        // callback and return without throwing.
        if (!enable)
        {
            if (callback != null)
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNotAllowedPayment).setClientMessage("SDKNotAllowedPayment").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return;
        }
        if (!isLoggedIn())
        {
            if (callback != null)
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeSDKNotLoggedIn).setClientMessage("SDKIsNotLoggedIn").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return;
        }

        if (StringUtil.isBlank(paymentInfo.getItemID()))
        {
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }

        // Missing character ID and region are written back into the caller's paymentInfo, so the
        // caller's object changes and the filled values also show up in the start-payment event.
        if (StringUtil.isBlank(paymentInfo.getCharacterID()))
        {
            paymentInfo.setCharacterID(CommonLoginManager.getInstance().getAccount().getGameAccountId());
        }

        if (StringUtil.isBlank(paymentInfo.getRegion()))
        {
            // Configuration.getLocales() exists from API 24 (N); older releases read the
            // deprecated locale field. The country code of the first locale becomes the region.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0) :
                    context.getResources().getConfiguration().locale;
            paymentInfo.setRegion(locale.getCountry());
        }

        // 商品目录尚未拉取时按商品不存在处理
        final BranelinSDKPaymentItemDetails itemDetails = listCachedPaymentItem != null ? listCachedPaymentItem.get(paymentInfo.getItemID()) : null;
        // Without a cached catalog entry the payment list is never shown and the callback receives
        // a client-domain error with code 10051.
        if (itemDetails != null)
        {
            // 展示支付方式列表，并且发起支付
            PaymentListManager.getInstance().showPaymentListUI(context, itemDetails, paymentInfo, new PaymentListManager.PaymentListAction()
            {
                // Only a failed payment-list load reaches the client from this method; success
                // just logs, and the payment goes on in onPaymentSelected.
                @Override
                public void onLoadFinished(boolean isSuccess, BranelinSDKError error)
                {
                    if (isSuccess)
                    {
                        LogUtil.d("Get payment list success");
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    }
                }

                @Override
                public void onPaymentSelected(final String sdkOrderID, BranelinSDKPaymentMethods paymentMethods)
                {
                    LogUtil.d("Payment types：" + paymentMethods.getType());
                    // The SDK order ID comes from the payment list, is stored on paymentInfo and
                    // is handed to the channel launcher for its events.
                    paymentInfo.setSdkOrderID(sdkOrderID);
                    // A non-blank store item ID from the chosen method takes the place of the
                    // catalog item ID; price is passed on as its string form.
                    String itemId = paymentMethods.getStoreItemId();
                    // 拼装支付信息
                    BranelinPayInfo branelinPayInfo = new BranelinPayInfo(StringUtil.isBlank(itemId) ? paymentInfo.getItemID() : itemId,
                            sdkOrderID, paymentMethods.getPayload(), String.valueOf(paymentMethods.getPrice()),
                            paymentMethods.getCurrency(), paymentInfo.getRegion());
                    // 选择支付方式
                    switch (paymentMethods.getType())
                    {
                        case "GOOGLE_PLAY_STORE":
                            LogUtil.d("Check google pay");
                            // A catalog type of "1" is bought on Google Play as an in-app
                            // product, any other type as a subscription.
                            launchGooglePay(branelinPayInfo, itemDetails.getType().equals("1"),
                                    paymentInfo, callback, sdkOrderID);
                            break;
                        case "ALI_PAY":
                            LogUtil.d("Check ali pay");
                            launchAliPay(branelinPayInfo, paymentInfo, callback, sdkOrderID);
                            break;
                        case "WECHAT_PAY":
                            LogUtil.d("Check wechat pay");
                            launchWeChatPay(branelinPayInfo, paymentInfo, callback, sdkOrderID);
                            break;
                        case "OPPO_PAY":
                            LogUtil.d("Check oppo pay");
                            launchOppoPay(branelinPayInfo, paymentInfo, callback, sdkOrderID);
                            break;
                        case "VIVO_PAY":
                            LogUtil.d("Check vivo pay");
                            launchVivoPay(branelinPayInfo, paymentInfo, callback, sdkOrderID);
                            break;
                        // Unknown method types launch nothing and call no client callback.
                        default:
                            break;
                    }
                }
            });
        }
        else
        {
            LogUtil.e("itemId is not exist");
            if (callback != null)
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051).setClientMessage("item id illegal!").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
        }

        // Logged for each call that passes the enable and login checks and has an item ID, whether
        // or not the item was found, and before any channel reports a result.
        BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled", new HashMap()
        {{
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
     * Expects the catalog to be loaded and to contain itemId; otherwise the chained call ends in a
     * NullPointerException.
     */
    public String getItemDisplayName(String itemId)
    {
        return listCachedPaymentItem.get(itemId).getDisplayName();
    }

    /**
     * Drops queued polls and the login listener. hasInit and loopStarted keep their values, so
     * SDKPaymentInit and the listener setters do not start polling again afterwards, while
     * resetLoopIntervalTime still queues a poll when a listener was set.
     */
    public void destroy()
    {
        CommonLoginManager.getInstance().removeOnLoginFinishedListener(loginFinishedListener);
        if (looper != null)
        {
            looper.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Always fetches the full catalog; itemIDs only filter what the callback gets and tag the
     * error event.
     */
    private void getPaymentItemFromServer(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback)
    {
        LogUtil.d("Pull the price list from the server");
        new CmdPurchaseGetCatalog().getCatalog(new CmdPurchaseGetCatalog.CmdGetCatalogListener()
        {
            @Override
            public void onSuccess(List<BranelinSDKPaymentItemDetails> paymentItemDetails)
            {
                LogUtil.d("Get the price list success：" + paymentItemDetails);

                BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc", new BranelinSDKModuleInfo("sdk", "purchase"));

                // Rebuilds into a fresh map, so items absent from the new response disappear from
                // the cache; with duplicate item IDs the later entry wins.
                synchronized (BranelinSDKPaymentManager.class)
                {
                    listCachedPaymentItem = new HashMap<>();
                    for (BranelinSDKPaymentItemDetails details : paymentItemDetails)
                    {
                        listCachedPaymentItem.put(details.getItemID(), details);
                    }

                    if (callback != null)
                    {
                        // The filter runs later on the main thread and reads the catalog as it is
                        // then, which is the map built here unless a newer response has replaced
                        // it.
                        ThreadUtil.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 返回 itemIDs 对应的商品详情
                                callback.success(paymentItemFilter(itemIDs));
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final BranelinSDKError error)
            {
                BranelinSDKEvents.logSDKError("SDK_getCatalogFail", new HashMap()
                {{
                    put("itemIDs", itemIDs);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only null selects the whole catalog; an empty array yields an empty list. Requested IDs keep
     * their order, unknown ones are skipped and repeats appear twice. Both callers reach it only
     * once a catalog has loaded.
     */
    private List<BranelinSDKPaymentItemDetails> paymentItemFilter(String[] itemIDs)
    {
        List<BranelinSDKPaymentItemDetails> list = new ArrayList<>();
        if (itemIDs != null)
        {
            for (String itemID : itemIDs)
            {
                BranelinSDKPaymentItemDetails details = listCachedPaymentItem.get(itemID);
                if (details != null)
                {
                    list.add(details);
                }
            }
        }
        else
        {
            list.addAll(listCachedPaymentItem.values());
        }
        return list;
    }

    /**
     * A blank characterID falls back to the stored one. Both result lists are cached whichever
     * callbacks are given, so polls and consume refreshes also change what the throttled fetch
     * methods return from cache.
     */
    private void getPurchasedItemsFromServer(final String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> itemCallback,
                                             final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> subscriptionCallback)
    {
        LogUtil.d("Pull purchased items from the server");
        new CmdGetPurchasedItems().getPurchasedItems(StringUtil.isBlank(characterID) ? this.characterID : characterID, new CmdGetPurchasedItems.CmdGetPurchasedItemsListener()
        {
            @Override
            public void onConsumableItemsLoaded(final List<BranelinSDKPurchasedItem> purchasedItems)
            {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                listCachedPurchasedItems = purchasedItems;
                if (itemCallback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            itemCallback.success(purchasedItems);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionItemsLoaded(final List<BranelinSDKSubscriptionItem> subscriptionItems)
            {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                listCachedSubscriptionItems = subscriptionItems;
                if (subscriptionCallback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            subscriptionCallback.success(subscriptionItems);
                        }
                    });
                }
            }

            @Override
            public void onError(final BranelinSDKError error)
            {
                // Errors go only to the item callback; when it is null, as in
                // fetchAllPurchasedSubscriptionItems, the failure is just logged.
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap()
                {{
                    put("characterID", StringUtil.isBlank(characterID) ? BranelinSDKPaymentManager.this.characterID : characterID);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (itemCallback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            itemCallback.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces the unconsumed cache with the orders whose consume state is 0. A null list leaves
     * the cache untouched and an empty list empties it. Example: orders A with state 0 and B with
     * state 1 leave only A, keyed by its SDK order ID.
     */
    private void unconsumedPurchasedItemsFilter(List<BranelinSDKPurchasedItem> purchasedItems)
    {
        if (purchasedItems == null)
        {
            return;
        }

        listCachedUnconsumedPurchasedItems.clear();
        for (BranelinSDKPurchasedItem purchasedItem : purchasedItems)
        {
            if (purchasedItem.getConsumeState() == 0)
            {
                listCachedUnconsumedPurchasedItems.put(purchasedItem.getSdkOrderID(), purchasedItem);
            }
        }
    }

    /**
     * Sets up polling once. Any queued message is dropped and the interval starts at 1 s; when
     * logged in the first poll is queued with no delay, otherwise waitingLoop is set and the login
     * listener queues it.
     */
    private void checkLoopStatus()
    {
        if (loopStarted)
        {
            return;
        }

        if (looper != null)
        {
            looper.removeCallbacksAndMessages(null);
        }
        loopIntervalTime = 1000;

        if (isLoggedIn())
        {
            LogUtil.d("The SDK is logged in, query polling is turned on, and it is queried " +
                    "immediately.");
            if (StringUtil.isBlank(characterID))
            {
                CommonAccount account = CommonLoginManager.getInstance().getAccount();
                characterID = account.getGameAccountId();
            }
            // looper must already exist here, which is why SDKPaymentInit has to precede the first
            // listener setter when the user is already logged in.
            looper.sendEmptyMessage(0);
        }
        else
        {
            LogUtil.d("The SDK is not logged in, waiting for login to open query polling");
            waitingLoop = true;
        }
        loopStarted = true;
    }

    /**
     * Each successful round adds 15 s: 1 s, 16 s, 31 s and so on, 1 s plus 15 s per round. The
     * 12th step would give 181 s and is capped to 180 s, which then holds until a reset.
     */
    private void updateLoopIntervalTime()
    {
        // 每次加长15s，最长3分钟
        loopIntervalTime += 15 * 1000;
        if (loopIntervalTime > 3 * 60 * 1000)
        {
            loopIntervalTime = 3 * 60 * 1000;
        }
    }

    /**
     * Public so the channel result handlers in this class and its callers can bring the next poll
     * forward. The interval resets even without a client listener, but then no poll is queued.
     */
    public void resetLoopIntervalTime()
    {
        loopIntervalTime = 1000;

        if (hasClientListener)
        {
            // Pending messages are removed first so that a new 1 s poll takes the place of any
            // longer wait that was already queued. A round still in flight then neither grows the
            // interval nor queues a second poll.
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
            looper.updatePending = looper.loopPending = true;
        }
    }

    /**
     * Login state is inferred only from the account object being present.
     */
    private boolean isLoggedIn()
    {
        return CommonLoginManager.getInstance().getAccount() != null;
    }

    /**
     * The flag is true exactly when the catalog type is "1" and is passed unchanged to
     * GooglePayManager.startPayment.
     */
    private void launchGooglePay(BranelinPayInfo branelinPayInfo, boolean isSubscriptionItem,
                                 final BranelinSDKPaymentInfo paymentInfo,
                                 final BranelinSDKPaymentCallback callback, final String sdkOrderId)
    {
        GooglePayManager.getInstance().startPayment(context, branelinPayInfo,
                isSubscriptionItem, new GooglePayManager.OnGooglePayResultListener()
                {
                    @Override
                    public void onGooglePayResult(int resultCode)
                    {
                        // Validation success only resets polling and tells the client nothing; a
                        // validated consumable is reported as processing. Other result codes are
                        // ignored.
                        switch (resultCode)
                        {
                            case GooglePayManager.RESULT_CODE_VALIDATE_SUCCESS:
                                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                                resetLoopIntervalTime();
                                break;
                            case GooglePayManager.RESULT_CODE_CONSUMABLE_VALIDATED:
                                if (callback != null)
                                {
                                    ThreadUtil.runOnMainThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.paymentProcessing(paymentInfo);
                                        }
                                    });
                                }
                                break;
                        }
                    }

                    @Override
                    public void onGooglePayError(int resultCode, final BranelinSDKError error)
                    {
                        // Init, parameter, inventory and user-cancel errors become paymentFailed;
                        // a failed purchase launch and a failed validation become
                        // paymentProcessing, so the client is not told those payments failed.
                        // Codes not listed are dropped without a client callback.
                        switch (resultCode)
                        {
                            case GooglePayManager.RESULT_CODE_INIT_FAILED:
                                if (callback != null)
                                {
                                    ThreadUtil.runOnMainThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.paymentFailed(paymentInfo, error);
                                        }
                                    });
                                }
                                BranelinSDKEvents.logSDKError("GooglePayApiInitFail", new HashMap()
                                {{
                                    put("sdkOrderID", sdkOrderId);
                                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                                break;
                            case GooglePayManager.RESULT_CODE_FETCH_PARAMS_FAILED:
                                if (callback != null)
                                {
                                    ThreadUtil.runOnMainThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.paymentFailed(paymentInfo, error);
                                        }
                                    });
                                }
                                break;
                            case GooglePayManager.RESULT_CODE_INVENTORY_FAILED:
                                if (callback != null)
                                {
                                    ThreadUtil.runOnMainThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.paymentFailed(paymentInfo, error);
                                        }
                                    });
                                }
                                BranelinSDKEvents.logSDKError("GoogleQueryProductFail", new HashMap()
                                {{
                                    put("sdkOrderID", sdkOrderId);
                                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                                break;
                            case GooglePayManager.RESULT_CODE_PURCHASE_FAILED:
                                if (callback != null)
                                {
                                    ThreadUtil.runOnMainThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.paymentProcessing(paymentInfo);
                                        }
                                    });
                                }
                                BranelinSDKEvents.logSDKInfo("GooglePayLaunchFailOrOvertime",
                                        new HashMap()
                                        {{
                                            put("sdkOrderID", sdkOrderId);
                                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                                break;
                            case GooglePayManager.RESULT_CODE_VALIDATE_FAILED:
                                if (callback != null)
                                {
                                    ThreadUtil.runOnMainThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.paymentProcessing(paymentInfo);
                                        }
                                    });
                                }
                                break;
                            case GooglePayManager.RESULT_CODE_USER_CANCELLED:
                                if (callback != null)
                                {
                                    ThreadUtil.runOnMainThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.paymentFailed(paymentInfo, error);
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
    }

    private void launchAliPay(BranelinPayInfo branelinPayInfo,
                              final BranelinSDKPaymentInfo paymentInfo,
                              final BranelinSDKPaymentCallback callback, final String sdkOrderId)
    {
        // onPayFailed calls paymentProcessing directly on the thread AliPayManager calls back on,
        // while the other outcomes post to the main thread; a failed validation is also reported
        // as processing and only onError is a failure.
        AliPayManager.getInstance().pay(context, branelinPayInfo, new AliPayManager.OnAliPayResultListener()
        {
            @Override
            public void onPayFailed()
            {
                if (callback != null)
                {
                    callback.paymentProcessing(paymentInfo);
                }
                BranelinSDKEvents.logSDKInfo("AliPayLaunchFailOrOvertime", new HashMap()
                {{
                    put("sdkOrderID", sdkOrderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onValidateSuccess()
            {
                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                resetLoopIntervalTime();
            }

            @Override
            public void onValidateFailed()
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentProcessing(paymentInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final BranelinSDKError error)
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
                }
            }
        });
    }

    private void launchWeChatPay(BranelinPayInfo branelinPayInfo,
                                 final BranelinSDKPaymentInfo paymentInfo,
                                 final BranelinSDKPaymentCallback callback, final String sdkOrderId)
    {
        // Launch and parameter errors become paymentFailed; a failed payment or failed validation
        // becomes paymentProcessing, the former called directly rather than through
        // ThreadUtil.runOnMainThread.
        WeChatPayManager.getInstance().startPayment(context, branelinPayInfo, new WeChatPayManager.OnWeChatPayResultListener()
        {
            @Override
            public void onPayLaunchError(final BranelinSDKError error)
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
                }
                BranelinSDKEvents.logSDKError("WeChatPayApiInitFail", new HashMap()
                {{
                    put("sdkOrderID", sdkOrderId);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onPayFailure()
            {
                if (callback != null)
                {
                    callback.paymentProcessing(paymentInfo);
                }
                BranelinSDKEvents.logSDKInfo("WeChatPayLaunchFailOrOvertime", new HashMap()
                {{
                    put("sdkOrderID", sdkOrderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onValidateSuccess()
            {
                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                resetLoopIntervalTime();
            }

            @Override
            public void onValidateFailure()
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentProcessing(paymentInfo);
                        }
                    });
                }
            }

            @Override
            public void onFetchParamsError(final BranelinSDKError error)
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
                }
            }
        });
    }

    private void launchOppoPay(BranelinPayInfo branelinPayInfo,
                               final BranelinSDKPaymentInfo paymentInfo,
                               final BranelinSDKPaymentCallback callback, final String sdkOrderId)
    {
        // Success and failure both reach the client as paymentProcessing, called directly; only
        // success resets the poll interval, and only onError reports a failure.
        OppoPayManager.getInstance().startPay(context, branelinPayInfo, new OppoPayManager.OnOppoPayResultListener()
        {
            @Override
            public void onSuccess()
            {
                if (callback != null)
                {
                    callback.paymentProcessing(paymentInfo);
                }
                resetLoopIntervalTime();
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.paymentProcessing(paymentInfo);
                }

                BranelinSDKEvents.logSDKInfo("OppoPayLaunchFailOrOvertime", new HashMap()
                {{
                    put("sdkOrderID", sdkOrderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onError(final BranelinSDKError error)
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
                }
            }
        });
    }

    private void launchVivoPay(BranelinPayInfo branelinPayInfo,
                               final BranelinSDKPaymentInfo paymentInfo,
                               final BranelinSDKPaymentCallback callback, final String sdkOrderId)
    {
        // Failed payment and failed validation both become paymentProcessing, onError becomes
        // paymentFailed, and validation success resets polling without telling the client.
        VivoPayManager.getInstance().startPay(context, branelinPayInfo, new VivoPayManager.OnVivoPayResultListener()
        {
            @Override
            public void onPayFailure()
            {
                if (callback != null)
                {
                    callback.paymentProcessing(paymentInfo);
                }

                BranelinSDKEvents.logSDKInfo("VivoPayLaunchFailOrOvertime", new HashMap()
                {{
                    put("sdkOrderID", sdkOrderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onValidateSuccess()
            {
                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                resetLoopIntervalTime();
            }

            @Override
            public void onValidateFailure()
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentProcessing(paymentInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final BranelinSDKError error)
            {
                if (callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the manager only through a WeakReference; the singleton stays reachable through
     * InstanceHolder's static field, so get() keeps returning it. Without a Looper argument the
     * Handler binds to the Looper of the thread that called SDKPaymentInit.
     */
    private static class LooperHandler extends Handler
    {
        private WeakReference<BranelinSDKPaymentManager> managerRef;
        /**
         * Per-round flags, cleared when a poll starts. One round can yield two successes, one for
         * consumables and one for subscriptions, and these flags make that round grow the interval
         * once and queue a single next poll.
         */
        boolean updatePending, loopPending;

        LooperHandler(BranelinSDKPaymentManager manager)
        {
            managerRef = new WeakReference<>(manager);
        }

        /**
         * The first success of a round grows the interval; the second one in the same round is
         * ignored.
         */
        void scheduleIntervalUpdate()
        {
            if (!updatePending)
            {
                updatePending = true;
                managerRef.get().updateLoopIntervalTime();
            }
        }

        /**
         * Queues the next poll with the interval as it stands now. Success paths call
         * scheduleIntervalUpdate first, so after the first successful round the delay is 16 s;
         * failure paths schedule without growing, so polling continues at the current interval
         * through errors.
         */
        void scheduleLoop()
        {
            if (!loopPending)
            {
                loopPending = true;
                managerRef.get().looper.sendEmptyMessageDelayed(0,
                        managerRef.get().loopIntervalTime);

            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Cleared before the request goes out so this round's callbacks can grow and
            // reschedule once each.
            updatePending = false;
            loopPending = false;

            // Handler's base handleMessage does nothing, and the message contents are not used:
            // every message means one poll round.
            super.handleMessage(msg);

            final BranelinSDKPaymentManager manager = managerRef.get();
            if (manager != null)
            {
                // Passes a null characterID, so the stored characterID is queried, and both
                // callbacks run on the main thread because getPurchasedItemsFromServer posts them
                // there.
                manager.getPurchasedItemsFromServer(null,
                        new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>()
                        {
                            @Override
                            public void success(List<BranelinSDKPurchasedItem> purchasedItems)
                            {
                                LogUtil.d("轮询中，已购消耗型商品拉取成功：" + purchasedItems);
                                // 加长轮询间隔
                                scheduleIntervalUpdate();

                                boolean hasNew = false;
                                final List<BranelinSDKPurchasedItem> list = new ArrayList<>();

                                // 将已购未消耗商品存在于缓存中并更新，区分哪些是新增的
                                for (BranelinSDKPurchasedItem item : purchasedItems)
                                {
                                    // Only consume state 0 counts. An order is new when its SDK
                                    // order ID is not yet cached, and the notification list takes
                                    // every unconsumed order without a consuming mark, new or not.
                                    if (item.getConsumeState() == 0)
                                    {
                                        if (!manager.listCachedUnconsumedPurchasedItems.containsKey(item.getSdkOrderID()))
                                        {
                                            manager.listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
                                            hasNew = true;
                                        }

                                        // 正在消耗的订单不再通知
                                        if (StringUtil.isBlank(PreferencesUtil.getString(manager.context, item.getSdkOrderID())))
                                        {
                                            list.add(item);
                                        }
                                    }
                                }

                                // 输出已购未消耗商品缓存
                                LogUtil.d("已购未消耗商品缓存：" +
                                        String.valueOf(manager.listCachedUnconsumedPurchasedItems));

                                // 有新增的未消耗商品时回调
                                if (manager.updatedCallback != null && hasNew && list.size() > 0)
                                {
                                    // Fires only when a new order appeared and at least one
                                    // unconsumed order is unmarked. Example: cache holds A, the
                                    // server returns unconsumed A and B with B marked as
                                    // consuming; hasNew is true and the callback gets [A]. Entries
                                    // are never removed here, so consumed orders stay cached until
                                    // a rebuild.
                                    manager.updatedCallback.unconsumedItemUpdated(list);

                                    BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback",
                                            new HashMap()
                                            {{
                                                List<String> sdkOrderIDS = new ArrayList<>();
                                                for (BranelinSDKPurchasedItem item : list)
                                                {
                                                    sdkOrderIDS.add(item.getSdkOrderID());
                                                }
                                                put("sdkOrderID", sdkOrderIDS);
                                            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                                }

                                // 安排下一次轮询
                                scheduleLoop();
                            }

                            // A failed fetch keeps the current interval but still queues the next
                            // poll, so errors do not stop polling.
                            @Override
                            public void failure(BranelinSDKError error)
                            {
                                LogUtil.e("轮询中，已购消耗型商品拉取失败" + error.toString());
                                // 安排下一次轮询
                                scheduleLoop();
                            }
                        }, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>()
                        {
                            @Override
                            public void success(List<BranelinSDKSubscriptionItem> subscriptionItems)
                            {
                                LogUtil.d("轮询中，已购订阅型商品拉取成功：" + subscriptionItems);
                                // 加长轮询间隔
                                scheduleIntervalUpdate();

                                boolean hasUpdate = false;
                                final List<BranelinSDKSubscriptionItem> list = new ArrayList<>();
                                // A subscription is reported when its order ID is new, or when its
                                // valid time, invalid time or state differs from the cached copy,
                                // which is then replaced. Unlike the consumable path, the callback
                                // gets only those items, and orders missing from the response stay
                                // cached.
                                for (BranelinSDKSubscriptionItem item : subscriptionItems)
                                {
                                    // 新增的订阅商品
                                    if (!manager.listCachedSubscriptionPurchasedItems.containsKey(item.getSdkOrderID()))
                                    {
                                        hasUpdate = true;
                                        manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                                        list.add(item);
                                    }
                                    else
                                    {
                                        BranelinSDKSubscriptionItem cachedItem = manager.listCachedSubscriptionPurchasedItems.get(item.getSdkOrderID());
                                        // 有效期或订阅状态有变化时更新缓存并通知
                                        boolean isNotEqual = cachedItem.getValidTime() != item.getValidTime()
                                                || cachedItem.getInvalidTime() != item.getInvalidTime()
                                                || cachedItem.getState() != item.getState();
                                        if (isNotEqual)
                                        {
                                            hasUpdate = true;
                                            manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                                            list.add(item);
                                        }
                                    }
                                }
                                // 输出已购订阅商品缓存
                                LogUtil.d("已购订阅商品缓存：" +
                                        String.valueOf(manager.listCachedSubscriptionPurchasedItems) + "  flag:" + hasUpdate + " update items:" + list);

                                // 有新增或变化的订阅商品时回调
                                if (manager.subscriptionItemUpdatedCallback != null && hasUpdate)
                                {
                                    // Example: the cache holds S1 and the response has S1 with a
                                    // changed state plus a new S2; both are stored and the
                                    // callback receives [S1, S2]. An unchanged S1 alone triggers
                                    // no callback.
                                    manager.subscriptionItemUpdatedCallback.subscriptionItemUpdated(list);

                                    BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback",
                                            new HashMap()
                                            {{
                                                List<String> sdkOrderIDS = new ArrayList<>();
                                                for (BranelinSDKSubscriptionItem i : list)
                                                {
                                                    sdkOrderIDS.add(i.getSdkOrderID());
                                                }
                                                put("sdkOrderID", sdkOrderIDS);
                                            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                                }
                                // 安排下一次轮询
                                scheduleLoop();
                            }

                            @Override
                            public void failure(BranelinSDKError error)
                            {
                                LogUtil.e("轮询中，已购订阅型商品拉取失败" + error.toString());
                                // 安排下一次轮询
                                scheduleLoop();
                            }
                        });
            }
        }
    }

}
