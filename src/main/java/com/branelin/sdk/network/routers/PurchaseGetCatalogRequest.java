/*
 * Retrofit POST to getCatalog that sends only the header map and no body; the reply is converted
 * to SDKServerRespone.
 */
package com.branelin.sdk.network.routers;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

public interface PurchaseGetCatalogRequest {
    @POST("getCatalog")
    Call<SDKServerRespone> getCatalog(@HeaderMap Map<String, String> headers);
}
