/*
 * Sends one catalog request and turns the reply into exactly one listener call on each path shown.
 * getCatalog builds the call with the shared header map and hands it to the retrying helper. The
 * anonymous RetryCallback then checks, in order, the HTTP status, the server state, the JSON
 * envelope and the conversion of each item. It calls onError at the first step that fails, or
 * onSuccess with the converted list. Nothing is kept between calls, so each getCatalog call stands
 * alone.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.PurchaseGetCatalogRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the purchase catalog and turns the items array into BranelinSDKPaymentItemDetails for
 * the listener.
 */
public class CmdPurchaseGetCatalog {

    /**
     * Returns at once; the result arrives later through the callback. A null listener still sends
     * the request, but every branch below is guarded, so nothing is reported.
     */
    public void getCatalog(final CmdGetCatalogListener l) {
        Call<SDKServerRespone> call = UrlManager.getSdkRetrofit()
                .create(PurchaseGetCatalogRequest.class)
                .getCatalog(HeaderManager.getInstance().getHeadersMap());
        // The trailing 3 and getRetryDelay are what the helper uses to schedule repeat attempts;
        // the delay returned below is the same for every attempt.
        SDKRetrofitHelper.getInstance().enqueueWithRetry(call, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {

                // A non-2xx HTTP status or an empty body reports 10013, a 2xx response with a
                // non-success server code reports 10014, and a transport failure reports 10012.
                if (response.isSuccessful() && response.body() != null) {
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (l != null) {
                            try {
                                // org.json's getJSONArray throws when "items" is missing or is not
                                // an array, so that case reaches the outer catch and reports
                                // ParseJsonError rather than the ItemsIsNull branch.
                                JSONObject data = new JSONObject(response.body().getData());
                                JSONArray items = data.getJSONArray("items");
                                // A reply such as {"items": []} has length 0, so it is reported as
                                // ItemsIsNull and onSuccess is not called.
                                if (items == null || items.length() <= 0) {
                                    l.onError(BranelinSDKError.newBuilder(10014)
                                            .setClientMessage("purchaseGetCatalogItemsIsNullError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                                } else {
                                    // This inner try keeps item-conversion failures apart from
                                    // envelope failures, so the client message tells the two
                                    // apart.
                                    try {
                                        List<BranelinSDKPaymentItemDetails> parseItems = new ArrayList<BranelinSDKPaymentItemDetails>();
                                        // Every element must be a JSON object that
                                        // BranelinSDKPaymentItemDetails accepts. One bad element
                                        // throws out of the loop and discards the whole list, so
                                        // no partial catalog is ever delivered.
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject value = items.getJSONObject(i);
                                            BranelinSDKPaymentItemDetails item = new BranelinSDKPaymentItemDetails(value);
                                            parseItems.add(item);
                                        }
                                        if (parseItems.size() > 0) {
                                            l.onSuccess(parseItems);
                                        } else {
                                            l.onError(BranelinSDKError.newBuilder(10014)
                                                    .setClientMessage("purchaseGetCatalogResultListIsEmptyError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                                        }
                                    } catch (Exception e) {
                                        l.onError(BranelinSDKError.newBuilder(10014)
                                                .setClientMessage("purchaseGetCatalogParseItemsError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                                    }
                                }
                            } catch (Exception e) {
                                l.onError(BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("purchaseGetCatalogParseJsonError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                            }
                        }
                    } else {
                        // The HTTP call succeeded, but the server state is not a success. The HTTP
                        // code and the body's toString are passed on for diagnosis.
                        if (l != null) {
                            l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                    .setClientMessage("purchaseGetCatalogNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                        }
                    }
                } else {
                    // A non-2xx status or a null body ends up here; the ternary turns a null body
                    // into an empty domain message.
                    if (l != null) {
                        l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                .setClientMessage("purchaseGetCatalogNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // This is a transport-level failure with no HTTP response, so the throwable is
                // attached instead of a domain code and message.
                t.printStackTrace();
                if (l != null) {
                    l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                            .setClientMessage("purchaseGetCatalogNetworkError")
                            .setException(t)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                            .build());
                }
            }

            // retryCount is ignored, so the first and the third retry wait the same 5000.
            @Override
            public long getRetryDelay(int retryCount) {
                return 5000L;
            }

            // Retries are not reported to the listener, which hears only the final outcome.
            @Override
            public void onRetry(Call<SDKServerRespone> call, Throwable t, int currentRetry) {

            }
        }, 3);
    }

    /**
     * Callers implement this to receive either the parsed catalog list or a BranelinSDKError
     * describing the failing step.
     */
    public interface CmdGetCatalogListener {
        void onSuccess(List<BranelinSDKPaymentItemDetails> paymentItemDetails);

        void onError(BranelinSDKError error);
    }

}
