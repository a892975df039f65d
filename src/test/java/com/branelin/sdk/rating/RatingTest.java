/*
 * Checks the rating page and the join-chat-group link opened through BranelinUnityPlugin. The
 * first test lets the server's online parameters switch rating on and set the chat group URL, then
 * follows the rate button to the market. The second covers the feedback rules. Robolectric records
 * started intents without launching them, so open() builds RatingActivity from the recorded
 * intent.
 */
package com.branelin.sdk.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.branelin.BranelinUnityPlugin;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.SdkHost;
import com.branelin.sdk.R;
import com.branelin.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void ratingAndChatGroupFromOnlineParams() throws Exception {
        SdkHost.reset();
        // Both values are cleared before the start, so the wait below sees values set during this
        // init.
        RatingActivity.enableRating = false;
        BranelinSDKCore.addChatGroupUrl = null;
        BackendServer server = BackendServer.startAll();
        Activity game;
        try {
            game = SdkHost.start();
            BranelinUnityPlugin.init("1");
            assertEquals("sdkInitSuccess success", SdkHost.await("sdkInit"));
            // Runs the host until both values arrive; the server is stopped afterwards, since
            // nothing later uses it.
            SdkHost.idleUntil(() -> RatingActivity.enableRating && BranelinSDKCore.addChatGroupUrl != null);
        } finally {
            server.stop();
        }
        // a market app that opens market://details links
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        // Makes the market link resolve to the com.android.vending package, which the started
        // intent is then expected to name.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.branelin.sdk")), market);

        assertTrue(BranelinUnityPlugin.openRatingView());
        RatingActivity rating = open(game);
        rating.findViewById(R.id.bt_asktorate_torate).performClick();
        Intent toMarket = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.branelin.sdk", toMarket.getDataString());
        assertEquals("com.android.vending", toMarket.getComponent().getPackageName());
        // Choosing to rate closes the page.
        assertTrue(rating.isFinishing());
        // rated once: not shown again
        assertFalse(BranelinUnityPlugin.openRatingView());

        assertTrue(BranelinUnityPlugin.openJoinChatGroup());
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://chat.example/join/demo_game", chat.getDataString());
        // An empty URL makes openJoinChatGroup return false.
        BranelinSDKCore.addChatGroupUrl = "";
        assertFalse(BranelinUnityPlugin.openJoinChatGroup());
    }

    @Test
    public void feedbackRulesAndDisabledRating() throws Exception {
        SdkHost.reset();
        Activity game = SdkHost.start();
        // The flag is set after the start, so online parameters play no part in this test.
        RatingActivity.enableRating = false;
        assertFalse(BranelinUnityPlugin.openRatingView());

        RatingActivity.enableRating = true;
        assertTrue(BranelinUnityPlugin.openRatingView());
        RatingActivity rating = open(game);
        // The feedback button reveals the text input.
        rating.findViewById(R.id.branelin_play_bt_ask_rate_feedback).performClick();
        EditText input = rating.findViewById(R.id.branelin_play_dialog_ask_rate_et_feedback);
        assertEquals(View.VISIBLE, input.getVisibility());
        View submit = rating.findViewById(R.id.bt_asktorate_feedback_submit);
        // empty (blank) and over-long texts give a tip and send nothing
        input.setText("   ");
        submit.performClick();
        assertFalse(rating.isFinishing());
        // This text is 201 characters of 'a'.
        input.setText(new String(new char[201]).replace('\0', 'a'));
        submit.performClick();
        assertFalse(rating.isFinishing());
        // The refused texts left the page open and rating still on offer. The intent from this
        // call is taken off the queue so it is not mistaken for a later one.
        assertTrue(BranelinUnityPlugin.openRatingView());
        shadowOf(game).getNextStartedActivity();
        // sent: the page closes and is not offered again
        input.setText("More levels please");
        submit.performClick();
        assertTrue(rating.isFinishing());
        assertFalse(BranelinUnityPlugin.openRatingView());
    }

    /**
     * Takes the next started intent, checks that it targets RatingActivity, and builds that
     * activity through create, start and resume.
     */
    private static RatingActivity open(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
    }
}
