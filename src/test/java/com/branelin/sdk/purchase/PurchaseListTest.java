/*
 * Checks the purchased-item list and its poll, then a Google Play subscription. The first test
 * uses a BackendServer built by hand whose list route signs with a secret the test controls. It
 * first signs with a wrong secret and then the right one, counting fresh list requests to see how
 * often the SDK polls. The second test follows a subscription from purchase through the poll, the
 * fetch and restore, against the full server.
 */
package com.branelin.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.base.util.WebUtil;
import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.AdRoutes;
import com.branelin.stub.AnalyticsRoutes;
import com.branelin.stub.BackendServer;
import com.branelin.stub.SdkRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PurchaseListTest {

    /** The list is believed only with the server's sign over it; the poll's interval grows while it finds nothing. */
    @Test
    public void purchasedListMustCarryTheServerSign() throws Exception {
        // A one-element array lets the route lambda read a secret that the test changes later.
        final String[] secret = {"NOT_THE_SECRET"};
        BackendServer server = new BackendServer();
        SdkRoutes.register(server);
        AnalyticsRoutes.register(server);
        AdRoutes.register(server);
        // The catalog route always answers code 1, so fetching item details fails.
        server.route("/sdk/getCatalog", (ex, body) -> "{\"state\":{\"code\":1,\"msg\":\"down\"}}");
        // a list request that an earlier test's server stopped in flight is sent again 5 s and 10 s later,
        // with the body it was built with, to whatever server is then on the port: only fresh ones are polls
        AtomicInteger polls = new AtomicInteger();
        server.route("/sdk/getPurchasedItems", (ex, body) -> {
            // Only requests whose body timestamp, in seconds, is under 5 s old count as polls. For
            // example, a body stamped 10 s ago is a resent one and is skipped.
            if (System.currentTimeMillis() / 1000 - new JSONObject(body).getLong("timestamp") < 5) {
                polls.incrementAndGet();
            }
            // The sign covers the whole data object and uses secret[0]. While that is not
            // WebUtil.SIGN_SECRET, the test expects the list to be rejected.
            JSONObject item = new JSONObject().put("item_id", "gems_100").put("game_order_id", "GO-forged")
                    .put("purchase_time_ms", 1L).put("consume_time_ms", JSONObject.NULL).put("consume_state", 0);
            JSONObject data = new JSONObject().put("consumable_items", new JSONArray().put(item)).put("subscriptions", new JSONArray());
            data.put("sign", WebUtil.encryptSHA256ReturnSign(data, "secret", secret[0]));
            // data is sent as a JSON string inside the outer object, not as a nested object.
            return new JSONObject().put("state", new JSONObject().put("code", 0).put("msg", "ok")).put("data", data.toString()).toString();
        });
        server.start();
        try {
            PayHost.newProcess();
            com.branelin.core.SdkHost.start();
            BranelinUnityPlugin.init("1");
            PayHost.await("sdkInitSuccess");
            BranelinUnityPlugin.login();
            PayHost.await("sdkLoginSuccess");
            BranelinUnityPlugin.fetchPaymentItemDetails();
            assertTrue(PayHost.await("fetchPaymentItemDetails").startsWith("fetchPaymentItemDetailsFailed "));

            BranelinUnityPlugin.setUnconsumedItemUpdatedListener();
            // While the list is rejected, no update reaches the game and the poll keeps asking.
            PayHost.run(3000);
            assertFalse(PayHost.received("unconsumedItemUpdated"));
            assertTrue("the poll keeps asking at 1 s while the list is refused: " + polls, polls.get() >= 5);

            // From here the sign matches, so the next poll's list is accepted.
            secret[0] = WebUtil.SIGN_SECRET;
            String updated = PayHost.await("unconsumedItemUpdated ");
            assertTrue(updated, updated.contains("GO-forged"));
            // a list found makes the poll wait 15 s longer: 10 s more on the host's clock bring no request
            int before = polls.get();
            // Advances the main looper's clock by 10 s so that any poll due in that span runs.
            // Then it sleeps 1 s of real time so that a request sent by such a poll can reach the
            // server before counting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(1000);
            assertEquals(before, polls.get());
        } finally {
            server.stop();
        }
    }

    /** A subscription bought on Google Play shows in the poll and the fetch; restore answers success. */
    @Test
    public void subscriptionsThroughGooglePlay() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            PayHost.loggedIn();
            BranelinUnityPlugin.setSubscriptionIntemUpdatedlistener();
            // The Google Play billing service now reports the purchase as paid.
            InAppBillingService.setPaid(true);
            BranelinUnityPlugin.startPayment("vip_month", "cp-vip", "Hero", "", "s1", "S1");
            String updated = PayHost.await("subscriptionItemUpdated ");
            JSONObject sub = new JSONObject(new JSONArray(updated.substring("subscriptionItemUpdated ".length())).getString(0));
            assertEquals("vip_month", sub.getString("itemID"));
            assertEquals(1, sub.getInt("state"));
            // vip_month spans 30 × 24 × 3600 × 1000 = 2,592,000,000 ms between validTimeMS and
            // invalidTimeMS.
            assertEquals(30L * 24 * 3600 * 1000, sub.getLong("invalidTimeMS") - sub.getLong("validTimeMS"));

            BranelinUnityPlugin.fetchAllPurchasedSubscriptionItems();
            String all = PayHost.await("fetchAllPurchasedSubscriptionItems");
            // The fetch must list the same order that the update reported.
            assertTrue(all, all.contains(sub.getString("sdkOrderID")));
            BranelinUnityPlugin.restoreSubscription();
            assertEquals("restoreSubscriptionSuccess success", PayHost.await("restoreSubscription"));
        } finally {
            server.stop();
        }
    }
}
