/*
 * Retrofit POST to the relative path get; sends the given header map and string body, and the
 * reply is converted to SDKServerRespone.
 */
package com.branelin.sdk.network.routers;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

public interface OnlineParamRequest {
    @POST("get")
    Call<SDKServerRespone> getOnlineParams(@HeaderMap Map<String, String> headers, @Body String parms);
}
