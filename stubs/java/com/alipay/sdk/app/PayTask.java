/*
 * Stand-in for the Alipay SDK's PayTask (the Alipay SDK can't be had here). payV2 plays the Alipay
 * cashier for the order string the game server signed: it answers "6001" (the user left the cashier)
 * unless a test's own call set it paid (setPaid(true)); then the trade is kept in Alipay's ledger
 * and "9000" comes back with the trade number. Alipay's server side (tradeOf) answers which order a
 * trade number paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayTask {
    private static volatile boolean paid;
    private static final Map<String, String> trades = new ConcurrentHashMap<>();
    private static final AtomicLong tradeCount = new AtomicLong(System.currentTimeMillis() % 100000);

    /**
     * The activity is ignored. The Alipay SDK's PayTask shows its cashier over it.
     */
    public PayTask(Activity activity) {
    }

    /** The test's own call: true makes the following payments go through as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Alipay's server side: the out_trade_no that trade tradeNo paid, or null. */
    public static String tradeOf(String tradeNo) {
        return tradeNo == null ? null : trades.get(tradeNo);
    }

    /** Blocks like the cashier does; orderInfo is the server's "key=value&..." order string. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Answers at once, with no screen or network call, and ignores isShowPayLoading. The SDK's
        // payV2 blocks while the cashier is open and must be called off the main thread.
        Map<String, String> result = new HashMap<>();
        String outTradeNo = orderInfo == null ? null : Uri.parse("alipay://pay?" + orderInfo).getQueryParameter("out_trade_no");
        if (outTradeNo == null || outTradeNo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "order info is invalid");
            result.put("result", "");
            return result;
        }
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("memo", "user canceled");
            result.put("result", "");
            return result;
        }
        String tradeNo = "2026" + tradeCount.incrementAndGet();
        trades.put(tradeNo, outTradeNo);
        try {
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("trade_no", tradeNo).put("out_trade_no", outTradeNo);
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        return result;
    }
}
