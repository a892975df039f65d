package com.branelin.sdk.network.routers;

import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.http.Body;
import com.branelin.sdk.network.retrofit2.http.HeaderMap;
import com.branelin.sdk.network.retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

/**
 * POST to "consume". Headers come in per call, for example from SDKRetrofitHelper.getHeaders(),
 * and parms is the raw body string.
 */
public interface ConsumePurchasedRequest {

    @POST("consume")
    Call<SDKServerRespone> consumePurchased(@HeaderMap Map<String, String> headers, @Body String parms);

}
