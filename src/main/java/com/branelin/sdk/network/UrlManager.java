/*
 * Builds one Retrofit client per base URL on first request and caches it, reading the host from
 * SDKConfigManager on every call. Generated services come from createService for the SDK host and
 * from create for the pay host. Replies typed as SDKServerRespone pass through the custom
 * deserializer, which flattens them into a state plus a data string that callers parse further
 * themselves.
 */
package com.branelin.sdk.network;

import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerResponeState;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit instances of the SDK server and the pay server. The base URLs are the settings sdk_host and
 * pay_host of sdkinfo.res, read once the config is loaded (app init), so they are built on first use.
 * Request bodies are JSON text sent as is (scalars before Gson); a reply is {state:{code,msg}, data}
 * where data, an object or a string, is kept as JSON text.
 */
public class UrlManager {

    private static final UrlManager instance = new UrlManager();
    /**
     * Keyed by the resolved URL, not the config key, so if sdk_host and pay_host hold the same URL
     * both getters share one client; only the synchronized build touches it.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static UrlManager getInstance() {
        return instance;
    }

    /** SDK server: online params, login, link, catalog, purchased items, consume. */
    public static Retrofit getSdkRetrofit() {
        return build(SDKConfigManager.ConfigName.KEY_SDK_HOST);
    }

    /** Pay server: receipt validation. */
    public static Retrofit getPayRetrofit() {
        return build(SDKConfigManager.ConfigName.KEY_PAY_HOST);
    }

    /**
     * Despite the similar names, createService targets the SDK host and create targets the pay
     * host.
     */
    public <T> T createService(Class<T> service) {
        return getSdkRetrofit().create(service);
    }

    public <T> T create(Class<T> service) {
        return getPayRetrofit().create(service);
    }

    public static String getLogPostUrl() {
        return SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_ANALYZE_POST_URL, null);
    }

    public static String getLogTimeUrl() {
        return SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_ANALYZE_TIME_URL, null);
    }

    private static synchronized Retrofit build(SDKConfigManager.ConfigName hostKey) {
        // Read on every call, so a changed host yields a new cached client.
        String baseUrl = SDKConfigManager.getConfigValue(hostKey, null);
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            // Scalars is registered first, so String and primitive bodies and results are sent and
            // read as plain text, and only other types reach Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // enqueue callbacks on the main thread, as Retrofit does on Android
                    .callbackExecutor(com.base.util.ThreadUtil::runOnMainThread)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapter(SDKServerRespone.class, new ResponeDeserializer()).create()))
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    static class ResponeDeserializer implements JsonDeserializer<SDKServerRespone> {
        @Override
        public SDKServerRespone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            SDKServerRespone respone = new SDKServerRespone();
            SDKServerResponeState state = new SDKServerResponeState();
            JsonObject jo = json.getAsJsonObject();
            // A missing or non-object state leaves the state object as newly constructed rather
            // than failing.
            JsonObject st = jo.has("state") && jo.get("state").isJsonObject() ? jo.getAsJsonObject("state") : null;
            if (st != null) {
                if (st.has("code")) state.setCode(st.get("code").getAsInt());
                if (st.has("msg") && !st.get("msg").isJsonNull()) state.setMsg(st.get("msg").getAsString());
            }
            respone.setState(state);
            JsonElement data = jo.get("data");
            if (data != null && !data.isJsonNull()) {
                // A primitive is unwrapped, so "data":"abc" gives abc and "data":5 gives 5, while
                // an object or array keeps its JSON text such as {"k":1}; a missing or null data
                // leaves data unset.
                respone.setData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
            }
            return respone;
        }
    }
}
