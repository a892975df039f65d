package com.branelin.sdk.network.routers;

import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.http.Body;
import com.branelin.sdk.network.retrofit2.http.HeaderMap;
import com.branelin.sdk.network.retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

/**
 * POST to "validateWechatPayResult", where the path spells Wechat in lowercase. Headers are passed
 * per call, and parms is the raw body.
 */
public interface ValidateWeChatPayReceiptRequest {
    @POST("validateWechatPayResult")
    Call<SDKServerRespone> validateWeChatPayReceipt(@HeaderMap Map<String, String> headers, @Body String parms);
}
