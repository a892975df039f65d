/*
 * Connects the game layer to the SDK through static methods. Each method either returns the SDK's
 * answer directly or starts an SDK call whose callbacks turn the result into a JSON string with
 * org.json and send it to the listener that MopubSDKCore.setCocosPluginListener installs in
 * LansaNia, under a fixed key per outcome. Every failure callback builds its payload with
 * BranelinSDKErrorToJson. The calls share the static mActivity, which init, the login and link
 * calls, the dialogs, local notifications and getAppDistributor pass to the SDK as it stands when
 * they run.
 */
package com.mopub;

import android.app.Activity;
import android.util.Log;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.lansania.common.LansaNia;
import com.lansania.common.util.Json;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.BranelinSDKInitProvider;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.push.BranelinSDKLocalMsg;
import com.branelin.sdk.push.BranelinSDKPushManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge from the game layer to the SDK. Every result goes back as a key/value string pair
 * through LansaNia's plugin listener. Each callback checks that listener for null first, so
 * results that arrive before a listener is set are dropped, not queued.
 */
public class MopubCocosPlugin implements IPublic {
    /**
     * Public and static so the host can assign it. It is read at each call, never cached, and
     * passed on unchanged, so a null value reaches the SDK as null.
     */
    public static Activity mActivity;

    public static Activity getActivity() {
        return mActivity;
    }

    // init
    public static void init(String gameContentVersion) {
        Log.i("LManager", "CocosPlugin-init-gameContentVersion:" + gameContentVersion);
        // A null or empty version becomes "0" before the configuration is built. For example,
        // init(null) and init("") both send "0", while init("1.2") sends "1.2".
        String _gameContentVersion = gameContentVersion;
        if (_gameContentVersion == null || _gameContentVersion.length() == 0) {
            _gameContentVersion = "0";
        }
        // The outcome arrives in a callback: "sdkInitSuccess" with the literal value "success", or
        // "sdkInitFailed" with the error JSON.
        BranelinSDKCore.getInstance().SDKInit(mActivity, new BranelinSDKConfiguration(_gameContentVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {

            @Override
            public void success(BranelinSDKInitResult result) {
                Log.i("LManager", "MopubCocosPlugin-init-success");
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("sdkInitSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                Log.i("LManager", "MopubCocosPlugin-init-failure");
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("sdkInitFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
        // Runs as soon as SDKInit returns, without waiting for either init callback, so LansaNia
        // starts whether or not SDK init later succeeds.
        LansaNia.init(mActivity, false);
    }


    // login
    public static void login() {
        Log.i("LManager", "Plugin-login");
        // Signs in with account type Unknow. On success the game layer gets the access token JSON
        // under "sdkLoginSuccess", which is "" if serializing it threw.
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(mActivity, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {

            @Override
            public void success(BranelinSDKLoginResult result) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("sdkLoginSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("sdkLoginFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    // 获取当前AccessToken信息
    public static String currentAccessToken() {
        // Synchronous, unlike login. If the SDK has no current token and returns null, the first
        // getter call throws inside AccessTokenToJsonStr, and the game layer gets "".
        return AccessTokenToJsonStr(BranelinSDKAccessToken.currentAccessToken());
    }

    // 账号关联 Google
    public static void linkGoogle() {
        Log.i("LManager", "linkGoogle");

        // The catch covers only exceptions thrown while the call is being made. On that path the
        // exception is logged and no key at all is sent to the game layer.
        try {
            // Results go out under the keys "sdkLinkGameCenterSuccess" and
            // "sdkLinkGameCenterFailed", so the game layer must listen for those keys for this
            // call.
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(mActivity, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    if (LansaNia.getCocosPluginListener() != null) {
                        LansaNia.getCocosPluginListener().callBackToCocos("sdkLinkGameCenterSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    if (LansaNia.getCocosPluginListener() != null) {
                        LansaNia.getCocosPluginListener().callBackToCocos("sdkLinkGameCenterFailed", BranelinSDKErrorToJson(error));
                    }
                }
            });
        } catch (Exception e1) {
            Log.i("LManager", "linkGoogle-e1");
            e1.printStackTrace();
        }

    }

    // 将AccessToken转成Json字符串
    private static String AccessTokenToJsonStr(BranelinSDKAccessToken accessToken) {
        // Writes accountID, sessionToken, an optional array of linked-account codes and
        // lastLoginTimestamp. Any exception discards the partly built object and returns "", so
        // the caller gets no partial token.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountID", accessToken.getAccountID());
            jsonObject.put("sessionToken", accessToken.getSessionToken());

            BranelinSDKLinkedAccount linkedAccount = accessToken.getLinkedAccount();
            if (null != linkedAccount) {
                // Each lookup returns null when no account of that type is linked. Only the
                // non-null results add a code below.
                BranelinSDKThirdPartyAccount guestAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount googleAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknowlinkedAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);

                // Codes are added in a fixed order: Device gives 1, Google gives 3, Unknow gives
                // 0. A token linked to a device and to Google gives [1,3], whatever order the SDK
                // stores them in.
                JSONArray linkedAccountJsonArray = new JSONArray();
                if (guestAccount != null) {
                    linkedAccountJsonArray.put(1);
                }

                if (googleAccount != null) {
                    linkedAccountJsonArray.put(3);
                }

                if (unknowlinkedAccount != null) {
                    linkedAccountJsonArray.put(0);
                }

                // The key is left out when no type matched, and also when linkedAccount is null,
                // so readers must treat a missing MopubSdkLinkedAccount as no linked accounts.
                if (!(linkedAccountJsonArray.length() == 0)) {
                    jsonObject.put("MopubSdkLinkedAccount", linkedAccountJsonArray);
                }
            }
            jsonObject.put("lastLoginTimestamp", accessToken.getLastLoginTimestamp());
            LogUtil.e("currentToken" + jsonObject.toString());
            return jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 将SupereraSDKError转成Json字符串
    private static String BranelinSDKErrorToJson(BranelinSDKError sdkError) {
        // Built outside the try, so a failure part way still returns the keys written before it.
        // The result is never "", which BranelinSDKErrorWithExtraDataTOJson relies on.
        JSONObject errorJson = new JSONObject();
        try {

            // If sdkError is null, this first getter throws, and the catch below leaves errorJson
            // as "{}".
            errorJson.put("errorDomain", sdkError.getErrorDomain());
            errorJson.put("domainCode", sdkError.getDomainCode());

            // The domain message is read as JSON and its state.msg is kept. For example,
            // {"state":{"msg":"expired"}} gives "expired", while plain text such as timeout, or
            // JSON without state.msg, leaves the literal string "null".
            String sdkMsg = "null";
            try {
                JSONObject jsonObject = new JSONObject(sdkError.getDomainMessage());
                JSONObject sdkState = jsonObject.getJSONObject("state");
                sdkMsg = sdkState.getString("msg");
            } catch (Exception e) {
                Log.e("LManager", "BranelinSDKError---domainMessage---isNotJson:" + e);
            }
            // Set after the nested try, so a domain message that cannot be parsed still leaves
            // clientCode, clientMessage and exception to be written.
            errorJson.put("domainMessage", sdkMsg);
            errorJson.put("clientCode", sdkError.getClientCode());
            errorJson.put("clientMessage", sdkError.getClientMessage());

            String errorString = "";

            // Holds the exception's own description. It is "" when the error carries no exception.
            if (sdkError.getException() != null) {
                errorString = sdkError.getException().toString();
            }
            errorJson.put("exception", errorString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorJson.toString();
    }


    // 查询是否有广告
    public static boolean hasRewardedVideo(String placementID) {
        // Ad queries and show calls are synchronous pass-throughs. The placement ID goes on
        // unchanged, and no ad result passes through the plugin listener here.
        return BraneLinSDK.hasRewardedVideo(placementID);
    }

    public static boolean hasInterstitial(String placementID) {
        return BraneLinSDK.hasInterstitial(placementID);
    }

    // 展示广告
    public static void showVideoAd(String placementID) {
        BraneLinSDK.showVideoAd(placementID);
    }

    public static void showInterstitialAd(String placementID) {
        BraneLinSDK.showInterstitialAd(placementID);
    }

    // banner 显示和关闭
    public static void showBanner(int position) {
        // The position int goes on as is. No range is checked here.
        BraneLinSDK.showBanner(position);
    }

    public static void dismissBanner() {
        BraneLinSDK.dismissBanner();
    }

    // ----------------------支付-------------------------------

    private static final String PAYMENT_CALLBACK_UNCONSUMEDITEMUPDATED = "unconsumedItemUpdated";

    /**
     * Keys the game layer receives for payment events. Each name is sent exactly as spelled, so
     * renaming one breaks matching on the game side.
     */
    private static final String PAYMENT_CALLBACK_FETCHPAYMENTITEMDETAILSSUCCESS = "fetchPaymentItemDetailsSuccess";
    private static final String PAYMENT_CALLBACK_FETCHPAYMENTITEMDETAILSFAILED = "fetchPaymentItemDetailsFailed";

    private static final String PAYMENT_CALLBACK_PAYMENTPROCESSING = "paymentProcessing";
    private static final String PAYMENT_CALLBACK_PAYMENTFAILED = "paymentFailed";

    // 注册未消耗订单监听
    public static void setUnconsumedItemUpdatedListener() {

        // Once set, each update from the SDK sends the whole list it delivers under
        // "unconsumedItemUpdated".
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> list) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos(PAYMENT_CALLBACK_UNCONSUMEDITEMUPDATED, purchasedItemListToJsonStr(list));
                }
            }
        });
    }

    // 将SupereraSDKPurchasedItem列表转成Json字符串
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> itemList) {
        // An empty list gives "[]". A null list throws in the loop, the exception is caught, and
        // the result is "". The output has the same fields as unconsumedPurchasedItemsToJsonStr,
        // so game code reads either payload the same way.
        try {
            JSONArray jsonArrayForItemList = new JSONArray();
            for (BranelinSDKPurchasedItem item : itemList) {
                JSONObject jsonObjectForItem = new JSONObject();
                jsonObjectForItem.put("itemID", item.getItemID());
                jsonObjectForItem.put("sdkOrderID", item.getSdkOrderID());
                // Renames the SDK's date getters to the keys purchaseTimeMS and consumeTimeMS. The
                // values are passed through without any conversion.
                jsonObjectForItem.put("purchaseTimeMS", item.getPurchaseDate());
                jsonObjectForItem.put("consumeTimeMS", item.getConsumeDate());
                jsonObjectForItem.put("consumeState", item.getConsumeState());
                jsonArrayForItemList.put(jsonObjectForItem);
            }
            LogUtil.e(PAYMENT_CALLBACK_UNCONSUMEDITEMUPDATED + "：" + jsonArrayForItemList.toString());
            return jsonArrayForItemList.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 拉取后台商品详情列表
    public static void fetchPaymentItemDetails() {
        // Success sends the item detail array under "fetchPaymentItemDetailsSuccess". Failure
        // sends the error JSON under "fetchPaymentItemDetailsFailed".
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> detailList) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos(PAYMENT_CALLBACK_FETCHPAYMENTITEMDETAILSSUCCESS, paymentItemDetailsListToJsonStr(detailList));
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos(PAYMENT_CALLBACK_FETCHPAYMENTITEMDETAILSFAILED, BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    // 将SupereraSDKPaymentItemDetails列表转成Json字符串
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> detailsList) {
        // Each detail becomes one object with six keys. An empty list gives "[]", and any
        // exception gives "" rather than a partial array.
        try {
            JSONArray jsonArrayForItemList = new JSONArray();
            for (BranelinSDKPaymentItemDetails item : detailsList) {
                JSONObject jsonObjectForItem = new JSONObject();
                jsonObjectForItem.put("itemID", item.getItemID());
                jsonObjectForItem.put("displayName", item.getDisplayName());
                jsonObjectForItem.put("price", item.getPrice());
                jsonObjectForItem.put("currency", item.getCurrency());
                jsonObjectForItem.put("formattedPrice", item.getFormattedPrice());
                jsonObjectForItem.put("type", item.getType());
                jsonArrayForItemList.put(jsonObjectForItem);
            }
            return jsonArrayForItemList.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 开始支付
    public static void startPayment(String itemID, String cpOrderID, String characterID, String serverID, String characterName, String serverName) {
        // The third and fourth arguments are always 0L and null.
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterName, characterID, serverID, serverName);
        // The constructor above gets characterName before characterID and serverID before
        // serverName, in a different order from this method's parameters. Keep that mapping if
        // either signature changes.
        BranelinSDKPaymentManager.getInstance().startPayment(paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo pmtInfo) {
                if (LansaNia.getCocosPluginListener() != null) {
                    // Only processing and failure are reported through this callback. The info is
                    // serialized as the SDK hands it back, which is "" if serializing it throws.
                    LansaNia.getCocosPluginListener().callBackToCocos(PAYMENT_CALLBACK_PAYMENTPROCESSING, paymentInfoToJsonStr(pmtInfo));
                }
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo pmtInfo, BranelinSDKError error) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos(PAYMENT_CALLBACK_PAYMENTFAILED, BranelinSDKErrorWithExtraDataTOJson(pmtInfo, error));
                }
            }
        });
    }

    /**
     * Writes nine payment fields. The exception is swallowed without logging, so "" is the only
     * sign that serializing failed.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo info) {
        try {
            JSONObject jsonObjectForItem = new JSONObject();
            jsonObjectForItem.put("itemID", info.getItemID());
            jsonObjectForItem.put("cpOrderID", info.getCpOrderID());
            jsonObjectForItem.put("sdkOrderID", info.getSdkOrderID());
            jsonObjectForItem.put("price", info.getPrice());
            jsonObjectForItem.put("currency", info.getCurrency());
            jsonObjectForItem.put("characterName", info.getCharacterName());
            jsonObjectForItem.put("characterID", info.getCharacterID());
            jsonObjectForItem.put("serverName", info.getServerName());
            jsonObjectForItem.put("serverID", info.getServerID());
            return jsonObjectForItem.toString();

        } catch (Exception e) {
            // errors yield an empty string
        }
        return "";
    }

    // 将支付时错误信息转成Json字符串
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo pmtInfo, BranelinSDKError error) {
        // Nests the error and the payment info as objects. The error goes in first, so it survives
        // on its own: when paymentInfoToJsonStr returns "", parsing "" throws, the catch skips
        // paymentInfo, and the result is {"MopubSDKError":{...}}.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("MopubSDKError", new JSONObject(BranelinSDKErrorToJson(error)));
            jsonObject.put("paymentInfo", new JSONObject(paymentInfoToJsonStr(pmtInfo)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }

    // 获取未消耗物品列表
    public static void fetchUnconsumedPurchasedItems() {
        // The success key "fetchUnconsumedPurchasedItems" and the failure key
        // "fetchUnconsumedPurchasedItemFailedDelegate" are sent exactly as spelled.
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> list) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("fetchUnconsumedPurchasedItems", unconsumedPurchasedItemsToJsonStr(list));
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    // 将SupereraSDKPurchasedItem列表转成Json字符串
    private static String unconsumedPurchasedItemsToJsonStr(List<BranelinSDKPurchasedItem> itemList) {
        // Differs from purchasedItemListToJsonStr only in its log prefix. A null list gives "",
        // and an empty list gives "[]".
        try {
            JSONArray jsonArrayForItemList = new JSONArray();
            for (BranelinSDKPurchasedItem item : itemList) {
                JSONObject jsonObjectForItem = new JSONObject();
                jsonObjectForItem.put("itemID", item.getItemID());
                jsonObjectForItem.put("sdkOrderID", item.getSdkOrderID());
                jsonObjectForItem.put("purchaseTimeMS", item.getPurchaseDate());
                jsonObjectForItem.put("consumeTimeMS", item.getConsumeDate());
                jsonObjectForItem.put("consumeState", item.getConsumeState());
                jsonArrayForItemList.put(jsonObjectForItem);
            }
            LogUtil.e("unconsumedPurchasedItems：" + jsonArrayForItemList.toString());
            return jsonArrayForItemList.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    // 获取所有物品列表
    public static void fetchAllPurchasedItems() {
        // Success sends its list through unconsumedPurchasedItemsToJsonStr, so the log prefix says
        // unconsumedPurchasedItems even for the full list.
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {

            @Override
            public void success(List<BranelinSDKPurchasedItem> obj) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("fetchAllPurchasedItems", unconsumedPurchasedItemsToJsonStr(obj));
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
                }
            }
        });

    }


    // 消耗 非订阅类商品
    public static void consumePurchase(String paymentInfoSdkOrderID) {
        // Sends the order ID to the SDK unchanged and returns nothing. No consume result is sent
        // to the game layer from here.
        BranelinSDKPaymentManager.getInstance().consumePurchase(paymentInfoSdkOrderID);
    }


    // 恢复订阅
    public static void restoreSubscription() {
        // Success sends the literal "success" with no data. Failure sends the error JSON under
        // "restoreSubscriptionFailed".
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("restoreSubscriptionSuccess", "success");
                }
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
                }
            }
        });

    }

    /**
     * Used both as the callback key and as the log prefix in subscriptionItemListToJsonStr.
     */
    private static final String PAYMENT_CALLBACK_SUBSCRIPTIONITEMUPDATED = "subscriptionItemUpdated";

    // 注册订阅服务监听
    public static void setSubscriptionIntemUpdatedlistener() {
        // Once set, each subscription update sends the full delivered list as JSON under
        // "subscriptionItemUpdated".
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> list) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos(PAYMENT_CALLBACK_SUBSCRIPTIONITEMUPDATED, subscriptionItemListToJsonStr(list));
                }
            }
        });
    }

    // 将SupereraSDKSubscriptionItem列表转成Json字符串
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> itemList) {
        // Renames getValidTime and getInvalidTime to validTimeMS and invalidTimeMS and passes
        // their values unchanged. A null list gives "", and an empty list gives "[]".
        try {
            JSONArray jsonArrayForItemList = new JSONArray();
            for (BranelinSDKSubscriptionItem item : itemList) {
                JSONObject jsonObjectForItem = new JSONObject();
                jsonObjectForItem.put("itemID", item.getItemID());
                jsonObjectForItem.put("sdkOrderID", item.getSdkOrderID());
                jsonObjectForItem.put("validTimeMS", item.getValidTime());
                jsonObjectForItem.put("invalidTimeMS", item.getInvalidTime());
                jsonObjectForItem.put("state", item.getState());
                jsonArrayForItemList.put(jsonObjectForItem);
            }
            LogUtil.e(PAYMENT_CALLBACK_SUBSCRIPTIONITEMUPDATED + "：" + jsonArrayForItemList.toString());
            return jsonArrayForItemList.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 拉取全部订阅物品
    public static void fetchAllPurchasedSubscriptionItems() {
        // Success uses subscriptionPurchasedItemsToJsonStr. That gives the same fields as the
        // update listener's payload but logs with a different prefix.
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> list) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(list));
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    // 将SupereraSDKSubscriptionItem列表转成Json字符串
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> itemList) {
        // Produces the same five keys as subscriptionItemListToJsonStr. Any exception returns ""
        // instead of the items gathered so far.
        try {
            JSONArray jsonArrayForItemList = new JSONArray();
            for (BranelinSDKSubscriptionItem item : itemList) {
                JSONObject jsonObjectForItem = new JSONObject();
                jsonObjectForItem.put("itemID", item.getItemID());
                jsonObjectForItem.put("sdkOrderID", item.getSdkOrderID());
                jsonObjectForItem.put("validTimeMS", item.getValidTime());
                jsonObjectForItem.put("invalidTimeMS", item.getInvalidTime());
                jsonObjectForItem.put("state", item.getState());
                jsonArrayForItemList.put(jsonObjectForItem);
            }
            LogUtil.e("subscriptionPurchasedItems：" + jsonArrayForItemList.toString());
            return jsonArrayForItemList.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    // ----------------------数据统计-------------------------------

    // 用户自定义事件
    public static void logCustomEvent(String eventName, String data) {
        // Parses data into a map, then logs the event with it.
        Log.e("LManager", "logCustomEvent:" + eventName + " " + data);

        Map<String, String> map = null;
        try {
            // Only JSONException is caught. If parsing throws it, map stays null and the event is
            // still logged with a null map. Any other exception escapes this method and no event
            // is logged.
            map = Json.jsonStringToMap(data);
            Log.e("LManager", "data:" + map);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        BranelinSDKEvents.logCustomEvent(eventName, map);
    }

    // 角色登录
    public static void logPlayerInfo(
            String characterID,
            String characterName,
            int level,
            String serverID,
            String serverName) {
        // The SDK takes the arguments in the order name, ID, level, server name, server ID, which
        // differs from this method's parameter order.
        BranelinSDKEvents.logPlayerInfo(characterName, characterID, level, serverName, serverID);
    }

    // 开始关卡
    public static void logStartLevel(String levelID) {
        // The level, skin and ad entrance methods below forward a single ID unchanged. None of
        // them sends anything back to the game layer.
        BranelinSDKEvents.logStartLevel(levelID);
    }

    // 完成关卡
    public static void logFinishLevel(String levelID) {
        BranelinSDKEvents.logFinishLevel(levelID);
    }

    // 解锁关卡
    public static void logUnlockLevel(String levelID) {
        BranelinSDKEvents.logUnlockLevel(levelID);
    }

    // 跳过关卡
    public static void logSkipLevel(String levelID) {
        BranelinSDKEvents.logSkipLevel(levelID);
    }

    // 使用皮肤
    public static void logSkinUsed(String skinID) {
        BranelinSDKEvents.logSkinUsed(skinID);
    }

    // 广告环节
    public static void logAdEntrancePresent(String placeID) {
        BranelinSDKEvents.logAdEntrancePresent(placeID);
    }

    public static void getInGameOnlineParams() {
        // Each parameter update from the SDK sends the whole map as a JSON object under
        // "inGameOnlineParams".
        BraneLinSDK.getInGameOnlineParams(new LansaNia.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> map) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("inGameOnlineParams", mapParamsToJson(map));
                }
            }
        });
    }

    /**
     * The object is created outside the try, so an entry that put rejects, or a throwing iterator,
     * stops the loop but keeps the entries written before it. A null map throws at once and gives
     * "{}". For example, {a=1, b=2} gives {"a":"1","b":"2"}.
     */
    private static String mapParamsToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }

        return json.toString();
    }


    public static boolean openJoinChatGroup() {

        // Returns the SDK's boolean directly. Nothing is reported through the plugin listener.
        return BranelinSDKCore.getInstance().openJoinChatGroup(mActivity);
    }

    public static boolean openRatingView() {

        return BranelinSDKCore.getInstance().openRatingView(mActivity);
    }

    /**
     * All five strings go to the local message unchanged. fireTime is not parsed or checked here,
     * and the SDK's boolean is returned as is.
     */
    public static boolean addLocalNotification(String title, String content, String fireTime, String tag, String data) {
        BranelinSDKLocalMsg localMsg = new BranelinSDKLocalMsg(title, content, fireTime, tag, data);
        return BranelinSDKPushManager.getInstance().addLocalNotification(mActivity, localMsg);
    }

    public static void getAFInstallConversionData(){
        // Sets the listener statically on the init provider. When conversion data loads, it is
        // sent as a JSON object under "aFInstallConversionData" through mapParamsToJson.
        BranelinSDKInitProvider.setListener(new BranelinSDKInitProvider.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                if (LansaNia.getCocosPluginListener() != null) {
                    LansaNia.getCocosPluginListener().callBackToCocos("aFInstallConversionData", mapParamsToJson(data));
                }
            }
        });
    }

    public static String getAppDistributor() {
        // Synchronous. It returns whatever string the init provider gives for mActivity.
        return BranelinSDKInitProvider.getAppDistributor(mActivity);
    }
}
