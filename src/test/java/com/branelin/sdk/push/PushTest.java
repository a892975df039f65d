/*
 * Checks that push starts with the SDK only when enable_start_push allows it. It also checks that
 * BranelinUnityPlugin.addLocalNotification turns its time argument into the date, hour and minute
 * of an XGLocalMessage, or refuses it. Each test resets SdkHost before starting it, and last()
 * reads the newest message handed to XGPushManager.
 */
package com.branelin.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.base.id.Puid;
import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushStartsWithTheProcessOnlyWhenEnabled() throws Exception {
        // Clears any account bound by an earlier test, so a null below can only mean this start
        // did not bind one.
        XGPushManager.bindAccount(null, null);
        SdkHost.reset("enable_start_push", "false");
        SdkHost.start();
        assertNull(XGPushManager.getBoundAccount());

        // A reset with no overrides leaves push enabled. The start then registers a token and
        // binds the account to the device's Puid.
        SdkHost.reset();
        Activity activity = SdkHost.start();
        assertNotNull(XGPushManager.getToken());
        assertEquals(Puid.getPuid(activity), XGPushManager.getBoundAccount());
    }

    @Test
    public void addLocalNotificationThroughUnityPlugin() throws Exception {
        SdkHost.reset();
        SdkHost.start();
        // "2030-01-02 08:05" splits into date 20300102, hour 08 and minute 05.
        assertTrue(BranelinUnityPlugin.addLocalNotification("7", "Energy full", "Come back", "2030-01-02 08:05", "{}"));
        XGLocalMessage message = last();
        assertEquals("Energy full", message.getTitle());
        assertEquals("Come back", message.getContent());
        assertEquals("20300102", message.getDate());
        assertEquals("08", message.getHour());
        assertEquals("05", message.getMin());
    }

    @Test
    public void timeParsingAndRefusals() throws Exception {
        SdkHost.reset();
        SdkHost.start();
        // seconds from now (as the Mopub Unity plugin's "interval")
        String before = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date(System.currentTimeMillis() + 7200000L));
        assertTrue(BranelinUnityPlugin.addLocalNotification("2", "Chest ready", "Open it", "7200", "chest"));
        String after = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date(System.currentTimeMillis() + 7200000L));
        String got = last().getDate() + last().getHour();
        assertTrue(got, got.equals(before) || got.equals(after));
        assertEquals("Chest ready", last().getTitle());
        // a local date-time, seconds allowed (as the Cocos plugin's "fireTime")
        assertTrue(BranelinUnityPlugin.addLocalNotification("3", "Event", "Starts", "2030-12-31 23:59:30", "data"));
        // The time 23:59:30 keeps hour 23 and minute 59; the seconds are dropped.
        assertEquals("20301231" + "23" + "59", last().getDate() + last().getHour() + last().getMin());
        // unreadable or missing time, blank title: refused, nothing handed to push
        int count = XGPushManager.getLocalMessages().size();
        // These are refused: text that is no time, month 13 with day 45, an empty time, and a
        // title of one space.
        assertFalse(BranelinUnityPlugin.addLocalNotification("1", "Title", "Body", "tomorrow", ""));
        assertFalse(BranelinUnityPlugin.addLocalNotification("1", "Title", "Body", "2030-13-45 10:00", ""));
        assertFalse(BranelinUnityPlugin.addLocalNotification("1", "Title", "Body", "", ""));
        assertFalse(BranelinUnityPlugin.addLocalNotification("1", " ", "Body", "60", ""));
        assertEquals(count, XGPushManager.getLocalMessages().size());
    }

    /**
     * Returns the newest local message and throws if none was added.
     */
    private static XGLocalMessage last() {
        List<XGLocalMessage> messages = XGPushManager.getLocalMessages();
        return messages.get(messages.size() - 1);
    }
}
