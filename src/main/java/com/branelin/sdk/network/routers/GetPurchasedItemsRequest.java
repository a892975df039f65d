/*
 * Retrofit POST to getPurchasedItems, resolved against the base URL; sends the header map and
 * string body, and the reply is converted to SDKServerRespone.
 */
package com.branelin.sdk.network.routers;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

public interface GetPurchasedItemsRequest {
    @POST("getPurchasedItems")
    Call<SDKServerRespone> getPurchasedItems(@HeaderMap Map<String, String> headers, @Body String parms);
}
