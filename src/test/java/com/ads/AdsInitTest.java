/*
 * Starts ads through the Unity plugin against the local backend from BackendServer.startAll and
 * checks what comes back: the online params message the game receives, the rule, road and unit
 * state held in AdMasterManager's statics, and the config event AnalyticsRoutes records. These
 * statics outlive a test in the same JVM, so each backend test calls reset first. Each also stops
 * its server in finally, so the next test can start its own. The last test calls
 * AdapterConfigurationManager directly, without a backend.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.branelin.stub.AnalyticsRoutes;
import com.branelin.stub.BackendServer;
import com.lansania.common.AdapterConfigurationManager;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.BaiduAdapterConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** Ads init from the Unity plugin: settings fetched, online params to the game, units loading, events to analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsInitTest {

    /** The ads part of a new process. */
    static void reset() throws Exception {
        SdkHost.reset();
        AnalyticsRoutes.reset();
        // Clearing lastRefreshTime matters because the first test polls it. A value left over from
        // another test would end that wait at once.
        AdReporter.initialized = false;
        AdMasterManager.settingsReady = false;
        AdMasterManager.inGameOnlineParams = null;
        AdMasterManager.lastRefreshTime = 0;
        // Both LansaNia flags are written by reflection, with setAccessible so the write works
        // whatever their declared access. Setting them to false means the next init is not taken
        // as already done or still running.
        for (String flag : new String[]{"sdkInitialized", "sdkInitializing"}) {
            Field f = LansaNia.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    @Test
    public void adsOnlyInitBringsOnlineParamsAndPreloads() throws Exception {
        reset();
        BackendServer server = BackendServer.startAll();
        try {
            SdkHost.start();
            BranelinUnityPlugin.getInGameOnlineParams();
            BranelinUnityPlugin.init("1", true);
            // await returns "method payload", so dropping the method name and its following space
            // leaves the JSON object.
            JSONObject params = new JSONObject(SdkHost.await("inGameOnlineParams").substring("inGameOnlineParams ".length()));
            assertEquals("2", params.getString("coin_bonus"));
            assertTrue(AdMasterManager.ruleName != null && AdMasterManager.roadName != null);
            // the networks answer their init, then units load
            for (int i = 0; i < 200 && AdMasterManager.lastRefreshTime == 0; i++) {
                // Each round moves the paused main looper 100 ms, so delayed network-init work can
                // run, and sleeps 10 ms of real time for background threads. Over at most 200
                // rounds that is 20 s of looper time, and the loop ends as soon as a refresh is
                // stamped.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertTrue(AdMasterManager.lastRefreshTime > 0);
            // Any status other than IDLE shows that loading started for both units.
            assertNotEquals(AdStatus.AD_STATUS_IDLE, AdMasterManager.adUnits.get("reward_main").status);
            assertNotEquals(AdStatus.AD_STATUS_IDLE, AdMasterManager.adUnits.get("inter_main").status);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sdkInitStartsAdsAndTheirEventsReachAnalytics() throws Exception {
        reset();
        BackendServer server = BackendServer.startAll();
        try {
            SdkHost.start();
            BranelinUnityPlugin.init("1");
            assertEquals("sdkInitSuccess success", SdkHost.await("sdkInit"));
            // idleUntil does not fail on timeout. If no event arrived, the test fails at the
            // get(0) below instead.
            SdkHost.idleUntil(() -> !AnalyticsRoutes.named("LansaniaGetConfigSucc").isEmpty());
            JSONObject event = AnalyticsRoutes.named("LansaniaGetConfigSucc").get(0);
            assertEquals("rule_202612", event.getString("ruleName"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNetworkThatStartsAnswersItsInitWithoutTheTimeOut() {
        // A one-element array is used because the lambda can only write through an effectively
        // final variable.
        boolean[] finished = {false};
        new AdapterConfigurationManager(() -> finished[0] = true).initialize(RuntimeEnvironment.getApplication(),
                Collections.singleton(BaiduAdapterConfiguration.class.getName()),
                Collections.singletonMap(BaiduAdapterConfiguration.class.getName(), Collections.singletonMap("appid", "b6a0001")), null);
        // The check comes straight after initialize with no looper idling, so the callback must
        // run inside the call rather than from a scheduled timeout.
        assertTrue(finished[0]);
    }
}
