/*
 * Looks up a subscription from a purchase receipt. querySubscriptionByReceipt builds a signed JSON
 * body that holds the receipt, a seconds timestamp and a fixed payment method. It reports error
 * 10029 in the CLIENT domain if building fails or gives an empty string. Otherwise it posts the
 * body with the shared headers through the retrying helper. On a successful reply, the
 * "subscription" object in the data is wrapped in BranelinSDKSubscriptionItem for onSuccess; every
 * other outcome becomes one onError call.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.QuerySubscriptionByReceiptRequest;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class CmdQuerySubscriptionByReceipt {

    /**
     * A null listener skips building the body, and nothing is reported back.
     */
    public void querySubscriptionByReceipt(final GetSubscriptionByReceiptListener l,
                                           String receipt) {
        String requestBody = null;
        try {
            if (l != null) {
                requestBody = buildQuerySubscriptionBody(receipt);
                // An empty body ends the call before any network request, with code 10029 in the
                // CLIENT domain.
                if (TextUtils.isEmpty(requestBody)) {
                    l.onError(BranelinSDKError.newBuilder(10029)
                            .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                    return;
                }
            }
        } catch (Exception e) {
            if (l != null) {
                l.onError(BranelinSDKError.newBuilder(10029)
                        .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                        .setException(e)
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
            return;
        }

        Call<SDKServerRespone> call = UrlManager.getSdkRetrofit()
                .create(QuerySubscriptionByReceiptRequest.class)
                .querySubscriptionByReceipt(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().enqueueWithRetry(call, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (l != null) {
                            try {
                                JSONObject data = new JSONObject(response.body().getData());
                                // org.json's getJSONObject throws when "subscription" is missing
                                // or not an object, which the catch reports as ParseJsonError.
                                JSONObject subscription = data.getJSONObject("subscription");

                                // A constructor failure on bad subscription fields is reported the
                                // same way, since it sits inside the same try.
                                BranelinSDKSubscriptionItem item = new BranelinSDKSubscriptionItem(subscription);
                                l.onSuccess(item);

                            } catch (Exception e) {
                                l.onError(BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("querySubscriptionByReceiptParseJsonError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                            }
                        }
                    } else {
                        // A 2xx reply with a non-success server state is reported with the HTTP
                        // code and the body text.
                        if (l != null) {
                            l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                    .setClientMessage("querySubscriptionByReceiptNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                        }
                    }
                } else {
                    // A non-2xx status or a null body ends here, with an empty domain message when
                    // the body is null.
                    if (l != null) {
                        l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                .setClientMessage("querySubscriptionByReceiptNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // A transport failure has no response, so the throwable is attached instead.
                t.printStackTrace();
                if (l != null) {
                    l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                            .setClientMessage("querySubscriptionByReceiptNetworkError")
                            .setException(t)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                            .build());
                }
            }

            @Override
            public long getRetryDelay(int retryCount) {
                // retryCount is ignored: each retry waits the same 5000.
                return 5000L;
            }

            @Override
            public void onRetry(Call<SDKServerRespone> call, Throwable t, int currentRetry) {

            }
        }, 3);
    }

    /**
     * A null receipt is left out of the body by org.json's put, so only the timestamp and
     * payment_method are sent.
     */
    @SneakyThrows
    private String buildQuerySubscriptionBody(String receipt) {
        JSONObject subscriptionBody = new JSONObject();
        subscriptionBody.put("receipt", receipt);
        subscriptionBody.put("timestamp", System.currentTimeMillis() / 1000);
        // The payment method is fixed, so this request always names Google Play Billing whatever
        // the caller uses.
        subscriptionBody.put("payment_method", "GOOGLE_PLAY_BILLING");

        // Runs after all three fields are present.
        WebUtil.encryptSHA256(subscriptionBody);
        return subscriptionBody.toString();
    }


    /**
     * Implemented by callers to receive either the wrapped subscription or a BranelinSDKError.
     */
    public interface GetSubscriptionByReceiptListener {

        void onSuccess(BranelinSDKSubscriptionItem subscription);

        void onError(BranelinSDKError error);
    }

}
