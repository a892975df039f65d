/*
 * Sends Google Play purchase data and its signature to the pay server for validation, and reports
 * success or an error through a ValidateGooglePayReceiptListener. validate stores the listener and
 * resets the retry counter. sendValidateRequest then builds a timestamped body with
 * buildRequestBody, logs the body and headers, and posts it through the helper's network retries.
 * Apart from those retries, a response with state code 1022 schedules a fresh request on the main
 * thread after 2 seconds, up to two times, before reporting an error. The listener and counter are
 * instance fields, so a second validate on the same instance replaces the first one's listener and
 * resets its counter.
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
import com.branelin.sdk.network.routers.ValidateGoogleReceiptRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用于谷歌服务端验证支付所得
 */
public class CmdValidateGooglePayReceipt {
    /**
     * Receives every outcome, and also gates sending: with no listener, buildRequestBody returns
     * null and no request goes out.
     */
    private ValidateGooglePayReceiptListener listener;
    /**
     * Counts 1022 resends. For example, a first 1022 reply moves it from 0 to 1 and resends, a
     * second moves it to 2 and resends, and a third finds 2 and reports an error. That makes at
     * most three requests per validate on this path.
     */
    private int retryCount;


    public void validate(ValidateGooglePayReceiptListener callback, String purchaseData, String dataSignature) {
        listener = callback;
        retryCount = 0;
        sendValidateRequest(purchaseData, dataSignature);
    }

    private void sendValidateRequest(final String purchaseData, final String dataSignature) {
        String requestBody = buildRequestBody(purchaseData, dataSignature);
        LogUtil.i("requestBody:" + requestBody);
        // A blank body means there is no listener, or a build error has already gone to the
        // listener, so nothing more is sent or reported here.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        // Every header is written to the debug log before sending; the map is fetched again for
        // the request itself.
        Map<String, String> headerMap = HeaderManager.getInstance().getHeadersMap();
        for(String key :headerMap.keySet()) {
            LogUtil.d("key-"+key+":"+headerMap.get(key));
        }
        SDKRetrofitHelper.getInstance().enqueueWithRetry(
                UrlManager.getPayRetrofit()
                        .create(ValidateGoogleReceiptRequest.class)
                        .validateGoogleReceipt(HeaderManager.getInstance().getHeadersMap(), requestBody)
                , new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        LogUtil.i("startAccessServer--onResponse");
                        // Only a 2xx reply with a body goes on to the state check; anything else
                        // falls to the ServerRequestError branch at the end.
                        if (response.isSuccessful() && response.body() != null) {
                            LogUtil.i("startAccessServer--response-success");
                            if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                                LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                if (isRetryState(response.body().getState())) {
                                    LogUtil.i("startAccessServer--response-notSucceedState");

                                    LogUtil.e("SDK验证票据返回1022，重试");
                                    // The retry count starts at 0 for each validate call, so every
                                    // receipt gets its own 1022 retries.
                                    if (retryCount >= 2) {
                                        if (listener != null) {
                                            listener.onError(
                                                    BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                                            .setClientMessage("validateGooglePayReceiptNetworkError")
                                                            .setDomainCode(response.code())
                                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                            .build()
                                            );
                                        }
                                        return;
                                    }
                                    retryCount++;
                                    // The resend is posted on the main looper after 2000 ms. It is
                                    // separate from the helper's own network retries. The body is
                                    // rebuilt with a fresh timestamp, and retryCount is kept.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendValidateRequest(purchaseData, dataSignature);
                                        }
                                    }, 2000);
                                } else {
                                    // Any non-success state other than 1022 fails at once with
                                    // ServerResponseError.
                                    LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                                    if (listener != null) {
                                        listener.onError(
                                                BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                                        .setClientMessage("validateGooglePayReceiptNetworkError")
                                                        .setDomainCode(response.code())
                                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                        .build()
                                        );
                                    }

                                }
                            }
                        } else {
                            LogUtil.i("startAccessServer--response-fail");
                            // 处理错误
                            if (listener != null) {
                                listener.onError(
                                        BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError)
                                                .setClientMessage("validateGooglePayReceiptNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                                .build()
                                );
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable throwable) {
                        LogUtil.i("startAccessServer--onFailure");
                        // 失败，获取不到数据

                        throwable.printStackTrace();

                        if (listener != null) {
                            listener.onError(
                                    BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError)
                                            .setClientMessage("validateGooglePayReceiptNetworkError")
                                            .setException(throwable)
                                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                            .build()
                            );
                        }
                    }

                    @Override
                    public long getRetryDelay(int maxTriedCount) {
                        LogUtil.i("startAccessServer--onRetryDelay");
                        // Fixed 2000 ms whatever count is passed in; the count handed to
                        // enqueueWithRetry below is 3.
                        return 2000;
                    }

                    @Override
                    public void onRetry(Call<SDKServerRespone> call, Throwable throwable, int curTriedCount) {
                        // Only logs each network retry; the helper makes the next attempt.
                        LogUtil.e("验证票据网络问题-gg");
                        throwable.printStackTrace();
                    }
                },
                3
        );
    }

    private String buildRequestBody(String purchaseData, String dataSignature) {

        // Returning null here makes sendValidateRequest stop quietly.
        if (listener == null) return null;
        String requestBody = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("purchase_data", purchaseData);
            jsonObject.put("data_signature", dataSignature);
            // The timestamp is in whole seconds, for example 12345 ms becomes 12.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);

            // Applied after all three fields are added, so it sees the timestamp.
            WebUtil.encryptSHA256(jsonObject);

            requestBody = jsonObject.toString();

            if (TextUtils.isEmpty(requestBody)) {
                listener.onError(
                        BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeValidateGooglePlayReceiptParamsError)
                                .setClientMessage("validateGooglePayReceiptNetworkError")
                                .setException(new Exception("requestBody is null"))
                                .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                                .build()
                );
            }
        } catch (Exception e) {
            listener.onError(
                    BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeValidateGooglePlayReceiptParamsError)
                            .setClientMessage("validateGooglePayReceiptNetworkError")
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


    public interface ValidateGooglePayReceiptListener {
        void onSuccess();
        void onError(BranelinSDKError errorInfo);
    }
}
