/*
 * Retrofit POST to validateWechatPayResult, resolved against the base URL; sends the given header
 * map and string body, and the reply is converted to SDKServerRespone.
 */
package com.branelin.sdk.network.routers;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

public interface ValidateWeChatPayReceiptRequest {
    @POST("validateWechatPayResult")
    Call<SDKServerRespone> validateWeChatPayReceipt(@HeaderMap Map<String, String> headers, @Body String parms);
}
