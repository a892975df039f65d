/*
 * Validates a WeChat payment with the backend and reports the result once through a
 * ValidateWeChatPayReceiptListener. The request body is signed JSON holding the transaction id,
 * the payment id and a timestamp in seconds. validateWeChatReceipt stores the listener, resets
 * retryCount and calls postValidateRequest. postValidateRequest builds the body with
 * buildRequestBody and enqueues it through SDKRetrofitHelper, which has its own transport retries.
 * A reply with state code 1022 makes the callback re-post the whole request after 15 seconds with
 * a freshly built body, for at most three requests; listener and retryCount are instance fields,
 * so a second validate on the same object replaces both for any re-post still pending.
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
import com.branelin.sdk.network.routers.ValidateWeChatPayReceiptRequest;

import org.json.JSONObject;

/**
 * 自定义后台微信支付的验证订单任务
 */
public class CmdValidateWeChatReceipt {

    /**
     * Used for the whole exchange, including delayed re-posts. When it is null, buildRequestBody
     * returns null and no request is sent at all.
     */
    private ValidateWeChatPayReceiptListener listener;
    /**
     * Counts delayed re-posts after state 1022 of the receipt being validated; each validate call
     * starts it again at 0.
     */
    private int retryCount;



    //验证订单（微信使用）
    public void validateWeChatReceipt(ValidateWeChatPayReceiptListener listener, final String paymentId, final String transactionId) {
        this.listener = listener;
        // Resetting here gives each validation its own allowance of two 1022 re-posts, even if
        // this object was used before.
        this.retryCount = 0;

        postValidateRequest(paymentId, transactionId);
    }

    //使用retroift开启网络请求
    private void postValidateRequest(final String paymentId, final String transactionId) {
        String requestBody = buildRequestBody(paymentId, transactionId);
        // A blank body means buildRequestBody has already reported the error, or there is no
        // listener. Either way nothing is enqueued and no retry is scheduled.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        ValidateWeChatPayReceiptRequest validateWeChatPayReceiptRequest = UrlManager.getInstance().create(ValidateWeChatPayReceiptRequest.class);
        Call<SDKServerRespone> commCall = validateWeChatPayReceiptRequest.validateWeChatPayReceipt(HeaderManager
                .getInstance().getHeadersMap(), requestBody);
        // The final argument 2 and getRetryDelay configure the helper's own retries. These are
        // separate from the 1022 re-posts counted in retryCount.
        SDKRetrofitHelper.getInstance().enqueueWithRetry(commCall, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onRetry(Call<SDKServerRespone> call, Throwable t, int retryCount) {
                // Only logs. The final outcome still arrives through onResponse or onFailure.
                LogUtil.e("验证票据网络问题");
            }

            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                // response.isSuccessful() with a body is taken as the HTTP success check; an empty body
                // takes the error branch below.
                if (response.isSuccessful() && response.body() != null) {//响应成功
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        //如果状态码为1022，请求3次
                        if (shouldRetry(response.body().getState())) {
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // Trace of the 1022 path: the first reply finds retryCount 0, raises
                            // it to 1 and re-posts; the second raises 1 to 2 and re-posts; the
                            // third finds 2 and calls onError, so three requests are made in
                            // total.
                            if (retryCount >= 2) {
                                if (listener != null) {
                                    listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                            .setClientMessage("validateWeChatPayReceiptNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                                }

                            } else {
                                // Incremented before the delayed post, so the next 1022 reply sees
                                // the new count.
                                retryCount++;
                                //15秒后重试
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the main looper after 15000 ms. It calls
                                        // postValidateRequest again, which signs a new body with a
                                        // new timestamp instead of replaying the old call.
                                        postValidateRequest(paymentId, transactionId);
                                    }
                                }, 15000);
                            }

                        } else {
                            // Any other non-success state, including a null one, ends the exchange
                            // here without a retry.
                            if (listener != null) {
                                listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                        .setClientMessage("validateWeChatPayReceiptNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                            }
                        }

                    }
                } else {
                    // Non-success HTTP status or an empty body maps to 10013; a 1022 state in a
                    // successful response maps to 10014 instead.
                    if (listener != null) {
                        // The domain code is the HTTP status from response.code(). The message is
                        // the body's toString, or an empty string when there is no body.
                        listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                .setClientMessage("validateWeChatPayReceiptNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // Reached when the helper stops retrying a transport failure. The Throwable is
                // attached to the error in place of an HTTP code.
                t.printStackTrace();
                if (listener != null) {
                    listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                            .setClientMessage("validateWeChatPayReceiptNetworkError").setException(t)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                }
            }

            // The retryCount argument is ignored, so each helper retry waits the same 15000 ms.
            @Override
            public long getRetryDelay(int retryCount) {
                //每次重试隔15秒
                return 15 * 1000;
            }
        }, 2);
    }

    /**
     * Returns null when there is no listener or when building fails. Failures are reported in the
     * CLIENT domain with the WeChat params error code, and the null return stops
     * postValidateRequest.
     */
    private String buildRequestBody(String paymentId, String transactionId) {
        String requestBody = null;

        if (listener != null) {
            try {
                JSONObject data = new JSONObject();

                data.put("transaction_id", transactionId);
                data.put("payment_id", paymentId);
                // Integer division turns milliseconds into whole seconds, for example 12345678 ms
                // gives 12345.
                data.put("timestamp", System.currentTimeMillis() / 1000);

                //加密
                WebUtil.encryptSHA256(data);

                // Serialized after the signing call, which receives data itself and whose return
                // value is not kept. The body is therefore data as that call left it.
                requestBody = data.toString();

                if (TextUtils.isEmpty(requestBody)) {
                    listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeValidateWeChatPayReceiptParamsError).setClientMessage("validateWeChatPayReceiptNetworkError")
                            .setException(new Exception("requestBody is null")).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                }
            } catch (Exception e) {
                // An exception thrown before the assignment above leaves requestBody null, so the
                // caller sends nothing after this error is reported.
                listener.onError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeValidateWeChatPayReceiptParamsError).setClientMessage("validateWeChatPayReceiptNetworkError")
                        .setException(e).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }
        }
        return requestBody;
    }


    /**
     * Receives only the final outcome. Intermediate 1022 replies and helper retries produce no
     * callback.
     */
    public interface ValidateWeChatPayReceiptListener {
        void onSuccess();

        void onError(BranelinSDKError error);
    }


    //如果state是空，肯定不重试
    private boolean shouldRetry(SDKServerResponeState state) {
        // Only a non-null state with code 1022 leads to the delayed re-post. A null state returns
        // false, and the caller then reports onError.
        if (state == null) {
            return false;
        } else if (state.getCode() == 1022) {//1022 需要重试
            return true;
        } else {
            return false;
        }
    }
}
