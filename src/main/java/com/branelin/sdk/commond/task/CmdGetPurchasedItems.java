/*
 * Fetches a player's purchased consumables and subscriptions from the SDK server and hands them to
 * a listener. getPurchasedItems works out the character id, builds a timestamped JSON body through
 * buildRequestBody, and queues a Retrofit call through SDKRetrofitHelper with a retry callback.
 * The response handler checks the HTTP result, the server state and a SHA-256 signature over the
 * returned data. It then parses the consumable_items and subscriptions arrays separately, so one
 * response can produce a callback for each list, or an error for either. Every failure, from
 * building the body to transport, reaches the caller through onError as a BranelinSDKError whose
 * domain marks it as client or server.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;
import android.util.Log;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.GetPurchasedItemsRequest;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields: each call builds its own request and callback, so one instance can serve many
 * calls.
 */
public class CmdGetPurchasedItems {
    /**
     * A null or blank requestedCharacterId, as judged by StringUtil.isBlank, falls back to the
     * game account id of the logged-in account, so callers can omit it to query the current
     * player.
     */
    public void getPurchasedItems(String requestedCharacterId, final CmdGetPurchasedItemsListener listener) {
        String characterId = StringUtil.isBlank(requestedCharacterId) ? CommonLoginManager.getInstance().getAccount().getGameAccountId() : requestedCharacterId;
        Log.e("LManager", "getPurchasedItems characterID：" + characterId);
        String requestBody = null;
        // Body building and its validation run only when a listener exists, because every failure
        // here is reported through that listener and returns before any network call.
        if(listener != null) {
            try {
                // The body carries the current time in seconds, so every call produces a fresh
                // body even for the same character.
                requestBody = buildRequestBody(characterId);
                // An empty body is treated like an exception from the builder: a client-domain
                // params error is delivered and nothing is sent.
                if(TextUtils.isEmpty(requestBody)) {
                    listener.onError(BranelinSDKError
                            .newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetPurchasedItemsParamsError)
                            .setClientMessage("getPurchasedItemsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                            .build());
                    return;
                }
            } catch (Exception e) {
                listener.onError(BranelinSDKError
                        .newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetPurchasedItemsParamsError)
                        .setClientMessage("getPurchasedItemsNetworkError")
                        .setException(e)
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                        .build());

                return;
            }
        }
        // A new service proxy is created on every call from the shared SDK Retrofit instance, and
        // the current header map from HeaderManager is sent together with the body.
        GetPurchasedItemsRequest getPurchasedItemsRequest = UrlManager.getSdkRetrofit().create(GetPurchasedItemsRequest.class);
        Call<SDKServerRespone> getPurchasedItemsCall = getPurchasedItemsRequest.getPurchasedItems(HeaderManager.getInstance().getHeadersMap(), requestBody);
        // The retry helper receives this callback plus the trailing count 3; onRetry is empty, so
        // attempts between tries are not reported to the listener.
        SDKRetrofitHelper.getInstance().enqueueWithRetry(getPurchasedItemsCall, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public long getRetryDelay(int attempts) {
                // The wait is a fixed 5000 ms between attempts, whatever the attempt number.
                return 5000;
            }

            @Override
            public void onRetry(Call<SDKServerRespone> call, Throwable t, int attempts) {

            }

            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                // Three checks run in order, each with its own error: HTTP success with a body,
                // then the server state through SDKRetrofitHelper.isSuccess, then the signature.
                if (response.isSuccessful() && response.body() != null) {
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (listener != null){
                            try{
                                // getData must hold a JSON object string; otherwise the
                                // JSONException falls to the outer catch and is reported as
                                // getPurchasedItemsParseJsonError with code 10014.
                                JSONObject jsonObject = new JSONObject(response.body().getData());
                                String serverSign = jsonObject.optString("sign");
                                // The signature is computed again locally from the parsed object,
                                // using the key name and value given here, and must equal the
                                // server's sign field; a mismatch is reported as server error
                                // 10012 and neither list is parsed.
                                String verifySign=WebUtil.encryptSHA256ReturnSign(jsonObject,"secret", "YOUR_SIGN_SECRET");
                                if (serverSign!=null&&!serverSign.equals(verifySign)){
                                    listener.onError(BranelinSDKError
                                            .newBuilder(10012)
                                            .setClientMessage("getPurchasedItemsCheckSignError")
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                            .build());
                                    return;
                                }
                                // optJSONArray returns null for a missing or non-array key, and
                                // the branches below treat null the same as an empty array.
                                JSONArray consumableItemsArray = jsonObject.optJSONArray("consumable_items");
                                JSONArray subscriptionItemsArray = jsonObject.optJSONArray("subscriptions");
                                List<BranelinSDKPurchasedItem> mPurchasedItemsList = null;
                                // Consumables are handled completely before subscriptions; a parse
                                // failure here reports onError but does not stop the subscriptions
                                // from being processed.
                                if ((consumableItemsArray!=null)&&consumableItemsArray.length() > 0) {
                                    try {
                                        mPurchasedItemsList = new ArrayList<>();
                                        for (int i = 0; i < consumableItemsArray.length(); i++) {
                                            // Each element must be a JSON object. If getJSONObject
                                            // or the item constructor throws, the whole consumable
                                            // list is dropped for a 10014 error; a partial list is
                                            // never delivered.
                                            BranelinSDKPurchasedItem itemInfo = new BranelinSDKPurchasedItem(consumableItemsArray.getJSONObject(i));
                                            mPurchasedItemsList.add(itemInfo);
                                        }

                                        if (mPurchasedItemsList.size() > 0) {
                                            listener.onConsumableItemsLoaded(mPurchasedItemsList);
                                        } else {
                                            listener.onError(BranelinSDKError
                                                    .newBuilder(10014)
                                                    .setClientMessage("getPurchasedItemsResultListIsEmptyError---Consumable")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body()==null?"":response.body().toString())
                                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                    .build());
                                        }
                                    } catch (Exception e) {
                                        listener.onError(BranelinSDKError
                                                .newBuilder(10014)
                                                .setClientMessage("getPurchasedItemsParseItemError---Consumable")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body()==null?"":response.body().toString())
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                .build());
                                    }
                                } else {
                                    // A missing or empty array still calls onConsumableItemsLoaded
                                    // with a new empty list, so callers can tell no purchases
                                    // apart from a failure.
                                    listener.onConsumableItemsLoaded(new ArrayList<BranelinSDKPurchasedItem>());
                                }

                                List<BranelinSDKSubscriptionItem> mPurchasedSubscriptionItemsList=null;
                                // Same pattern as consumables. For example, a response with two
                                // consumables and no subscriptions array gives
                                // onConsumableItemsLoaded with two items, then
                                // onSubscriptionItemsLoaded with an empty list.
                                if (subscriptionItemsArray!=null&&subscriptionItemsArray.length() > 0) {
                                    try {
                                        mPurchasedSubscriptionItemsList = new ArrayList<>();
                                        for (int i = 0; i < subscriptionItemsArray.length(); i++) {
                                            BranelinSDKSubscriptionItem itemInfo = new BranelinSDKSubscriptionItem(subscriptionItemsArray.getJSONObject(i));
                                            mPurchasedSubscriptionItemsList.add(itemInfo);
                                        }

                                        if (mPurchasedSubscriptionItemsList.size() > 0) {
                                            listener.onSubscriptionItemsLoaded(mPurchasedSubscriptionItemsList);
                                        } else {
                                            listener.onError(BranelinSDKError
                                                    .newBuilder(10014)
                                                    .setClientMessage("getPurchasedItemsResultListIsEmptyError---Subscription")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body()==null?"":response.body().getData())
                                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                    .build());
                                        }

                                    } catch (Exception e) {
                                        listener.onError(BranelinSDKError
                                                .newBuilder(10014)
                                                .setClientMessage("getPurchasedItemsParseItemError---Subscription")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body()==null?"":response.body().getData())
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                .build());
                                    }
                                } else {
                                    listener.onSubscriptionItemsLoaded(new ArrayList<BranelinSDKSubscriptionItem>());
                                }
                            }catch (Exception e){
                                // Reached when the data cannot be parsed or signed before either
                                // list is handled. An exception thrown by a listener callback
                                // inside one of the try blocks is also caught and reported as an
                                // error.
                                listener.onError(BranelinSDKError
                                        .newBuilder(10014)
                                        .setClientMessage("getPurchasedItemsParseJsonError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body()==null?"":response.body().toString())
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                        .build());
                            }
                        }
                    } else {
                        // The server answered but its state is not success: reported as
                        // ServerResponseError with the HTTP status as domain code.
                        if (listener != null) {
                            listener.onError(BranelinSDKError
                                    .newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                    .setClientMessage("getPurchasedItemsNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body()==null?"":response.body().toString())
                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                    .build());
                        }
                    }
                } else {
                    // A non-2xx HTTP status or a missing body maps to ServerRequestError;
                    // domainCode carries the HTTP status.
                    if (listener != null) {
                        listener.onError(BranelinSDKError
                                .newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                .setClientMessage("getPurchasedItemsNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body()==null?"":response.body().toString())
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // Transport-failure path: the throwable is attached to the error so the caller
                // receives the underlying cause.
                t.printStackTrace();
                if (listener != null) {
                    listener.onError(BranelinSDKError
                            .newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                            .setClientMessage("getPurchasedItemsNetworkError")
                            .setException(t)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                            .build());
                }
            }
        }, 3);
    }

    /**
     * Builds the request JSON from character_id and a timestamp in whole seconds; for example,
     * 1700000000123 ms becomes 1700000000 through integer division.
     */
    private String buildRequestBody(String characterId) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("character_id", characterId);
        obj.put("timestamp", System.currentTimeMillis()/1000);
        // The return value of encryptSHA256 is ignored, so anything it contributes to the body
        // must be written into obj before toString runs.
        WebUtil.encryptSHA256(obj);
        return obj.toString();
    }

    /**
     * A successful response calls both load methods, one per list, possibly with empty lists.
     * onError can arrive instead of either of them or alongside one, so implementations must
     * accept more than one callback per request.
     */
    public interface CmdGetPurchasedItemsListener {
        void onConsumableItemsLoaded(List<BranelinSDKPurchasedItem> list);
        void onSubscriptionItemsLoaded(List<BranelinSDKSubscriptionItem> list);
        void onError(BranelinSDKError error);
    }
}
