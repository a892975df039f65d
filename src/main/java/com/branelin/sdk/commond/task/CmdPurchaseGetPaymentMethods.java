/*
 * Requests the payment methods available for one order and returns them with the server's game
 * order id. getPaymentMethods first builds a signed JSON body with buildPaymentMethodsBody. A
 * build failure, or an empty body, ends the call with a client-domain error before any network
 * traffic. Otherwise the body is posted with the shared headers through the retrying helper. The
 * response callback then checks the status, the server state and the JSON, in that order, and
 * reports either the parsed method list or the first failing step. No state is kept between calls.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.PurchaseGetPaymentMethodsRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call builds its own request and callback, so one instance can serve repeated requests.
 */
public class CmdPurchaseGetPaymentMethods {

    public void getPaymentMethods(final GetPaymentMethodsListener l,
                                  String gameOrderId,
                                  String cpOrderId,
                                  String itemId,
                                  long price,
                                  String currency,
                                  int type,
                                  String characterName,
                                  String characterId,
                                  String serverId,
                                  String serverName,
                                  String cpExtraData) {
        // requestBody is filled only inside the listener check, so the request below uses whatever
        // this block produced.
        String requestBody = null;
        try {
            if (l != null) {
                requestBody = buildPaymentMethodsBody(gameOrderId,
                        cpOrderId,
                        itemId,
                        price,
                        currency,
                        type,
                        characterName,
                        characterId,
                        serverId,
                        serverName,
                        cpExtraData);
                // An empty body is reported as a parameter error in the CLIENT domain, and the
                // return keeps the request from being sent.
                if (TextUtils.isEmpty(requestBody)) {
                    l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetPaymentMethodParamsError)
                            .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                    return;
                }
            }
        } catch (Exception e) {
            if (l != null) {
                l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetPaymentMethodParamsError)
                        .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                        .setException(e)
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
            return;
        }

        // The signed body string is passed as-is, together with the headers from the shared
        // HeaderManager.
        Call<SDKServerRespone> call = UrlManager.getSdkRetrofit()
                .create(PurchaseGetPaymentMethodsRequest.class)
                .getPaymentMethods(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().enqueueWithRetry(call, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (l != null) {
                            try {
                                JSONObject data = new JSONObject(response.body().getData());
                                // org.json's getJSONArray throws when "payment_methods" is absent,
                                // which routes that case to the outer ParseJsonError catch.
                                JSONArray methods = data.getJSONArray("payment_methods");

                                // An empty array such as {"payment_methods": []} reports
                                // ItemsIsNull instead of an empty success.
                                if (methods == null || methods.length() <= 0) {
                                    l.onError(BranelinSDKError.newBuilder(10014)
                                            .setClientMessage("purchaseGetPaymentMethodsItemsIsNullError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                                } else {
                                    try {
                                        List<BranelinSDKPaymentMethods> parseItems = new ArrayList<BranelinSDKPaymentMethods>();
                                        // A single element that cannot be turned into
                                        // BranelinSDKPaymentMethods aborts the loop, and the whole
                                        // result becomes ParseItemsError.
                                        for (int i = 0; i < methods.length(); i++) {
                                            JSONObject value = methods.getJSONObject(i);
                                            BranelinSDKPaymentMethods item = new BranelinSDKPaymentMethods(value);
                                            parseItems.add(item);
                                        }
                                        if (parseItems.size() > 0) {
                                            // getString throws when "game_order_id" is missing.
                                            // That failure is caught by the inner catch as
                                            // ParseItemsError, even though every method parsed.
                                            l.onSuccess(data.getString("game_order_id"), parseItems);
                                        } else {
                                            l.onError(BranelinSDKError.newBuilder(10014)
                                                    .setClientMessage("purchaseGetPaymentMethodsResultListIsEmptyError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                                        }
                                    } catch (Exception e) {
                                        l.onError(BranelinSDKError.newBuilder(10014)
                                                .setClientMessage("purchaseGetPaymentMethodsParseItemsError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                                    }
                                }
                            } catch (Exception e) {
                                l.onError(BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("purchaseGetPaymentMethodsParseJsonError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                            }
                        }
                    } else {
                        // A 2xx reply whose state is not a success is reported with the HTTP code
                        // and the body's toString.
                        if (l != null) {
                            l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                    .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                        }
                    }
                } else {
                    // A non-2xx status or a null body ends here; a null body gives an empty domain
                    // message through the ternary.
                    if (l != null) {
                        l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // No HTTP response exists on a transport failure, so the throwable is attached
                // instead of a domain code.
                t.printStackTrace();
                if (l != null) {
                    l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                            .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                            .setException(t)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                            .build());
                }
            }

            @Override
            public long getRetryDelay(int retryCount) {
                // retryCount is ignored: every retry waits the same 5000.
                return 5000L;
            }

            @Override
            public void onRetry(Call<SDKServerRespone> call, Throwable t, int currentRetry) {

            }
        }, 3);
    }

    @SneakyThrows
    public String buildPaymentMethodsBody(String gameOrderId,
                                          String cpOrderId,
                                          String itemId,
                                          long price,
                                          String currency,
                                          int type,
                                          String characterName,
                                          String characterId,
                                          String serverId,
                                          String serverName,
                                          String cpExtraData) {
        JSONObject paymentBody = new JSONObject();
        // org.json's put with a null value leaves the key out, so a null gameOrderId or cpOrderId
        // simply does not appear in the body.
        paymentBody.put("game_order_id", gameOrderId);
        paymentBody.put("cp_order_id", cpOrderId);

        JSONObject itemBody = new JSONObject();
        itemBody.put("id", itemId);
        // A price of 0 means "not given": with price 0 and currency "" the item becomes just
        // {"id":…, "type":…}.
        if (price != 0) {
            itemBody.put("price", price);
        }
        if (!StringUtil.isBlank(currency)) {
            itemBody.put("currency", currency);
        }
        // type is always written, even when it is 0, unlike price.
        itemBody.put("type", type);
        paymentBody.put("item", itemBody);

        JSONObject characterInfo = new JSONObject();
        // Null character fields are dropped by put, but character_info itself is always present,
        // possibly as {}.
        characterInfo.put("character_name", characterName);
        characterInfo.put("character_id", characterId);
        characterInfo.put("server_id", serverId);
        characterInfo.put("server_name", serverName);
        paymentBody.put("character_info", characterInfo);

        // Whole seconds: a clock of 1234567 ms gives 1234 after integer division.
        paymentBody.put("timestamp", System.currentTimeMillis() / 1000);

        paymentBody.put("cp_extra_data", cpExtraData);

        // WebUtil.encryptSHA256 is given the finished object after every field, the timestamp
        // included, has been placed.
        WebUtil.encryptSHA256(paymentBody);
        return paymentBody.toString();
    }

    /**
     * onSuccess takes the game order id from the response data, not the one the caller passed in.
     */
    public interface GetPaymentMethodsListener {
        void onSuccess(String gameOrderId, List<BranelinSDKPaymentMethods> paymentMethodsList);

        void onError(BranelinSDKError error);
    }

}
