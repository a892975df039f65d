/*
 * Sends an Alipay trade number and payment id to the pay server for validation, and reports
 * success or an error through a ValidateAliPayReceiptListener. validate stores the listener and
 * resets the retry counter. sendValidateRequest then builds a timestamped body with
 * buildRequestBody and posts it through the helper's network retries. Apart from those retries, a
 * response with state code 1022 schedules a fresh request on the main thread after 15 seconds, up
 * to two times, before reporting an error. The listener and counter are instance fields, so a
 * second validate on the same instance replaces the first one's listener and resets its counter.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerResponeState;
import com.branelin.sdk.network.routers.ValidateAliPayReceiptRequest;

import org.json.JSONObject;

/**
 * 用于支付宝服务端验证支付所得
 */
public class CmdValidateAliPayReceipt {
    /**
     * Receives every outcome, and also gates sending: with no listener, buildRequestBody returns
     * null and no request goes out.
     */
    private ValidateAliPayReceiptListener listener;
    /**
     * Counts 1022 resends. For example, a first 1022 reply moves it from 0 to 1 and resends, a
     * second moves it to 2 and resends, and a third finds 2 and reports an error. That makes at
     * most three requests per validate on this path.
     */
    private int retryCount;


    /**
     * Resets the counter so each new trade gets its own 1022 resends.
     */
    public void validate(ValidateAliPayReceiptListener callback, String trade_no, String paymentId) {
        listener = callback;
        retryCount = 0;
        sendValidateRequest(trade_no, paymentId);
    }

    private void sendValidateRequest(final String trade_no, final String paymentId) {
        String requestBody = buildRequestBody(trade_no, paymentId);
        // A blank body means there is no listener, or a build error has already gone to the
        // listener, so nothing more is sent or reported here.
        if (StringUtil.isBlank(requestBody)) return;
        SDKRetrofitHelper.getInstance().enqueueWithRetry(
                UrlManager.getPayRetrofit()
                        .create(ValidateAliPayReceiptRequest.class)
                        .validateAliPayReceipt(
                                HeaderManager.getInstance().getHeadersMap(),
                                requestBody
                        )
                , new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        // A non-2xx reply or an empty body fails at once with ServerRequestError;
                        // only state code 1022 leads to a resend.
                        if (!response.isSuccessful() || response.body() == null) {
                            if (listener != null) {
                                listener.onError(
                                        BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                                .setClientMessage("validateAliPayReceiptNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                .build()
                                );
                            }
                            return;
                        }
                        if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            if (isRetryState(response.body().getState())) {
                                LogUtil.e("SDK验证票据返回1022，重试");
                                if (retryCount >= 2) {
                                    if (listener != null) {
                                        listener.onError(
                                                BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                                        .setClientMessage("validateAliPayReceiptNetworkError")
                                                        .setDomainCode(response.code())
                                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                        .build()
                                        );
                                    }
                                    return;
                                }
                                retryCount++;
                                // The resend is posted on the main looper after 15000 ms. It is
                                // separate from the helper's own network retries.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The body is rebuilt, so each resend has a fresh
                                        // timestamp; retryCount is kept, not reset.
                                        sendValidateRequest(trade_no, paymentId);
                                    }
                                }, 15000);
                            } else {
                                // Any other non-success state fails at once with
                                // ServerResponseError.
                                if (listener != null) {
                                    listener.onError(
                                            BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                                    .setClientMessage("validateAliPayReceiptNetworkError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                    .build()
                                    );
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onError(
                                    BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                                            .setClientMessage("validateAliPayReceiptNetworkError")
                                            .setException(throwable)
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                            .build()
                            );
                        }
                    }

                    @Override
                    public long getRetryDelay(int maxTriedCount) {
                        // Fixed 15000 ms whatever count is passed in; the count handed to
                        // enqueueWithRetry is 2.
                        return 15000;
                    }

                    @Override
                    public void onRetry(Call<SDKServerRespone> call, Throwable throwable, int curTriedCount) {
                        LogUtil.e("验证票据网络问题");
                    }
                },
                2
        );

    }

    private String buildRequestBody(String trade_no, String paymentId) {

        // Returning null here makes sendValidateRequest stop quietly.
        if (listener == null) return null;
        String requestBody = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("trade_no", trade_no);
            jsonObject.put("payment_id", paymentId);
            // The timestamp is in whole seconds, for example 12345 ms becomes 12.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);

            // Applied after all three fields are added, so it sees the timestamp.
            WebUtil.encryptSHA256(jsonObject);

            requestBody = jsonObject.toString();

            if (TextUtils.isEmpty(requestBody)) {
                listener.onError(
                        BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeValidateAliPayReceiptParamsError)
                                .setClientMessage("validateAliPayReceiptNetworkError")
                                .setException(new Exception("requestBody is null"))
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                                .build()
                );
            }
        } catch (Exception e) {
            listener.onError(
                    BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeValidateAliPayReceiptParamsError)
                            .setClientMessage("validateAliPayReceiptNetworkError")
                            .setException(e)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                            .build()
            );
        }
        return requestBody;
    }

    /** 是否需要重试的状态码 */
    private boolean isRetryState(SDKServerResponeState state) {
        // A null state is not retryable, so it ends in the immediate error branch.
        if (state == null) return false;
        if (state.getCode() == 1022) {
            return true;
        }
        return false;
    }


    public interface ValidateAliPayReceiptListener {
        void onSuccess();
        void onError(BranelinSDKError errorInfo);
    }
}
