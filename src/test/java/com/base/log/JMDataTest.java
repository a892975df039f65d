/*
 * Tests the analytics path from event to server. JMData is configured from the game_id and the
 * post and time URLs in the sdkinfo.res asset, and events wait in EventManager and in tb_event of
 * AnalyzeEvent.db. Uploads reach the local backend, where AnalyticsRoutes records them by event
 * name, counts refused batches and refuses while accepting is false. The main looper is paused
 * under Robolectric, so await idles it between short sleeps, and idleFor moves its clock forward
 * to fire retries, heartbeats and session timers. setUp resets the routes and starts one server
 * per test, and tearDown stops it.
 */
package com.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.base.log.comman.Event;
import com.base.log.comman.ServerClock;
import com.base.log.config.JMConfiguration;
import com.base.log.store.EventManager;
import com.base.util.io.FileUtils;
import com.branelin.BranelinAnalysisSDK;
import com.branelin.core.SdkHost;
import com.branelin.sdk.BranelinSDKInitProvider;
import com.branelin.stub.AnalyticsRoutes;
import com.branelin.stub.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Analytics: events stored in AnalyzeEvent.db, uploaded to the stand-in, retried, and the session events. */
@RunWith(RobolectricTestRunner.class)
public class JMDataTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AnalyticsRoutes.reset();
        server = BackendServer.startAll();
        app = RuntimeEnvironment.getApplication();
        // the configuration LansaNia.appInit builds from sdkinfo.res
        JSONObject info = new JSONObject(FileUtils.readFileAsString(app.getAssets().open("sdkinfo.res")));
        JMData.init(app, JMConfiguration.init("cgi", info.getString("game_id"))
                .setPostUrl(info.getString("analyze_post_url"))
                .setTimeUrl(info.getString("analyze_time_url")).setPostMaskKey("YOUR_POST_MASK_KEY"));
    }

    @After
    public void tearDown() {
        // server stays null if startAll threw in setUp, so it is checked before stopping.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void eventIsStoredUploadedAndRemoved() throws Exception {
        // Waits for ServerClock to learn the server time, which the server_time comparison below
        // depends on.
        await(() -> ServerClock.getInstance().getServerTime() != 0);
        JMData.setGlobalParam("account_id", "acc-1");
        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        // A parameter named ev must not replace the event name: the upload is still looked up as
        // level_up.
        params.put("ev", "not-the-name");
        JMData.onEvent("level_up", params);

        // Both conditions are needed, because receipt by the server alone does not show the event
        // left the queue.
        await(() -> !AnalyticsRoutes.named("level_up").isEmpty() && EventManager.getInstance().size() == 0);
        JSONObject ev = AnalyticsRoutes.named("level_up").get(0);
        assertEquals("3", ev.getString("level"));
        assertEquals("acc-1", ev.getString("account_id"));
        assertFalse(ev.getString("log_id").isEmpty());
        // server_time and time must lie within 5 of each other, which is why the clock sync is
        // awaited first.
        assertTrue(Math.abs(Long.parseLong(ev.getString("server_time")) - Long.parseLong(ev.getString("time"))) < 5);
        // Reads the database file itself, independently of EventManager.
        assertEquals(0, storedRows());
    }

    @Test
    public void refusedSendIsKeptRetriedAndDroppedAfterMaxTries() throws Exception {
        AnalyticsRoutes.accepting = false;
        JMData.onEvent("kept");
        await(() -> AnalyticsRoutes.refusedBatches == 1);
        awaitRetryScheduled();
        assertEquals(1, storedRows());
        Event kept = EventManager.getInstance().getPendingEvents(10, -Long.MAX_VALUE / 2).get(0);
        // The single refused send has been counted as one try.
        assertEquals(1, kept.getTryTimes());

        // 20 s later the retry sends it again; this time the server takes it
        AnalyticsRoutes.accepting = true;
        kept.increaseTryTime(0);
        // Moves the looper one millisecond past the 20 s named above, so the retry is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20001));
        await(() -> !AnalyticsRoutes.named("kept").isEmpty() && EventManager.getInstance().size() == 0);
        assertEquals(0, storedRows());

        // an event refused at its tenth try is dropped and not retried any more
        AnalyticsRoutes.accepting = false;
        JMData.onEvent("dropped");
        await(() -> AnalyticsRoutes.refusedBatches == 2);
        awaitRetryScheduled();
        Event dropped = EventManager.getInstance().getPendingEvents(10, -Long.MAX_VALUE / 2).get(0);
        // One try is already counted, so eight more make nine. The retry below is then the tenth
        // send, which the server refuses and the tracker drops.
        for (int i = 0; i < 8; i++) {
            dropped.increaseTryTime(0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20001));
        // refusedBatches going from 2 to 3 is that tenth send, and the queue is empty afterwards.
        await(() -> AnalyticsRoutes.refusedBatches == 3 && EventManager.getInstance().size() == 0);
        assertEquals(0, storedRows());
        // Another full retry interval plus real time for any upload thread. The count stays at 3,
        // so nothing was sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20001));
        Thread.sleep(300);
        assertEquals(3, AnalyticsRoutes.refusedBatches);
        assertTrue(AnalyticsRoutes.named("dropped").isEmpty());
    }

    @Test
    public void resumeAndPauseGiveSessionEventsAndHeartbeat() throws Exception {
        JMData.onResume();
        // 20 minutes hold at least one heartbeat whatever interval HeartBeat has reached
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        // a pause followed by a quick resume is neither an end nor a new start
        JMData.onPause();
        JMData.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JMData.onPause();
        // Only the final pause, which has no resume after it, is expected to produce the single
        // game_end awaited below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        await(() -> AnalyticsRoutes.named("game_end").size() == 1);
        assertEquals(1, AnalyticsRoutes.named("game_start").size());
        List<JSONObject> beats = AnalyticsRoutes.named("game_duration");
        assertFalse(beats.isEmpty());
        // Each heartbeat must report a strictly larger duration than the one before it.
        for (int i = 1; i < beats.size(); i++) {
            assertTrue(beats.get(i).getLong("duration") > beats.get(i - 1).getLong("duration"));
        }
    }

    @Test
    public void analysisSdkEventsReachTheSdkInfoLogServer() throws Exception {
        // a native host: Android creates the init provider at process start, then the host inits
        SdkHost.reset();
        // SdkHost.reset above has cleared the SDK statics, including the application context
        // holder, so the provider and onCreate start as in a new process.
        Robolectric.setupContentProvider(BranelinSDKInitProvider.class, "com.branelin.sdk.BranelinSDKInitProvider");
        BranelinAnalysisSDK.onCreate(app);
        BranelinAnalysisSDK.init("GOOGLE_PLAY", "demo_game", "key-1");
        await(() -> AnalyticsRoutes.named("sdk_init").size() == 1);
        // distributor carries the first argument given to init.
        assertEquals("GOOGLE_PLAY", AnalyticsRoutes.named("sdk_init").get(0).getString("distributor"));
        Map<String, String> params = new HashMap<>();
        params.put("boss", "dragon");
        BranelinAnalysisSDK.logCustomEvent("boss_beaten", params);
        await(() -> AnalyticsRoutes.named("boss_beaten").size() == 1);
        assertEquals("dragon", AnalyticsRoutes.named("boss_beaten").get(0).getString("boss"));
    }

    private int storedRows() {
        // The database is opened read-only straight from the app's database path. The cursor is
        // closed through try-with-resources and the database in finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("AnalyzeEvent.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from tb_event", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** The server counts a refusal before the tracker has scheduled its retry on the main looper. */
    private static void awaitRetryScheduled() throws Exception {
        // A zero next-task time means nothing is queued on the main looper yet.
        await(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Runs at most 400 rounds of idling plus 50 ms sleeps, about 20 s. The condition is called
        // once more afterwards, so a timeout fails with the message below.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not reached in 20 s", done.call());
    }
}
