/*
 * Exercises payment starts through BranelinUnityPlugin across Google Play, Alipay, WeChat, vivo
 * and Oppo, against a BackendServer started for each test and stopped in its finally block. Each
 * test drives the SDK from the game side and waits with PayHost.await for the message the plugin
 * sends back. It then checks server.requests, where each entry is the route, a space and the
 * request body. PayRoutes.current decides which payment methods the server offers: one offered
 * method leads straight to its channel, while several open PaymentListActivity. Paid flags on the
 * channel classes and values in preferences carry from step to step, so the order of calls inside
 * each test matters.
 */
package com.branelin.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.base.util.io.PreferencesUtil;
import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.task.CmdValidateVivoPayReceipt;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.purchase.func.PaymentListActivity;
import com.branelin.stub.AdRoutes;
import com.branelin.stub.AnalyticsRoutes;
import com.branelin.stub.BackendServer;
import com.branelin.stub.PayRoutes;
import com.branelin.stub.SdkRoutes;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {

    /**
     * Reads the client error code out of a message text. Everything after the first space is JSON,
     * and its "BranelinSDKError" field is itself a JSON string. For paymentFailed
     * {"BranelinSDKError":"{\"clientCode\":10049}"} it returns 10049. A text with no space makes
     * indexOf give -1, so the whole text is parsed.
     */
    static int clientCode(String paymentFailed) throws Exception {
        JSONObject m = new JSONObject(paymentFailed.substring(paymentFailed.indexOf(' ') + 1));
        return new JSONObject(m.getString("BranelinSDKError")).getInt("clientCode");
    }

    /**
     * Initializes the vivo and Oppo channel SDKs on the Robolectric application; the tests call it
     * before any payment offered through VIVO_PAY or OPPO_PAY.
     */
    static void initChannelSdks() {
        VivoUnionSDK.initSdk(RuntimeEnvironment.getApplication(), "105000001", false);
        GameCenterSDK.init("oppo_secret", RuntimeEnvironment.getApplication());
    }

    /** Refused starts, then each channel unpaid (the stand-ins' default): cancel or failure, and nothing bought. */
    @Test
    public void unpaidEndsInCancelOrFailurePerChannel() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            // Starts from a fresh process and initializes without login, so the first startPayment
            // comes before any login and must end in client code 10049.
            PayHost.newProcess();
            SdkHost.start();
            BranelinUnityPlugin.init("1");
            PayHost.await("sdkInitSuccess");
            BranelinUnityPlugin.startPayment("gems_100", "cp-0", "Hero", "", "s1", "S1");
            assertEquals(10049, clientCode(PayHost.await("paymentFailed")));
            BranelinUnityPlugin.login();
            PayHost.await("sdkLoginSuccess");
            BranelinUnityPlugin.fetchPaymentItemDetails();
            PayHost.await("fetchPaymentItemDetailsSuccess");
            // Each later refusal is reached with the earlier causes cleared. After login and the
            // item-detail fetch, disabling payment gives 10050.
            BranelinSDKPaymentManager.getInstance().enableStartPayment(false);
            BranelinUnityPlugin.startPayment("gems_100", "cp-0", "Hero", "", "s1", "S1");
            assertEquals(10050, clientCode(PayHost.await("paymentFailed")));
            // Payment is enabled again before the unknown-item start, so an item id the catalog
            // lacks is the only cause left, and it gives 10051.
            BranelinSDKPaymentManager.getInstance().enableStartPayment(true);
            BranelinUnityPlugin.startPayment("no_such_item", "cp-0", "Hero", "", "s1", "S1");
            assertEquals(10051, clientCode(PayHost.await("paymentFailed")));

            // The channel SDKs are set up only here, before the first start that gets past the
            // refusals.
            initChannelSdks();
            // Google Play: the user cancels on the store
            BranelinUnityPlugin.startPayment("gems_100", "cp-g", "Hero", "", "s1", "S1");
            assertEquals(2, clientCode(PayHost.await("paymentFailed")));
            // the others report "processing" (never a grant), and the channel's own page closes
            for (String method : new String[]{"ALI_PAY", "WECHAT_PAY", "VIVO_PAY", "OPPO_PAY"}) {
                // With a single offered method the start goes to that channel without the chooser.
                // Each start has its own cp order id, and the processing message must carry it,
                // which ties the message to this start.
                PayRoutes.current.offer("demo_game", method);
                BranelinUnityPlugin.startPayment("gems_100", "cp-" + method, "Hero", "", "s1", "S1");
                String processing = PayHost.await("paymentProcessing");
                assertTrue(method, processing.contains("cp-" + method));
            }
            // No channel granted anything, so the full purchase list comes back as an empty JSON
            // array.
            BranelinUnityPlugin.fetchAllPurchasedItems();
            assertEquals("fetchAllPurchasedItems []", PayHost.await("fetchAllPurchasedItems"));
            // no receipt to validate (Google's owned purchases of earlier runs are re-validated at login)
            assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/pay/validate") && !r.startsWith("/pay/validateGoogle")));
        } finally {
            server.stop();
        }
    }

    /** With several methods the chooser lists them; "ensure" takes the one selected, and waits while none is. */
    @Test
    public void chooserTakesTheSelectedMethod() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            PayHost.loggedIn();
            // Two offered methods open PaymentListActivity instead of going straight to a channel.
            PayRoutes.current.offer("demo_game", "GOOGLE_PLAY_STORE", "ALI_PAY");
            BranelinUnityPlugin.startPayment("gems_100", "cp-c", "Hero", "", "s1", "S1");
            LinearLayout rows = null;
            // Checks the most recently launched activity up to 100 times, with PayHost.run(100)
            // between checks, until it is the chooser and its item_container is found. If it never
            // appears, rows stays null and the getChildCount call below throws.
            for (int i = 0; i < 100 && rows == null; i++) {
                PayHost.run(100);
                Activity top = PayHost.launched.get(PayHost.launched.size() - 1).get();
                rows = top instanceof PaymentListActivity ? top.findViewById(R.id.item_container) : null;
            }
            // The chooser shows one row per offered method.
            assertEquals(2, rows.getChildCount());
            Activity chooser = (Activity) rows.getContext();
            // With no row selected, the ensure button leaves the chooser open.
            chooser.findViewById(R.id.btn_ensure_pay).performClick();
            assertFalse(chooser.isFinishing());
            // Row 1 is the second method offered, ALI_PAY. The getPaymentParams check below
            // confirms that Alipay's parameters were the ones asked for.
            rows.getChildAt(1).performClick();
            chooser.findViewById(R.id.btn_ensure_pay).performClick();
            assertTrue(chooser.isFinishing());
            assertTrue(PayHost.await("paymentProcessing").contains("cp-c"));
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/sdk/getPaymentParams ") && r.contains("ALI_PAY")));
        } finally {
            server.stop();
        }
    }

    /** Each channel paid by the test: the server validates with the channel and the poll grants. */
    @Test
    public void paidChannelsAreValidatedAndGranted() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            PayHost.loggedIn();
            initChannelSdks();
            // Every channel now reports a completed payment, so each start goes on to the server's
            // validation.
            PayTask.setPaid(true);
            WXAPIFactory.setPaid(true);
            VivoUnionSDK.setPaid(true);
            GameCenterSDK.setPaid(true);
            // Registers for unconsumedItemUpdated messages, through which the poll reports granted
            // orders.
            BranelinUnityPlugin.setUnconsumedItemUpdatedListener();
            String consumed = null;
            for (String method : new String[]{"ALI_PAY", "WECHAT_PAY", "VIVO_PAY", "OPPO_PAY"}) {
                PayRoutes.current.offer("demo_game", method);
                BranelinUnityPlugin.startPayment("gems_550", "cp-" + method, "Hero", "", "s1", "S1");
                // The payload after the prefix is a JSON array whose entries are JSON strings. The
                // test reads the last entry as this payment's order.
                String updated = PayHost.await("unconsumedItemUpdated ");
                JSONArray items = new JSONArray(updated.substring("unconsumedItemUpdated ".length()));
                JSONObject item = new JSONObject(items.getString(items.length() - 1));
                assertEquals(method, "gems_550", item.getString("itemID"));
                // consumed keeps the order id of the latest consume, which the wait after the loop
                // checks.
                consumed = item.getString("sdkOrderID");
                BranelinUnityPlugin.consumePurchase(consumed);
            }
            // Oppo is checked through its notify route and the other three through their validate
            // routes. Each recorded request must start with the route and a space.
            for (String route : new String[]{"/pay/validateAliPayResult", "/pay/validateWechatPayResult", "/pay/validateVivoPayResult", "/pay/oppoNotify"}) {
                assertTrue(route, server.requests.stream().anyMatch(r -> r.startsWith(route + " ")));
            }
            // the last consume is answered before the server stops, or its retry reaches a later test
            for (int i = 0; i < 100 && PreferencesUtil.getString(RuntimeEnvironment.getApplication(), consumed) != null; i++) {
                PayHost.run(100);
            }
        } finally {
            server.stop();
        }
    }

    /** The server stops offering Oppo between the chooser and the pay step: the game is told the payment failed. */
    @Test
    public void oppoParamsRefusedEndsInFailure() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            PayHost.loggedIn();
            initChannelSdks();
            // Two methods are offered with Oppo first, so the chooser opens with Oppo in row 0.
            PayRoutes.current.offer("demo_game", "OPPO_PAY", "GOOGLE_PLAY_STORE");
            BranelinUnityPlugin.startPayment("gems_100", "cp-o", "Hero", "", "s1", "S1");
            LinearLayout rows = null;
            for (int i = 0; i < 100 && rows == null; i++) {
                PayHost.run(100);
                Activity top = PayHost.launched.get(PayHost.launched.size() - 1).get();
                rows = top instanceof PaymentListActivity ? top.findViewById(R.id.item_container) : null;
            }
            // The offer changes while the chooser is open; the chooser's rows were already built
            // from the earlier offer.
            PayRoutes.current.offer("demo_game", "GOOGLE_PLAY_STORE");
            // Picks Oppo, which the server no longer offers when its payment parameters are asked
            // for.
            rows.getChildAt(0).performClick();
            ((Activity) rows.getContext()).findViewById(R.id.btn_ensure_pay).performClick();
            // The refused parameter step reaches the game as client code 10014.
            assertEquals(10014, clientCode(PayHost.await("paymentFailed")));
            // Shows that the parameter request for Oppo was really sent, so the failure came from
            // that step and not from the chooser.
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/sdk/getPaymentParams ") && r.contains("OPPO_PAY")));
        } finally {
            server.stop();
        }
    }

    /** An Alipay payment while a WeChat receipt of an earlier payment waits for validation: one Alipay payment only. */
    @Test
    public void storedWeChatReceiptThenAlipayStartsOnePayment() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            PayHost.loggedIn();
            initChannelSdks();
            WXAPIFactory.setPaid(true);
            PayRoutes.current.offer("demo_game", "WECHAT_PAY");
            BranelinUnityPlugin.startPayment("gems_100", "cp-w", "Hero", "", "s1", "S1");
            String validate = null;
            // Runs the host up to 100 times until the first WeChat validation request shows in the
            // server log. That request's body holds payment_id and transaction_id.
            for (int i = 0; i < 100 && validate == null; i++) {
                PayHost.run(100);
                validate = server.requests.stream().filter(r -> r.startsWith("/pay/validateWechatPayResult ")).findFirst().orElse(null);
            }
            // Lets that validation finish before the receipt is stored again by hand.
            PayHost.run(1000);
            // its validation was cut off (say the network dropped), so the receipt waits in the store
            JSONObject receipt = new JSONObject(validate.substring(validate.indexOf(' ') + 1));
            // Stores the receipt as payment_id, a space, then transaction_id under
            // we_chat_pay_validate_key, as if its validation had never been answered.
            PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "we_chat_pay_validate_key",
                    receipt.getString("payment_id") + " " + receipt.getString("transaction_id"));

            // Only Alipay is offered now, so the next start goes straight to Alipay while the
            // stored WeChat receipt is still waiting.
            PayRoutes.current.offer("demo_game", "ALI_PAY");
            BranelinUnityPlugin.startPayment("gems_550", "cp-a", "Hero", "", "s1", "S1");
            assertTrue(PayHost.await("paymentProcessing").contains("cp-a"));
            // Waits up to 30 runs for the stored WeChat receipt to be validated and removed from
            // preferences.
            for (int i = 0; i < 30 && PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "we_chat_pay_validate_key") != null; i++) {
                PayHost.run(100);
            }
            // Extra time lets any second Alipay start, caused by handling the stored receipt,
            // reach the server before counting.
            PayHost.run(1500);
            // No earlier request named ALI_PAY, so a count of exactly one shows that the stored
            // receipt did not start a second Alipay payment.
            assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/sdk/getPaymentParams ") && r.contains("ALI_PAY")).count());
        } finally {
            server.stop();
        }
    }

    /** One validator validates a second receipt after the first used up its re-posts on 1022: the second gets its own. */
    @Test
    public void secondReceiptGetsItsOwnRetriesOn1022() throws Exception {
        // Builds the server by hand with SDK, analytics and ad routes but without PayRoutes, so
        // the two validation routes below answer only as this test defines.
        BackendServer server = new BackendServer();
        SdkRoutes.register(server);
        AnalyticsRoutes.register(server);
        AdRoutes.register(server);
        for (String route : new String[]{"/pay/validateWechatPayResult", "/pay/validateVivoPayResult"}) {
            // receipt r1 is never ready (1022); receipt r2 is ready when asked again
            server.route(route, (ex, body) -> "{\"state\":{\"code\":" + (body.contains("\"r2\"")
                    && server.requests.stream().filter(r -> r.startsWith(route + " ") && r.contains("\"r2\"")).count() > 1 ? 0 : 1022)
                    + ",\"msg\":\"\"}}");
        }
        server.start();
        try {
            // Only init is needed, since the validators are called directly, without login or a
            // payment.
            PayHost.newProcess();
            SdkHost.start();
            BranelinUnityPlugin.init("1");
            PayHost.await("sdkInitSuccess");
            // A CopyOnWriteArrayList lets listener callbacks add results while the test thread
            // reads its size.
            final List<String> results = new CopyOnWriteArrayList<>();
            CmdValidateWeChatReceipt weChat = new CmdValidateWeChatReceipt();
            CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener weChatListener = new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {
                public void onSuccess() {
                    results.add("wechat ok");
                }

                public void onError(BranelinSDKError error) {
                    results.add("wechat " + error.getClientCode());
                }
            };
            CmdValidateVivoPayReceipt vivo = new CmdValidateVivoPayReceipt();
            CmdValidateVivoPayReceipt.ValidateVivoPayReceiptListener vivoListener = new CmdValidateVivoPayReceipt.ValidateVivoPayReceiptListener() {
                public void onSuccess() {
                    results.add("vivo ok");
                }

                public void onError(BranelinSDKError error) {
                    results.add("vivo " + error.getClientCode());
                }
            };
            // Both validators get r1 first and run until each has reported, for up to 300 runs.
            // 1022 on every post uses up the re-posts and ends in 10014 for both.
            weChat.validateWeChatReceipt(weChatListener, "p1", "r1");
            vivo.validateVivoPayReceipt(vivoListener, "p1", "r1");
            for (int i = 0; i < 300 && results.size() < 2; i++) {
                PayHost.run(100);
            }
            assertTrue(results.toString(), results.contains("wechat 10014") && results.contains("vivo 10014"));
            // The same validator objects then take r2. If the re-post count carried over from r1,
            // r2 would fail at its first 1022 instead of succeeding on its second post.
            weChat.validateWeChatReceipt(weChatListener, "p2", "r2");
            vivo.validateVivoPayReceipt(vivoListener, "p2", "r2");
            for (int i = 0; i < 300 && results.size() < 4; i++) {
                PayHost.run(100);
            }
            assertTrue(results.toString(), results.contains("wechat ok") && results.contains("vivo ok"));
        } finally {
            server.stop();
        }
    }
}
