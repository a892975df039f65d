/*
 * Stand-in for the Oppo game center SDK's GameCenterSDK (the Oppo SDK can't be had here). Login
 * answers plainly with the device's Oppo account (an ssoid kept on the device, a new token per
 * login); the exit dialog is confirmed; reported roles are kept in reportedRoles. Callbacks come on
 * the main thread, after init.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCenterSDK {

    /** Every role reported, as ReportUserGameInfoParam.toString(). */
    public static final List<String> reportedRoles = new CopyOnWriteArrayList<>();

    private static final GameCenterSDK instance = new GameCenterSDK();
    private static Context appContext;
    private static String appSecret;
    private boolean loggedIn;

    public static void init(String secret, Context context) {
        appSecret = secret;
        appContext = context.getApplicationContext();
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * This stub shows no login screen and ignores the context, so every login after init succeeds,
     * whereas the Oppo SDK asks the user to sign in to an Oppo account.
     */
    public void doLogin(Context context, final ApiCallback callback) {
        if (appContext == null) {
            post(() -> callback.onFailure("GameCenterSDK not initialised", 1001));
            return;
        }
        loggedIn = true;
        post(() -> callback.onSuccess("login success"));
    }

    public void doGetTokenAndSsoid(final ApiCallback callback) {
        if (!loggedIn) {
            post(() -> callback.onFailure("not logged in", 1002));
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("oppo-gamecenter", Context.MODE_PRIVATE);
        String ssoid = sp.getString("ssoid", null);
        if (ssoid == null) {
            ssoid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            sp.edit().putString("ssoid", ssoid).apply();
        }
        try {
            final String answer = new JSONObject().put("token", "TOKEN_" + UUID.randomUUID() + "==")
                    .put("ssoid", ssoid).toString();
            post(() -> callback.onSuccess(answer));
        } catch (Exception e) {
            post(() -> callback.onFailure(e.getMessage(), 1003));
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, final ApiCallback callback) {
        reportedRoles.add(param.toString());
        post(() -> callback.onSuccess("success"));
    }

    private static volatile boolean paid;
    private static final java.util.Set<String> paidOrders = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Pay: the Oppo cashier answers "canceled" unless a test's own call set it paid (setPaid(true)). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Oppo's server side: whether the game order was paid. */
    public static boolean isPaid(String order) {
        return order != null && paidOrders.contains(order);
    }

    /**
     * Once paid, Oppo's server notifies the game server at the order's callback URL (a POST of
     * {partnerOrder, price, productName}) before the game hears of success.
     */
    public void doPay(Activity activity, final com.nearme.game.sdk.common.model.biz.PayInfo payInfo, final ApiCallback callback) {
        // Whether a payment goes through is decided only by the static paid flag; this stub opens
        // no cashier screen and ignores the activity, whereas the Oppo SDK shows its cashier for
        // the user to pay or cancel.
        if (appContext == null || !paid) {
            post(() -> callback.onFailure(appContext == null ? "GameCenterSDK not initialised" : "pay canceled",
                    appContext == null ? 1001 : 1004));
            return;
        }
        paidOrders.add(payInfo.getOrder());
        new Thread(() -> {
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(payInfo.getCallbackUrl()).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] body = new JSONObject().put("partnerOrder", payInfo.getOrder()).put("price", payInfo.getAmount())
                        .put("productName", payInfo.getProductName()).toString().getBytes("UTF-8");
                c.getOutputStream().write(body);
                c.getOutputStream().close();
                c.getResponseCode();
                c.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            post(() -> callback.onSuccess("pay success"));
        }).start();
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        post(callback::exitGame);
    }
}
