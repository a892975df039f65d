/*
 * Asks the server to consume a purchased order and reports the outcome to a listener. consume
 * stores the listener and calls requestConsume, which builds a signed JSON body and sends it
 * through SDKRetrofitHelper.enqueueWithRetry. A success state calls onSuccess, and state 1022
 * schedules a new request 15 seconds later on the main looper. Any other state, an HTTP error or a
 * transport failure calls onFailure. All attempts share the listener field, so a second consume
 * call on the same instance redirects the callbacks of any pending retry.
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
import com.branelin.sdk.network.routers.ConsumePurchasedRequest;

import org.json.JSONObject;

public class CmdConsumePurchased
{
    /**
     * Read by the response callbacks and by buildRequestBody; while it is null, buildRequestBody
     * returns null and no request is sent.
     */
    private CmdConsumePurchasedListener listener;

    /**
     * Each call replaces the previous listener before the request is built.
     */
    public void consume(String gameOrderId, CmdConsumePurchasedListener listener)
    {
        this.listener = listener;
        requestConsume(gameOrderId);
    }

    private void requestConsume(final String gameOrderId)
    {
        String requestBody = buildRequestBody(gameOrderId);
        // A blank body means either the listener was null or building the body failed. In the
        // failure case, buildRequestBody has already called onFailure, so returning here avoids a
        // second report.
        if (StringUtil.isBlank(requestBody))
        {
            return;
        }
        Call<SDKServerRespone> consumeCall = UrlManager.getInstance().createService(ConsumePurchasedRequest.class)
                .consumePurchased(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().enqueueWithRetry(consumeCall, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>()
        {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response)
            {
                // A non-2xx status or a missing body goes to the request-error branch below.
                if (response.isSuccessful() && response.body() != null)
                {
                    // The HTTP call succeeded; the state in the body decides between success,
                    // retry and server error.
                    if (SDKRetrofitHelper.isSuccess(response.body().getState()))
                    {
                        if (listener != null)
                        {
                            listener.onSuccess();
                        }
                    }
                    else
                    {
                        // State code 1022 starts a whole new requestConsume, with a new body and a
                        // fresh timestamp, rather than repeating the same call.
                        if (shouldRetry(response.body().getState()))
                        {
                            LogUtil.e("SDK消耗返回1022，重试");
                            // The delay is the constant 15000 ms from getRetryDelay, so 1022
                            // responses are retried every 15 seconds with no limit in this class.
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestConsume(gameOrderId);
                                        }
                                    }, getRetryDelay(Integer.MAX_VALUE));
                        }
                        else
                        {
                            if (listener != null)
                            {
                                // response.body() is non-null on this path, so the domain message
                                // is the body's toString and the domain code is the HTTP status.
                                listener.onFailure(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerResponseError)
                                        .setClientMessage("consumePurchasedNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER)
                                        .build());
                            }
                        }
                    }
                }
                else
                {
                    if (listener != null)
                    {
                        listener.onFailure(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeServerRequestError).setClientMessage("consumePurchasedNetworkError").setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString()).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                    }
                }
            }

            // Called for transport errors; the throwable is attached to a network-error result.
            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t)
            {
                t.printStackTrace();
                if (listener != null)
                {
                    listener.onFailure(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeNetWorkError).setClientMessage("consumePurchasedNetworkError").setException(t)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());
                }
            }

            // Returns 15000 ms whatever the retry count is.
            @Override
            public long getRetryDelay(int retryCount)
            {
                return 15000;
            }

            // Only logs; this class does nothing else on a retry.
            @Override
            public void onRetry(Call<SDKServerRespone> call, Throwable t, int retryCount)
            {
                LogUtil.e("消耗商品重试失败");
            }

        }, Integer.MAX_VALUE);
    }

    /**
     * Builds a body with game_order_id and a timestamp in whole seconds (for example 12345678 ms
     * becomes 12345). WebUtil.encryptSHA256 is applied to the object before it is turned into a
     * string, so the body is the object as it stands after that call. Returns null without a
     * listener.
     */
    private String buildRequestBody(final String gameOrderId)
    {
        if (listener != null)
        {
            String requestBody = null;
            try
            {
                JSONObject jsonRoot = new JSONObject();
                jsonRoot.put("game_order_id", gameOrderId);
                jsonRoot.put("timestamp",System.currentTimeMillis()/1000);
                WebUtil.encryptSHA256(jsonRoot);
                requestBody = jsonRoot.toString();
                // If the string were empty, a params error would be reported, and the empty string
                // returned here is then rejected as blank by requestConsume.
                if (TextUtils.isEmpty(requestBody))
                {
                    listener.onFailure(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeConsumePurchasedParamsError).setClientMessage("consumePurchasedNetworkError")
                            .setException(new Exception("requestBody is null")).setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                }
            }
            catch (Exception e)
            {
                listener.onFailure(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeConsumePurchasedParamsError).setClientMessage("consumePurchasedNetworkError").setException(e)
                        .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            }

            return requestBody;
        }
        return null;
    }

    /**
     * A null state is never retried; only code 1022 is.
     */
    private boolean shouldRetry(SDKServerResponeState state)
    {
        if (state == null)
        {
            return false;
        }
        return state.getCode() == 1022;
    }

    /**
     * Receives the final consume result. Retries scheduled on a 1022 state call neither method
     * until a later response settles the outcome.
     */
    public interface CmdConsumePurchasedListener
    {
        void onSuccess();

        void onFailure(BranelinSDKError error);
    }

}
