/*
 * Follows one Google Play purchase from BranelinUnityPlugin.startPayment to a granted, then
 * consumed, order. The processing message echoes the order details given to startPayment, and the
 * poll's update brings the validated item. After consumePurchase, the unconsumed list is empty and
 * the full list shows the same order with consumeState 1.
 */
package com.branelin.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** A Google Play purchase from the Unity plugin for a character of the game: paid on the store, validated by the server, granted by the poll (which asks for the account). */
    @Test
    public void purchaseThroughUnityPluginIsGrantedThroughThePoll() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            PayHost.loggedIn();
            BranelinUnityPlugin.setUnconsumedItemUpdatedListener();

            // Billing reports the purchase as paid, so it goes on to server validation.
            InAppBillingService.setPaid(true);
            BranelinUnityPlugin.startPayment("gems_100", "cp-1", "Hero", "role-9001", "s1", "Server One");
            // The payload after "paymentProcessing " is the order info as a JSON object.
            JSONObject info = new JSONObject(PayHost.await("paymentProcessing ").substring("paymentProcessing ".length()));
            assertEquals("cp-1", info.getString("cpOrderID"));
            assertEquals("s1", info.getString("serverID"));
            assertEquals("Server One", info.getString("serverName"));

            String updated = PayHost.await("unconsumedItemUpdated ");
            JSONObject item = new JSONObject(new JSONArray(updated.substring("unconsumedItemUpdated ".length())).getString(0));
            assertEquals("gems_100", item.getString("itemID"));
            // consumeState is 0 before consumePurchase and 1 after, as checked below.
            assertEquals(0, item.getInt("consumeState"));
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/pay/validateGooglePlayReceipt ")));

            // the game grants, then acknowledges: the order is no longer unconsumed
            BranelinUnityPlugin.consumePurchase(item.getString("sdkOrderID"));
            // Gives the consume time to reach the server before the lists are fetched.
            PayHost.run(1500);
            BranelinUnityPlugin.fetchUnconsumedPurchasedItems();
            assertEquals("fetchUnconsumedPurchasedItems []", PayHost.await("fetchUnconsumedPurchasedItems"));
            BranelinUnityPlugin.fetchAllPurchasedItems();
            String all = PayHost.await("fetchAllPurchasedItems");
            JSONObject consumed = new JSONObject(new JSONArray(all.substring("fetchAllPurchasedItems ".length())).getString(0));
            assertEquals(item.getString("sdkOrderID"), consumed.getString("sdkOrderID"));
            assertEquals(1, consumed.getInt("consumeState"));
        } finally {
            server.stop();
        }
    }
}
