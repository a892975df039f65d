/*
 * Asks the server for the payment parameters of an order, after a payment method has been chosen.
 * getPaymentParams builds a signed body with buildPaymentParamsBody and stops with a client-domain
 * error if building fails or yields an empty string. Otherwise it posts the body with the shared
 * headers through the retrying helper. On a successful reply, the distributor string given at
 * construction decides which BranelinSDKPaymentParams subclass wraps the data. Every other outcome
 * becomes one onError call with a code that tells the failing step.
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
import com.branelin.sdk.network.routers.PurchaseGetPaymentParamsRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Unlike the other request classes, this one holds per-instance state: the distributor, which is
 * read only when a response arrives.
 */
public class CmdPurchaseGetPaymentParams {
    /**
     * The default "" falls into the generic branch of the switch in onResponse.
     */
    private String distributor = "";

    public CmdPurchaseGetPaymentParams() {
        super();
    }

    /**
     * A null distributor makes the switch throw a NullPointerException. That exception is caught
     * and reported as ParseJsonError, so callers should pass a non-null string.
     */
    public CmdPurchaseGetPaymentParams(String distributor) {
        super();
        this.distributor = distributor;
    }

    /**
     * price is a String here and is forwarded unchanged into store_info.
     */
    public void getPaymentParams(final PaymentParamsListener l,
                                 String gameOrderId,
                                 String paymentMethodPayload,
                                 String price,
                                 String currency,
                                 String region) {
        String requestBody = null;
        try {
            if (l != null) {
                requestBody = buildPaymentParamsBody(gameOrderId,
                        paymentMethodPayload,
                        price,
                        currency,
                        region);
                // An empty body stops the call with a CLIENT-domain parameter error before any
                // request is made.
                if (TextUtils.isEmpty(requestBody)) {
                    l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetPaymentParamsParamsError)
                            .setClientMessage("purchaseGetPaymentParamsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                    return;
                }
            }
        } catch (Exception e) {
            if (l != null) {
                l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeGetPaymentParamsParamsError)
                        .setClientMessage("purchaseGetPaymentParamsNetworkError")
                        .setException(e)
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
            return;
        }

        Call<SDKServerRespone> call = UrlManager.getSdkRetrofit()
                .create(PurchaseGetPaymentParamsRequest.class)
                .getPaymentParams(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().enqueueWithRetry(call, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (l != null) {
                            try {
                                // getData must be a JSON object string; anything else throws into
                                // the catch below.
                                JSONObject paymentParams = new JSONObject(response.body().getData());
                                BranelinSDKPaymentParams sdkPaymentParams = null;
                                // Only the exact strings "OPPO" and "VIVO" match, case
                                // sensitively; any other value uses the generic
                                // BranelinSDKPaymentParams.
                                switch (distributor) {
                                    case "OPPO":
                                        sdkPaymentParams = new OppoPaymentParams(paymentParams);
                                        break;

                                    case "VIVO":
                                        sdkPaymentParams = new VivoPaymentParams(paymentParams);
                                        break;

                                    default:
                                        sdkPaymentParams = new BranelinSDKPaymentParams(paymentParams);
                                        break;
                                }
                                // The subclass is chosen and constructed before onSuccess, so a
                                // constructor that throws on bad fields reports ParseJsonError
                                // instead of success.
                                l.onSuccess(sdkPaymentParams);
                            } catch (Exception e) {
                                l.onError(BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("purchaseGetPaymentParamsParseJsonError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                            }
                        }
                    } else {
                        // A 2xx reply whose server state is not a success is reported with the
                        // HTTP code and the body text.
                        if (l != null) {
                            l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                    .setClientMessage("purchaseGetPaymentParamsNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                        }
                    }
                } else {
                    // A non-2xx status or a null body ends here; a null body becomes an empty
                    // domain message.
                    if (l != null) {
                        l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                .setClientMessage("purchaseGetPaymentParamsNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // With no HTTP response there is no code to report, so the throwable is attached
                // instead.
                t.printStackTrace();
                if (l != null) {
                    l.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                            .setClientMessage("purchaseGetPaymentParamsNetworkError")
                            .setException(t)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                            .build());
                }
            }

            @Override
            public long getRetryDelay(int retryCount) {
                // retryCount is ignored, so each retry waits a fixed 5000.
                return 5000L;
            }

            @Override
            public void onRetry(Call<SDKServerRespone> call, Throwable t, int currentRetry) {

            }
        }, 3);
    }

    /**
     * Values are put as given, and org.json's put leaves out any key whose value is null. With a
     * null region, for example, store_info holds only price and currency.
     */
    @SneakyThrows
    private String buildPaymentParamsBody(String gameOrderId,
                                          String paymentMethodPayload,
                                          String price,
                                          String currency,
                                          String region) {
        JSONObject paymentBody = new JSONObject();
        paymentBody.put("game_order_id", gameOrderId);
        paymentBody.put("payment_method_payload", paymentMethodPayload);

        JSONObject itemBody = new JSONObject();
        itemBody.put("price", price);
        itemBody.put("currency", currency);
        itemBody.put("region", region);
        paymentBody.put("store_info", itemBody);

        // The timestamp is in seconds, from integer division of the millisecond clock.
        paymentBody.put("timestamp", System.currentTimeMillis() / 1000);

        // Runs on the complete object, after the timestamp is in place.
        WebUtil.encryptSHA256(paymentBody);
        return paymentBody.toString();
    }

    /**
     * onSuccess receives an OppoPaymentParams, a VivoPaymentParams or a plain
     * BranelinSDKPaymentParams, depending on the distributor.
     */
    public interface PaymentParamsListener {
        void onSuccess(BranelinSDKPaymentParams paymentParams);

        void onError(BranelinSDKError error);
    }

}
