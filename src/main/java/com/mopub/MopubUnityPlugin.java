/*
 * Bridges Unity scripts to an Android game SDK: Unity calls the public static methods, and they
 * forward to the core, login, payment, push, event and ad singletons. Asynchronous results come
 * back through callBackToUnity, which sends a message to the MopubManager object, using one Unity
 * method name per outcome and one string as the payload. Private converters flatten SDK objects
 * into JSON text before sending. If an exception is thrown while a converter builds its output,
 * the list and token converters return an empty string, while the error converters return whatever
 * keys were already added. The static mContext and mActivity fields are shared state that almost
 * every call reads, so they must be set before any bridge method runs.
 */
package com.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.lansania.common.LansaNia;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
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
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MopubUnityPlugin implements IPublic {
    /**
     * Only gates the echo log in callBackToUnity; the other Log.i calls in this class print
     * whatever this flag holds.
     */
    private static boolean isDebug = false;
    /**
     * Name of the Unity GameObject that receives every callback; the scene object must carry this
     * exact name or the messages go nowhere.
     */
    public static final String UNITY_CLASS = "MopubManager";
    /**
     * Nothing in this class assigns these two fields, so they must be set before use. login casts
     * mContext to Activity, so mContext must be an Activity; exitGame and linkGoogle use
     * mActivity.
     */
    public static Activity mActivity;
    public static Context mContext;

    public MopubUnityPlugin() {}

    public static Context getContext() {
        return mContext;
    }

    public static Activity getActivityContext() {
        return mActivity;
    }

    public static void showDebugLog(boolean isDebug) {
        MopubUnityPlugin.isDebug = isDebug;
    }

    /**
     * UnitySendMessage invokes the method named callbackName on the GameObject objName, with data
     * as its single string argument. The Unity-side method names must match the literals used here
     * exactly, for example "sdkLoginSuccess" or "paymentFailed".
     */
    private static void callBackToUnity(String objName, String callbackName, String data) {
        if (isDebug) {
            Log.i("LManager", "for unity:" + callbackName + " " + data);
        }

        UnityPlayer.UnitySendMessage(objName, callbackName, data);
    }

    /**
     * Starts the core SDK with the content version as its configuration, then starts LansaNia with
     * the same mode flag. The result of the core init reaches Unity only through the two callbacks
     * below.
     */
    public static void init(String gameContentVersion, boolean isMO) {
        Context context = getContext();
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion + "--isMO:" + isMO);
        String appVersion = gameContentVersion;
        // A null or empty version becomes "0"; any other value, such as "1.2.0", is passed on
        // unchanged.
        if (gameContentVersion == null || gameContentVersion.length() == 0) {
            appVersion = "0";
        }
        // When isMO is true the core SDK init is skipped and no sdkInitSuccess or sdkInitFailed
        // message is ever sent to Unity; only LansaNia.init runs.
        if (!isMO) {
            BranelinSDKCore.getInstance().SDKInit(context, new BranelinSDKConfiguration(appVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
                public void success(BranelinSDKInitResult result) {
                    Log.i("LManager", "MopubUnityPlugin-init-success");
                    callBackToUnity(UNITY_CLASS, "sdkInitSuccess", "success");
                }

                public void failure(BranelinSDKError error) {
                    Log.i("LManager", "MopubUnityPlugin-init-failure");
                    callBackToUnity(UNITY_CLASS, "sdkInitFailed", BranelinSDKErrorToJson(error));
                }
            });
        }

        // Runs in both modes, right after the core init is requested, without waiting for its
        // success or failure callback.
        LansaNia.init(context, isMO);
    }

    /**
     * Always passes isMO false, so the core SDK init and its Unity callbacks take place. The log
     * line runs after init has returned, not after the SDK has finished.
     */
    public static void init(String gameContentVersion) {
        init(gameContentVersion, false);
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion);
    }

    //错误信息，转成JSON格式，同init回调中的错误信息
    public static String BranelinSDKErrorToJson(BranelinSDKError error) {
        JSONObject errorJson = new JSONObject();

        try {
            errorJson.put("errorDomain", error.getErrorDomain());
            errorJson.put("domainCode", error.getDomainCode());
            errorJson.put("domainMessage", error.getDomainMessage());
            errorJson.put("clientCode", error.getClientCode());
            errorJson.put("clientMessage", error.getClientMessage());
            String exceptionMsg = "";
            if (error.getException() != null) {
                exceptionMsg = error.getException().toString();
            }

            errorJson.put("exception", exceptionMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorJson.toString();
    }

    //登录
    public static void login() {
        Log.i("LManager", "Plugin-login");
        Context context = getContext();
        BranelinSDKLoginManager.getInstance().autoLoginAndLink((Activity) context, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            public void success(BranelinSDKLoginResult result) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Unlike login, uses mActivity and the Google Play priority flow. The outer try only covers
     * exceptions thrown while starting the call, not those raised later inside the callbacks; the
     * Unity method names are used as they stand.
     */
    public static void linkGoogle() {
        Log.i("LManager", "linkGoogle");

        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(getActivityContext(), new BranelinSDKCallback<BranelinSDKLoginResult>() {
                public void success(BranelinSDKLoginResult result) {
                    Log.i("LManager", "linkGoogle-success-callback");
                    String resultStr = AccessTokenToJsonStr(result.getAccessToken());
                    Log.i("LManager", "linkGoogle-success-callback--result");
                    MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccess", resultStr);
                    Log.i("LManager", "linkGoogle-success-callback--finish");
                }

                public void failure(BranelinSDKError error) {
                    Log.i("LManager", "linkGoogle-failure-callback");
                    MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccessFailed", BranelinSDKErrorToJson(error));
                }
            });
        } catch (Exception e) {
            Log.i("LManager", "linkGoogle-e1");
            e.printStackTrace();
        }
    }

    //更新角色信息
    public static void onRoleLoaded(String playerId, String playerName, String playerLevel, String serverId, String serverName, String chapter, int combatValue, int pointValue) {
        Context context = getContext();
        BranelinSDKRoleInfo sdkRoleInfo = new BranelinSDKRoleInfo(context, playerId, playerName, playerLevel, serverId, serverName);
        sdkRoleInfo.setChapter(chapter);
        HashMap<String,Number> ext = new HashMap<>();
        ext.put("combatValue", combatValue);
        ext.put("pointValue", pointValue);
        sdkRoleInfo.setExt(ext);
        BranelinSDKCore.getInstance().onRoleLoaded(sdkRoleInfo);
    }

    //退出游戏
    public static void exitGame() {
        Context context = getContext();
        BranelinSDKCore.getInstance().exitGame(context, new BranelinSDKCallback<String>() {
            public void success(String result) {
                mActivity.finish();
            }

            public void failure(BranelinSDKError error) {
            }
        });
    }

    //玩家信息，转成JSON格式
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken accessToken) {
        String accessTokenStr = "";

        try {
            JSONObject jo = new JSONObject();
            jo.put("accountID", accessToken.getAccountID());

            jo.put("sessionToken", accessToken.getSessionToken());
            BranelinSDKLinkedAccount linkedAccount = accessToken.getLinkedAccount();
            if (linkedAccount != null) {
                BranelinSDKThirdPartyAccount deviceAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount googleAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknownAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                // Codes are added in a fixed order, device then Google then unknown; a token
                // linked to device and Google yields [1,3].
                JSONArray accountList = new JSONArray();
                if (deviceAccount != null) {
                    accountList.put(1);
                }
                if (googleAccount!= null) {
                    accountList.put(3);
                }

                if (unknownAccount!= null) {
                    accountList.put(0);
                }

                // The key is left out entirely when no linked account of these three types exists,
                // so Unity must treat a missing key as an empty list.
                if (accountList.length() != 0) {
                    jo.put("MopubSdkLinkedAccount", accountList);
                }
            }

            jo.put("lastLoginTimestamp", accessToken.getLastLoginTimestamp());
            accessTokenStr = jo.toString();
            // Logged at error level whatever isDebug holds.
            LogUtil.e("currentToken accountID:" + accessToken.getAccountID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accessTokenStr;
    }

    /**
     * Every update of the unconsumed list is pushed to Unity as unconsumedItemUpdated, encoded by
     * purchasedItemListToJsonStr.
     */
    public static void setUnconsumedItemUpdatedListener() {
        // Registered with a null character id, as the other plugins do.
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> unconsumedItems) {
                callBackToUnity(UNITY_CLASS, "unconsumedItemUpdated", MopubUnityPlugin.purchasedItemListToJsonStr(unconsumedItems));
            }
        });
    }

    /**
     * Returns a JSON array whose elements are strings, each holding one item's JSON text, for
     * example ["{\"itemID\":\"gem_100\",\"sdkOrderID\":\"o1\",...}"], so Unity must parse twice.
     * An empty list gives "[]"; a null list throws inside the try and gives "".
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> unconsumedItems) {
        String purchasedItemListStr = "";

        try {
            JSONArray ret = new JSONArray();
            Iterator i = unconsumedItems.iterator();

            while(i.hasNext()) {
                BranelinSDKPurchasedItem item = (BranelinSDKPurchasedItem)i.next();
                JSONObject jo = new JSONObject();
                jo.put("itemID", item.getItemID());
                jo.put("sdkOrderID", item.getSdkOrderID());
                jo.put("purchaseTimeMS", item.getPurchaseDate());
                jo.put("consumeTimeMS", item.getConsumeDate());
                jo.put("consumeState", item.getConsumeState());
                // Adds the object's text rather than the object itself, which is what makes each
                // element a string.
                ret.put(jo.toString());

            }

            purchasedItemListStr = ret.toString();
            LogUtil.e("unconsumedItemUpdated：" + purchasedItemListStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return purchasedItemListStr;
    }

    /**
     * Every update of the effective subscriptions is pushed to Unity as subscriptionItemUpdated,
     * with the same string-element array layout as the purchase lists.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> effectiveSubscriptionItems) {
                callBackToUnity(UNITY_CLASS, "subscriptionItemUpdated", subscriptionItemListToJsonStr(effectiveSubscriptionItems));
            }
        });
    }

    /**
     * Same layout and failure behaviour as purchasedItemListToJsonStr, but each element carries
     * itemID, sdkOrderID, validTimeMS, invalidTimeMS and state.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> items) {
        String subscriptionItemListStr = "";

        try {
            JSONArray ret = new JSONArray();
            Iterator i = items.iterator();

            while(i.hasNext()) {
                BranelinSDKSubscriptionItem item = (BranelinSDKSubscriptionItem)i.next();
                JSONObject jo = new JSONObject();
                jo.put("itemID", item.getItemID());
                jo.put("sdkOrderID", item.getSdkOrderID());
                jo.put("validTimeMS", item.getValidTime());
                jo.put("invalidTimeMS", item.getInvalidTime());
                jo.put("state", item.getState());
                ret.put(jo.toString());

            }

            subscriptionItemListStr = ret.toString();
            LogUtil.e("subscriptionItemUpdated：" + subscriptionItemListStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subscriptionItemListStr;
    }

    /**
     * Asks for store item details with a null first argument; the result goes back as
     * fetchPaymentItemDetailsSuccess or fetchPaymentItemDetailsFailed.
     */
    public static void fetchPaymentItemDetails() {
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            public void success(List<BranelinSDKPaymentItemDetails> result) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsSuccess", MopubUnityPlugin.paymentItemDetailsListToJsonStr(result));
            }

            public void failure(BranelinSDKError error) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsFailed", MopubUnityPlugin.BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Each element is again an item's JSON text, with itemID, displayName, price, currency,
     * formattedPrice and type. Unlike the purchase converters it writes no log line.
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> items) {
        String itemDetailsListStr = "";

        try {
            JSONArray ret = new JSONArray();
            Iterator i = items.iterator();

            while(i.hasNext()) {
                BranelinSDKPaymentItemDetails item = (BranelinSDKPaymentItemDetails)i.next();
                JSONObject jo = new JSONObject();
                jo.put("itemID", item.getItemID());
                jo.put("displayName", item.getDisplayName());
                jo.put("price", item.getPrice());
                jo.put("currency", item.getCurrency());
                jo.put("formattedPrice", item.getFormattedPrice());
                jo.put("type", item.getType());
                ret.put(jo.toString());
            }

            itemDetailsListStr = ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemDetailsListStr;
    }

    /**
     * The success method name carries no Success suffix, while the failure name ends in
     * FailedDelegate; the Unity side must use these exact names.
     */
    public static void fetchUnconsumedPurchasedItems() {
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            public void success(List<BranelinSDKPurchasedItem> result) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItems", MopubUnityPlugin.unconsumedPurchasedItemsToJsonStr(result));
            }

            public void failure(BranelinSDKError error) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItemFailedDelegate", MopubUnityPlugin.BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Produces exactly the same output as purchasedItemListToJsonStr; only the log label differs.
     */
    private static String unconsumedPurchasedItemsToJsonStr(List<BranelinSDKPurchasedItem> unconsumedPurchasedItems) {
        String purchasedItemListStr = "";

        try {
            JSONArray ret = new JSONArray();
            Iterator i = unconsumedPurchasedItems.iterator();

            while(i.hasNext()) {
                BranelinSDKPurchasedItem item = (BranelinSDKPurchasedItem)i.next();
                JSONObject jo = new JSONObject();
                jo.put("itemID", item.getItemID());
                jo.put("sdkOrderID", item.getSdkOrderID());
                jo.put("purchaseTimeMS", item.getPurchaseDate());
                jo.put("consumeTimeMS", item.getConsumeDate());
                jo.put("consumeState", item.getConsumeState());
                ret.put(jo.toString());
            }

            purchasedItemListStr = ret.toString();
            LogUtil.e("unconsumedPurchasedItems：" + purchasedItemListStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return purchasedItemListStr;
    }

    /**
     * Produces the same output as subscriptionItemListToJsonStr; only the log label differs.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItems) {
        String subscriptionItemListStr = "";

        try {
            JSONArray ret = new JSONArray();
            Iterator i = subscriptionItems.iterator();

            while(i.hasNext()) {
                BranelinSDKSubscriptionItem item = (BranelinSDKSubscriptionItem)i.next();
                JSONObject jo = new JSONObject();
                jo.put("itemID", item.getItemID());
                jo.put("sdkOrderID", item.getSdkOrderID());
                jo.put("validTimeMS", item.getValidTime());
                jo.put("invalidTimeMS", item.getInvalidTime());
                jo.put("state", item.getState());
                ret.put(jo.toString());
            }

            subscriptionItemListStr = ret.toString();
            LogUtil.e("subscriptionPurchasedItems：" + subscriptionItemListStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subscriptionItemListStr;
    }

    public static void fetchAllPurchasedItems() {
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            public void success(List<BranelinSDKPurchasedItem> result) {
                // All purchased items reuse the unconsumed-item converter, because both are lists
                // of BranelinSDKPurchasedItem.
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItems", MopubUnityPlugin.unconsumedPurchasedItemsToJsonStr(result));
            }

            public void failure(BranelinSDKError error) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItemFailedDelegate", MopubUnityPlugin.BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The success payload uses the subscription converter, so its elements carry validity times
     * and state rather than purchase and consume times.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            public void success(List<BranelinSDKSubscriptionItem> result) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItems", MopubUnityPlugin.subscriptionPurchasedItemsToJsonStr(result));
            }

            public void failure(BranelinSDKError error) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItemsFailedDelegate", MopubUnityPlugin.BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Success sends the fixed string "success" rather than JSON; failure sends the usual error
     * object.
     */
    public static void restoreSubscription() {
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            public void restoreSuccess() {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "restoreSubscriptionSuccess", "success");
            }

            public void restoreFailed(BranelinSDKError error) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "restoreSubscriptionFailed", MopubUnityPlugin.BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Passes the item ID straight on; this method gives Unity no callback about the result.
     */
    public static void consumePurchase(String itemID) {
        BranelinSDKPaymentManager.getInstance().consumePurchase(itemID);
    }

    /**
     * Builds the payment with price 0 and currency null; the constructor takes characterName
     * before characterID, unlike this method's parameter order. Only the processing and failure
     * outcomes are forwarded to Unity, as paymentProcessing and paymentFailed.
     */
    public static void startPayment(String itemID, String cpOrderID, String characterID, String characterName, String serverID, String serverName) {
        // Price is sent as 0 and currency as null.
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterName, characterID, serverID, serverName);
        BranelinSDKPaymentManager.getInstance().startPayment(paymentInfo, new BranelinSDKPaymentCallback() {
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "paymentProcessing", MopubUnityPlugin.paymentInfoToJsonStr(paymentInfo));
            }

            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                MopubUnityPlugin.callBackToUnity(UNITY_CLASS, "paymentFailed", MopubUnityPlugin.BranelinSDKErrorWithExtraDataTOJson(paymentInfo, error));
            }
        });
    }

    /**
     * Both values are themselves JSON text, so the result is nested as strings, for example
     * {"MopubSDKError":"{\"errorDomain\":...}","paymentInfo":"{\"itemID\":...}"}; Unity must parse
     * the outer object and then each inner string.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
        JSONObject errorJson = new JSONObject();

        try {
            errorJson.put("MopubSDKError", BranelinSDKErrorToJson(error));
            errorJson.put("paymentInfo", paymentInfoToJsonStr(paymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorJson.toString();
    }

    /**
     * Any exception, including a null paymentInfo, is dropped without a trace and "" is returned,
     * so the paymentInfo field above can be an empty string.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo) {
        String paymentInfoStr = "";

        try {
            JSONObject jo = new JSONObject();
            jo.put("itemID", paymentInfo.getItemID());
            jo.put("cpOrderID", paymentInfo.getCpOrderID());
            jo.put("sdkOrderID", paymentInfo.getSdkOrderID());
            jo.put("price", paymentInfo.getPrice());
            jo.put("currency", paymentInfo.getCurrency());
            jo.put("characterName", paymentInfo.getCharacterName());
            jo.put("characterID", paymentInfo.getCharacterID());
            jo.put("serverName", paymentInfo.getServerName());
            jo.put("serverID", paymentInfo.getServerID());

            paymentInfoStr = jo.toString();
        } catch (Exception ignored) {}

        return paymentInfoStr;
    }

    /**
     * Returns the current token synchronously instead of through a callback; if currentAccessToken
     * yields null, the caught exception makes the result "".
     */
    public static String currentAccessToken() {
        return AccessTokenToJsonStr(BranelinSDKAccessToken.currentAccessToken());
    }

    /**
     * This and the ad methods below pass their arguments straight to BraneLinSDK and return its
     * answers unchanged.
     */
    public static boolean hasRewardedVideo(String placementId) {
        return BraneLinSDK.hasRewardedVideo(placementId);
    }

    public static boolean hasInterstitial(String placementId) {
        return BraneLinSDK.hasInterstitial(placementId);
    }

    public static void showVideoAd(String placementId) {
        BraneLinSDK.showVideoAd(placementId);
    }

    public static void showInterstitialAd(String placementId) {
        BraneLinSDK.showInterstitialAd(placementId);
    }

    public static void showBanner(int orientation) {
        BraneLinSDK.showBanner(orientation);
    }

    public static void dismissBanner() {
        BraneLinSDK.dismissBanner();
    }

    public static boolean hasNativeAd(String placeId) {
        return BraneLinSDK.hasNativeAd(placeId);
    }

    public static void showNativeAdFixed(String placeId, int position, float density) {
        BraneLinSDK.showNativeAdFixed(placeId, position, density);
    }

    public static void closeNativeAd(String placeId) {
        BraneLinSDK.closeNativeAd(placeId);
    }

    /**
     * The SDK call takes its arguments in a different order from this method: name before ID, and
     * server name before server ID.
     */
    public static void logPlayerInfo(String playerId, String playerName, int playerLevel, String serverId, String serverName) {
        BranelinSDKEvents.logPlayerInfo(playerName, playerId, playerLevel, serverName, serverId);
    }

    /**
     * The attribute map is handed to the SDK as is.
     */
    public static void logCustomEvent(String eventName, Map<String, String> attributes) {
        BranelinSDKEvents.logCustomEvent(eventName, attributes);
    }

    public static void logStartLevel(String levelString) {
        BranelinSDKEvents.logStartLevel(levelString);
    }

    public static void logFinishLevel(String levelString) {
        BranelinSDKEvents.logFinishLevel(levelString);
    }

    public static void logUnlockLevel(String levelString) {
        BranelinSDKEvents.logUnlockLevel(levelString);
    }

    public static void logSkipLevel(String levelString) {
        BranelinSDKEvents.logSkipLevel(levelString);
    }

    public static void logSkinUsed(String skinName) {
        BranelinSDKEvents.logSkinUsed(skinName);
    }

    public static void logAdEntrancePresent(String entranceName) {
        BranelinSDKEvents.logAdEntrancePresent(entranceName);
    }

    /**
     * Registers a listener; each time it reports parameters, they are sent to Unity as
     * inGameOnlineParams in flat-object form.
     */
    public static void getInGameOnlineParams() {
        BraneLinSDK.getInGameOnlineParams(new LansaNia.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> params) {
                callBackToUnity(MopubUnityPlugin.UNITY_CLASS, "inGameOnlineParams",
                        MopubUnityPlugin.mapParamsToJson(params));
            }
        });
    }

    /**
     * Produces a flat JSON object of string values; with org.json, putting a null value removes
     * that key rather than storing null. On an exception the error is logged and the entries added
     * so far are returned; a null map yields "{}".
     */
    private static String mapParamsToJson(Map<String, String> params) {
        JSONObject jo = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jo.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return jo.toString();
    }

    /**
     * This and openRatingView return the core SDK's boolean directly, using mContext.
     */
    public static boolean openJoinChatGroup() {
        return BranelinSDKCore.getInstance().openJoinChatGroup(getContext());
    }

    public static boolean openRatingView() {
        return BranelinSDKCore.getInstance().openRatingView(getContext());
    }

    /**
     * Every value, including interval and badge number, is passed as a string into a
     * BranelinSDKLocalMsg; the push manager's boolean is returned unchanged.
     */
    public static boolean addLocalNotification(String title, String body, String interval,
                                               String badgeNumber,String identifier) {
        return BranelinSDKPushManager.getInstance().addLocalNotification(getContext(),
                new BranelinSDKLocalMsg(title, body, interval, badgeNumber, identifier));
    }

    /**
     * Only sets the listener; the conversion data reaches Unity later, as aFInstallConversionData,
     * once the provider calls it.
     */
    public static void getAFInstallConversionData() {
        BranelinSDKInitProvider.setListener(new BranelinSDKInitProvider.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                callBackToUnity(MopubUnityPlugin.UNITY_CLASS, "aFInstallConversionData",
                        MopubUnityPlugin.mapParamsToJson(conversionData));
            }
        });
    }

    /**
     * Returns the distributor string synchronously, read with mContext.
     */
    public static String getAppDistributor() {
        return BranelinSDKInitProvider.getAppDistributor(getContext());
    }
}
