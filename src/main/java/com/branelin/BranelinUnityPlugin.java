/*
 * Bridges a Unity game to the Branelin SDK on Android through static methods that Unity calls by
 * name. Each method starts an SDK operation, such as init, login, account linking, role reporting,
 * payments, subscriptions, ads or local notifications. The SDK's asynchronous callbacks turn their
 * results into JSON strings and pass them to callBackToUnity. callBackToUnity delivers them with
 * UnitySendMessage to the Unity object named by UNITY_CLASS, under a different Unity method name
 * for each outcome. Failures are encoded by BranelinSDKErrorToJson. The shared state is the static
 * context, the activity and the debug flag, and calls that read them need them set beforehand.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.lansania.common.LansaNia;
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
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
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

import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinUnityPlugin implements IPublic {

	/**
	 * Shared by every call that needs an Android context. login casts it to Activity, so it must
	 * hold an Activity before login runs, or the cast throws.
	 */
	public static Context mContext;
	/**
	 * Used by linkGoogle as the host activity and finished by exitGame on success, so it must be
	 * set before either runs.
	 */
	public static Activity mActivity;
	public static Context getContext(){
		return mContext;
    }
    public static Activity getActivityContext(){return mActivity;}
	/**
	 * When true, callBackToUnity also logs each message it sends; showDebugLog is the only setter.
	 */
	private static boolean isDebug = false;
	public static void showDebugLog(boolean isShow) {
		isDebug = isShow;
	}

	/**
	 * GameObject name passed to UnitySendMessage, so the Unity scene needs an object with this
	 * exact name to receive any callback.
	 */
	public static final String UNITY_CLASS = "BranelinManager";

	/**
	 * Every SDK result reaches Unity through here. The method name selects the receiving C#
	 * method, and the result is the single string argument it gets.
	 */
	private static void callBackToUnity(String className, String method, String result) {
		if (BranelinUnityPlugin.isDebug) {
			Log.i("LManager", "for unity:" + method + " " + result);
		}
		UnityPlayer.UnitySendMessage(className, method, result);
	}

	/**
	 * 初始化
	 */

	public static void init(String version, boolean isMO) {
		// Read before the version fix-up and reused for the core SDK init; LansaNia.init below
		// reads the context again itself.
		Context context = getContext();
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + version + "--isMO:" + isMO);
		// A null or empty content version becomes "0", so the SDK configuration always receives a
		// non-empty string; for example "" is sent as "0".
		if (version == null || version.length() == 0) {
			version = "0";
		}

		// With isMO true the core SDK init is skipped, so neither sdkInitSuccess nor sdkInitFailed
		// ever reaches Unity; only LansaNia.init runs.
		if (!isMO) {
			// The outcome arrives later through the callback, with "success" or the error JSON
			// delivered to sdkInitSuccess or sdkInitFailed.
			BranelinSDKCore.getInstance().SDKInit(context, new BranelinSDKConfiguration(version), new BranelinSDKCallback<BranelinSDKInitResult>() {
				@Override
				public void success(BranelinSDKInitResult result) {
					// 初始化成功回调
					Log.i("LManager", "BranelinUnityPlugin-init-success");
					callBackToUnity(UNITY_CLASS, "sdkInitSuccess", "success");
				}

				@Override
				public void failure(BranelinSDKError error) {
					Log.i("LManager", "BranelinUnityPlugin-init-failure");
					callBackToUnity(UNITY_CLASS, "sdkInitFailed", 
                                    BranelinSDKErrorToJson(error));
				}
			});
		}

		// Runs whatever the value of isMO, and right after SDKInit is started rather than after
		// its callback fires.
		LansaNia.init(getContext(), isMO);
	}

	/**
	 * Single-argument form for callers that always run the core SDK init; the log line comes after
	 * the delegated call has already started init.
	 */
	public static void init(String version) {
		init(version, false);
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + version);
	}

	/**
	 * Flattens an SDK error into one JSON object with six keys, so Unity can read domain and
	 * client codes and messages. A put that throws is printed, and the partly filled object is
	 * still returned.
	 */
	public static String BranelinSDKErrorToJson(BranelinSDKError error) {
		JSONObject out = new JSONObject();
		try {
            out.put("errorDomain", error.getErrorDomain());
			out.put("domainCode", error.getDomainCode());
			out.put("domainMessage", error.getDomainMessage());
			out.put("clientCode", error.getClientCode());
			out.put("clientMessage", error.getClientMessage());
			// The exception's own description, or an empty string when there is none.
			out.put("exception", error.getException() != null ? error.getException().toString() : "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toString();
	}

    public static void login() {
        Log.i("LManager", "Plugin-login");
        Context context = getContext();
        // Logs in automatically with account type Unknow; the result is the same token JSON that
        // currentAccessToken produces.
        BranelinSDKLoginManager.getInstance().autoLoginAndLink((Activity) context, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                // An exception here, for example from a result without a token, is printed only,
                // and Unity then gets neither sdkLoginSuccess nor sdkLoginFailed.
                try {
                    BranelinSDKAccessToken accessToken = result.getAccessToken();
                    String obj = AccessTokenToJsonStr(accessToken);

                    callBackToUnity(UNITY_CLASS, "sdkLoginSuccess", obj);

                } catch (Exception ex) {

                    ex.printStackTrace();

                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginFailed", BranelinSDKErrorToJson(error));
            }
        });
    }
    
    public static void linkGoogle(){

        Log.i("LManager", "linkGoogle");
        try {
            // Uses the stored activity rather than the context, and gives Google Play priority
            // when linking. The outer try only catches exceptions thrown while the request starts,
            // not ones thrown inside the callbacks.
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(getActivityContext(), new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    Log.i("LManager", "linkGoogle-success-callback");
                    BranelinSDKAccessToken accessToken = result.getAccessToken();
                    String obj = AccessTokenToJsonStr(accessToken);
                    Log.i("LManager", "linkGoogle-success-callback--result:" + obj);
                    // Success and failure go to Unity methods named sdkLinkGameCenterSuccess and
                    // sdkLinkGameCenterSuccessFailed, so the C# side must define those exact
                    // names.
                    callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccess", obj);
                    Log.i("LManager", "linkGoogle-success-callback--finish");
                }
    
                @Override
                public void failure(BranelinSDKError error) {
                    Log.i("LManager", "linkGoogle-failure-callback");
                    callBackToUnity(UNITY_CLASS,"sdkLinkGameCenterSuccessFailed", BranelinSDKErrorToJson(error));
                }
            });
        } catch (Exception e) {
            Log.i("LManager", "linkGoogle-e1");
            e.printStackTrace();
        }

    }

    // 角色登录数据和新手引导数据上报
    public static void onRoleLoaded(String roleID, String roleName, String serverID, String serverName, String roleLevel, String guide, int combatValue, int maxGunCombat) {
		// The constructor takes roleLevel before serverID, unlike this method's parameter order,
		// so reordering arguments here changes what the SDK reports.
		BranelinSDKRoleInfo info = new BranelinSDKRoleInfo(
				getContext(),
				roleID,
				roleName,
				roleLevel,
				serverID,
				serverName);
		// The guide string is reported as the role's chapter.
		info.setChapter(guide);
		// Extra numeric stats travel in a map. maxGunCombat is sent under the key pointValue, not
		// under its own name.
		Map<String, Number> ext = new HashMap<>();
		ext.put("combatValue", combatValue);
		ext.put("pointValue", maxGunCombat);
		info.setExt(ext);
		BranelinSDKCore.getInstance().onRoleLoaded(info);
	}

    public static void exitGame() {
        // On success the stored activity is finished. On failure nothing happens and Unity is not
        // told, so the game keeps running.
        BranelinSDKCore.getInstance().exitGame(getContext(), new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                mActivity.finish();
            }

            @Override
            public void failure(BranelinSDKError error) {
            }
        });
    }

    //json
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken token) {
        String result;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountID", token.getAccountID());
            jsonObject.put("sessionToken", token.getSessionToken());

            BranelinSDKLinkedAccount linkedAccount = token.getLinkedAccount();
            if (linkedAccount != null) {
                // Only three linked account types are checked; any other linked type is left out
                // of the array.
                BranelinSDKThirdPartyAccount visiter = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount google = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknow = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                // Each linked type found adds a fixed code, always in the order Device, Google,
                // Unknow. A device plus Google account gives [1,3], and a lone Unknow account
                // gives [0].
                JSONArray typeJsonArray = new JSONArray();
                if (visiter != null) {
                    typeJsonArray.put(1);
                }
                if (google != null) {
                    typeJsonArray.put(3);
                }

                if (unknow != null) {
                    typeJsonArray.put(0);
                }
                // The key is left out entirely when no checked type is linked, rather than written
                // as an empty array.
                if (typeJsonArray.length() != 0) {
                    jsonObject.put("BranelinSdkLinkedAccount", typeJsonArray);
                }
            }
            jsonObject.put("lastLoginTimestamp", token.getLastLoginTimestamp());
            result = jsonObject.toString();
            LogUtil.e("currentToken" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static void setUnconsumedItemUpdatedListener() {
        // Registers a standing listener, so Unity's unconsumedItemUpdated can fire any number of
        // times after one call. The first argument is passed as null.
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> items) {
                String str = purchasedItemListToJsonStr(items);
                callBackToUnity(UNITY_CLASS, "unconsumedItemUpdated", str);
            }
        });
    }

    /**
     * Each item is added to the array as a JSON string, not a nested object, so the result looks
     * like ["{\"itemID\":...}"] and Unity must parse each element again. An empty list gives "[]".
     * A null list throws inside the try, and null is returned.
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> items) {
        String result = null;
        try {
            JSONArray array = new JSONArray();
            for (BranelinSDKPurchasedItem item : items) {
                JSONObject object = new JSONObject();
                object.put("itemID", item.getItemID());
                object.put("sdkOrderID", item.getSdkOrderID());
                object.put("purchaseTimeMS", item.getPurchaseDate());
                object.put("consumeTimeMS", item.getConsumeDate());
                object.put("consumeState", item.getConsumeState());
                array.put(object.toString());
            }
            result = array.toString();
            LogUtil.e("unconsumedItemUpdated：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setSubscriptionIntemUpdatedlistener() {
        // Standing listener like the unconsumed one above; each update sends the whole list to
        // subscriptionItemUpdated.
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> items) {
                String str = subscriptionItemListToJsonStr(items);
                callBackToUnity(UNITY_CLASS, "subscriptionItemUpdated", str);
            }
        });
    }

    /**
     * Same shape as the purchased-item serializer: an array of JSON strings carrying validity
     * times and state, "[]" for an empty list and null when an exception is caught.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> items) {
        String result = null;
        try {
            JSONArray array = new JSONArray();
            for (BranelinSDKSubscriptionItem item : items) {
                JSONObject object = new JSONObject();
                object.put("itemID", item.getItemID());
                object.put("sdkOrderID", item.getSdkOrderID());
                object.put("validTimeMS", item.getValidTime());
                object.put("invalidTimeMS", item.getInvalidTime());
                object.put("state", item.getState());
                array.put(object.toString());
            }
            result = array.toString();
            LogUtil.e("subscriptionItemUpdated：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void fetchPaymentItemDetails() {
        // Fetches the store details for payment items, with success and failure sent to separate
        // Unity methods. The first argument is null, as in the other payment manager calls.
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> items) {
                callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(items));
            }

            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Each element is again a JSON string holding itemID, displayName, price, currency,
     * formattedPrice and type. Null is returned if building any entry throws.
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> items) {
        String result = null;
        try {
            JSONArray array = new JSONArray();
            for (BranelinSDKPaymentItemDetails item : items) {
                JSONObject object = new JSONObject();
                object.put("itemID", item.getItemID());
                object.put("displayName", item.getDisplayName());
                object.put("price", item.getPrice());
                object.put("currency", item.getCurrency());
                object.put("formattedPrice", item.getFormattedPrice());
                object.put("type", item.getType());
                array.put(object.toString());
            }
            result = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Success goes to fetchUnconsumedPurchasedItems and failure to
     * fetchUnconsumedPurchasedItemFailedDelegate; the two names differ in form, so both must match
     * the C# side exactly.
     */
    public static void fetchUnconsumedPurchasedItems() {
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> items) {
                String str = unconsumedPurchasedItemsToJsonStr(items);
                callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItems", str);
            }

            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Produces the same fields and layout as purchasedItemListToJsonStr and differs only in the
     * log label.
     */
    private static String unconsumedPurchasedItemsToJsonStr(List<BranelinSDKPurchasedItem> items) {
        String result = null;
        try {
            JSONArray array = new JSONArray();
            for (BranelinSDKPurchasedItem item : items) {
                JSONObject object = new JSONObject();
                object.put("itemID", item.getItemID());
                object.put("sdkOrderID", item.getSdkOrderID());
                object.put("purchaseTimeMS", item.getPurchaseDate());
                object.put("consumeTimeMS", item.getConsumeDate());
                object.put("consumeState", item.getConsumeState());
                array.put(object.toString());
            }
            result = array.toString();
            LogUtil.e("unconsumedPurchasedItems：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces the same output as subscriptionItemListToJsonStr apart from the log label.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> items) {
        String result = null;
        try {
            JSONArray array = new JSONArray();
            for (BranelinSDKSubscriptionItem item : items) {
                JSONObject object = new JSONObject();
                object.put("itemID", item.getItemID());
                object.put("sdkOrderID", item.getSdkOrderID());
                object.put("validTimeMS", item.getValidTime());
                object.put("invalidTimeMS", item.getInvalidTime());
                object.put("state", item.getState());
                array.put(object.toString());
            }
            result = array.toString();
            LogUtil.e("subscriptionPurchasedItems：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reuses the unconsumed-item serializer, so every purchased item is reported with the same
     * five fields, consumed or not.
     */
    public static void fetchAllPurchasedItems() {
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> items) {
                String str = unconsumedPurchasedItemsToJsonStr(items);
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItems", str);
            }

            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Returns every purchased subscription as an array of JSON strings; failures go to the
     * FailedDelegate method.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> items) {
                String str = subscriptionPurchasedItemsToJsonStr(items);
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItems", str);
            }

            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Success carries no data, only the literal "success"; updated subscriptions arrive separately
     * if the update listener is registered.
     */
    public static void restoreSubscription() {
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                callBackToUnity(UNITY_CLASS, "restoreSubscriptionSuccess", "success");
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Sends no result to Unity; any outcome is known only through the listeners or later fetches.
     */
    public static void consumePurchase(String sdkOrderID) {
        BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderID);
    }

    public static void startPayment(String itemID, String cpOrderID, String characterName, String characterID, String serverId, String serverName) {
        // Price is fixed at 0L and currency at null.
        BranelinSDKPaymentInfo item = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterName,characterID,serverId, serverName);
        // Only the processing and failure callbacks are forwarded, and each carries the payment
        // info the SDK hands back, which includes the sdkOrderID.
        BranelinSDKPaymentManager.getInstance().startPayment(item, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                callBackToUnity(UNITY_CLASS, "paymentProcessing", paymentInfoToJsonStr(paymentInfo));
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "paymentFailed", BranelinSDKErrorWithExtraDataTOJson(paymentInfo, error));
            }
        });
    }

    /**
     * Both values are JSON strings stored as string fields, so the result is double encoded, for
     * example {"BranelinSDKError":"{...}","paymentInfo":"{...}"}, and Unity must parse each field
     * again. When paymentInfoToJsonStr returns null, the paymentInfo key is absent.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
        String result;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BranelinSDKError", BranelinSDKErrorToJson(error));
            jsonObject.put("paymentInfo", paymentInfoToJsonStr(paymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = jsonObject.toString();
        Log.d("testA", result);
        return result;
    }

    /**
     * Copies nine fields from the payment info. Any exception, including a null info, is swallowed
     * and gives null.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo info) {
        String result = null;
        try {
            JSONObject object = new JSONObject();
            object.put("itemID", info.getItemID());
            object.put("cpOrderID", info.getCpOrderID());
            object.put("sdkOrderID", info.getSdkOrderID());
            object.put("price", info.getPrice());
            object.put("currency", info.getCurrency());
            object.put("characterName", info.getCharacterName());
            object.put("characterID", info.getCharacterID());
            object.put("serverName", info.getServerName());
            object.put("serverID", info.getServerID());
            result = object.toString();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Serializes the SDK's current token on demand. A null current token makes
     * AccessTokenToJsonStr return null.
     */
    public static String currentAccessToken(){
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        return AccessTokenToJsonStr(accessToken);
    }

    /**
     * The ad and banner methods below pass their arguments and results straight through to
     * BraneLinSDK.
     */
    public static boolean hasRewardedVideo(String placement){
        return BraneLinSDK.hasRewardedVideo(placement);
    }

    public static boolean hasInterstitial(String placement){
        return BraneLinSDK.hasInterstitial(placement);
    }

    public static void showRewardVideoAd(String placement){
        BraneLinSDK.showVideoAd(placement);
    }

    public static void showInterstitialAd(String placement){
        BraneLinSDK.showInterstitialAd(placement);
    }

    public static void showBanner(int i){
        BraneLinSDK.showBanner(i);
    }

    public static void dismissBanner(){
        BraneLinSDK.dismissBanner();
    }

    public static void getInGameOnlineParams(){
        // Each update the listener receives is converted and sent to Unity's inGameOnlineParams.
        BraneLinSDK.getInGameOnlineParams(new LansaNia.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> map) {
                String result = inGameOnlineParamsToJson(map);
                callBackToUnity(UNITY_CLASS, "inGameOnlineParams", result);
            }
        });
    }

    /**
     * Copies string pairs into one flat JSON object, so {"a":"1"} arrives as {"a":"1"}. A failing
     * put or a null map is logged, and whatever was filled so far is returned, "{}" at worst.
     */
    private static String inGameOnlineParamsToJson(Map<String, String> map){
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<String, String> entry: map.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Log.i("LManager","InGameOnlineParamsToJson---parse error:" + e.getMessage());
        }
        return obj.toString();
    }

    /**
     * Returns the core SDK's boolean as is; callers rely on it to know whether the view opened.
     */
    public static boolean openJoinChatGroup() {
		Context context = getContext();
		return BranelinSDKCore.getInstance().openJoinChatGroup(context);
	}

	public static boolean openRatingView() {
		Context context = getContext();
		return BranelinSDKCore.getInstance().openRatingView(context);
	}

	/**
	 * time is passed through as a string, unparsed; its format is up to BranelinSDKLocalMsg.
	 */
	public static boolean addLocalNotification(String id,String title,String body,String time, String extra){
		// The constructor takes title, body and time first, then id and extra, which is a
		// different order from this method's parameters.
		Context context = getContext();
		return BranelinSDKPushManager.getInstance().addLocalNotification(context,new BranelinSDKLocalMsg(title, body, time, id, extra));
	}


    public void logCustomEvent(String s, Dictionary<String, String> dictionary) {

    }
}
