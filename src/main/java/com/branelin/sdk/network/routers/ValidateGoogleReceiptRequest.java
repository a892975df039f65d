package com.branelin.sdk.network.routers;

import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.http.Body;
import com.branelin.sdk.network.retrofit2.http.HeaderMap;
import com.branelin.sdk.network.retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

/**
 * POST to "validateGooglePlayReceipt", a path that differs from the interface name. Headers are
 * passed per call, and parms is the raw body.
 */
public interface ValidateGoogleReceiptRequest {
    @POST("validateGooglePlayReceipt")
    Call<SDKServerRespone> validateGoogleReceipt(@HeaderMap Map<String, String> headers, @Body String parms);
}
