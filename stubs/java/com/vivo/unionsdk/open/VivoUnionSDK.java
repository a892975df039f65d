/*
 * Stand-in for the Vivo union SDK's VivoUnionSDK (the Vivo SDK can't be had here). Login answers
 * plainly with the device's Vivo account (an open id kept on the device, a new auth token per login);
 * the exit dialog is confirmed; reported roles are kept in reportedRoles.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class VivoUnionSDK {

    /** Every role reported, as VivoRoleInfo.toString(). */
    public static final List<String> reportedRoles = new CopyOnWriteArrayList<>();

    private static String appId;
    private static VivoAccountCallback accountCallback;

    /**
     * Keeps only the app id, which login needs; the context and debug flag go unused here, while
     * the Vivo SDK initializes with them.
     */
    public static void initSdk(Context context, String vivoAppId, boolean debug) {
        appId = vivoAppId;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /**
     * No Vivo login page is shown, so the callback always gets a login and never a cancel, unlike
     * the Vivo SDK, where the player can close the page.
     */
    public static void login(final Activity activity) {
        if (appId == null) {
            throw new IllegalStateException("VivoUnionSDK.initSdk was not called");
        }
        SharedPreferences sp = activity.getSharedPreferences("vivo-union", Context.MODE_PRIVATE);
        String openId = sp.getString("openId", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("openId", openId).apply();
        }
        final String id = openId;
        final String authToken = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accountCallback != null) {
                    accountCallback.onVivoAccountLogin("vivo_" + id.substring(0, 6), id, authToken);
                }
            }
        });
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        reportedRoles.add(roleInfo.toString());
    }

    private static volatile boolean paid;
    private static final java.util.Set<String> paidTransNos = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Pay: the Vivo cashier answers "canceled" unless a test's own call set it paid (setPaid(true)). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Vivo's server side: whether the Vivo order transNo was paid. */
    public static boolean isPaid(String transNo) {
        return transNo != null && paidTransNos.contains(transNo);
    }

    public static void pay(Activity activity, final VivoPayInfo info, final VivoPayCallback callback) {
        final boolean ok = paid && appId != null && info.getTransNo() != null && info.getVivoSignature() != null;
        if (ok) {
            paidTransNos.add(info.getTransNo());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(info.getTransNo(), ok, ok ? "0" : "-1");
            }
        });
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onExitConfirm();
            }
        });
    }
}
