package com.branelin.sdk.network.routers;

import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.http.Body;
import com.branelin.sdk.network.retrofit2.http.HeaderMap;
import com.branelin.sdk.network.retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

/**
 * POST to "validateAliPayResult", a path that differs from the interface name. Headers are passed
 * per call, and parms is the raw body.
 */
public interface ValidateAliPayReceiptRequest {
    @POST("validateAliPayResult")
    Call<SDKServerRespone> validateAliPayReceipt(@HeaderMap Map<String, String> headers, @Body String parms);
}
