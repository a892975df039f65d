/*
 * Robolectric tests that pin down AdMasterManager's unit choice, which is driven only by static
 * state. The tests cover load status, priority, per-entry lists, forbidden entries, the global and
 * per-network cool-downs and daily caps, load waits and load cool-downs. One test fetches settings
 * from a stub backend and then from the cache. Every test starts from the same applied SETTINGS
 * after setUp clears the shared maps and the close time.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branelin.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The mediation's rules: which loaded unit a game entry gets, and where the settings come from. */
@RunWith(RobolectricTestRunner.class)
public class AdMasterManagerTest {

    /**
     * org.json accepts these single-quoted strings. i_lo (priority 1, mtg, price 1.0) and i_hi
     * (priority 2, gdt, waitTime 1000) are interstitials, and r_one is the reward unit. "tutorial"
     * is forbidden and "menu" may use only i_lo. Globally there is a 30 s cool-down and 2 shows a
     * day, with load cool-downs of 10 s for interstitials and 20 s for rewards; gdt adds a 60 s
     * cool-down and 1 show a day.
     */
    static final String SETTINGS = "{'forbiddenEntries':['tutorial'],'interstitialStrategyEnabled':true,"
            + "'entries':{'menu':{'interstitial':['i_lo']}},"
            + "'adunits':{'interstitial':["
            + "{'adunitId':'i_lo','priority':1,'placements':[{'network':'mtg','placement':'m1','price':1.0}]},"
            + "{'adunitId':'i_hi','priority':2,'waitTime':1000,'placements':[{'network':'gdt','placement':'g1','price':3.0}]}],"
            + "'reward':[{'adunitId':'r_one','placements':[{'network':'gdt','placement':'g2','price':5.0}]}]},"
            + "'strategies':[{'network':'all','interstitialCoolDown':30000,'interstitialMaxDaily':2,'rewardLoadCoolDown':20000,'interstitialLoadCoolDown':10000},"
            + "{'network':'gdt','interstitialCoolDown':60000,'interstitialMaxDaily':1}]}";

    @Before
    public void setUp() throws Exception {
        // The static state outlives a test, so it is cleared before the settings are applied
        // again.
        AdMasterManager.adUnits.clear();
        AdMasterManager.strategies.clear();
        AdMasterManager.showCountToday.clear();
        AdMasterManager.lastFullScreenCloseTime = 0;
        AdMasterManager.applySettings(new JSONObject(SETTINGS));
    }

    static String unit(String entry) {
        return AdMasterManager.getSuitableAdUnit(entry, "interstitial");
    }

    @Test
    public void onlyLoadedUnitsOfAllowedEntriesByPriority() {
        // With nothing loaded, the answer is "", not null.
        assertEquals("", unit("level_end"));
        AdMasterManager.modifyAdStatus("i_lo", AdStatus.AD_STATUS_LOAD_SUCCESS, "m1");
        assertEquals("i_lo", unit("level_end"));
        AdMasterManager.modifyAdStatus("i_hi", AdStatus.AD_STATUS_LOAD_SUCCESS, "g1");
        // Once both units are loaded, the higher priority value wins.
        assertEquals("i_hi", unit("level_end"));
        assertEquals("i_lo", unit("menu"));
        assertEquals("", unit("tutorial"));
        assertEquals("", AdMasterManager.getSuitableAdUnit("level_end", "reward"));
        // A unit that is showing is skipped, so the choice falls back to i_lo.
        AdMasterManager.modifyAdStatus("i_hi", AdStatus.AD_STATUS_SHOWING, "g1");
        assertEquals("i_lo", unit("level_end"));
        assertEquals(1.0, (Double) AdMasterManager.getAdUnitPrice("i_lo"), 0.0);
    }

    @Test
    public void coolDownsAndDailyCaps() {
        AdMasterManager.modifyAdStatus("i_lo", AdStatus.AD_STATUS_LOAD_SUCCESS, "m1");
        AdMasterManager.modifyAdStatus("i_hi", AdStatus.AD_STATUS_LOAD_SUCCESS, "g1");
        // a gdt interstitial closes, as JDInterstitalManager reports it
        AdMasterManager.lastFullScreenCloseTime = System.currentTimeMillis();
        AdMasterManager.addInterShowCountToday(null);
        AdMasterManager.addInterShowCountToday("gdt");
        // The global 30 s cool-down blocks both units.
        assertEquals("", unit("level_end"));
        AdMasterManager.lastFullScreenCloseTime -= 31000;
        // Moving the close 31 s back ends the global wait, but i_hi still waits out gdt's 60 s.
        assertEquals("i_lo", unit("level_end"));
        AdMasterManager.strategies.get("gdt").lastTimeInterstitialClose -= 61000;
        // With gdt's cool-down also over, i_hi is still refused, because gdt's daily cap of 1 is
        // reached.
        assertEquals("i_lo", unit("level_end"));
        AdMasterManager.addInterShowCountToday(null);
        // The second global show reaches the daily cap of 2, so nothing is offered.
        assertEquals("", unit("level_end"));
        // Once the count day is in the past, the counts no longer apply and i_hi is offered again.
        AdMasterManager.showCountDay = "19700101";
        assertEquals("i_hi", unit("level_end"));
        // Giving the reward unit this close status also blocks interstitials, as the next
        // assertion shows.
        AdMasterManager.modifyAdStatus("r_one", AdStatus.AD_STATUS_CLOSE_ADD, "");
        assertEquals("", unit("level_end"));
        // With the strategy off, cool-downs and caps are ignored.
        AdMasterManager.interstitialStrategyEnabled = false;
        assertEquals("i_hi", unit("level_end"));
    }

    @Test
    public void aUnitThatFailedToLoadWaitsForItsCoolDown() {
        AdUnitSetting hi = AdMasterManager.adUnits.get("i_hi");
        // i_hi's waitTime is 1000 ms. While loading lasts no longer than that, clearExpiredState
        // leaves the status alone; once it has lasted 1001 ms, the status turns to LOAD_FAIL.
        AdMasterManager.modifyAdStatus("i_hi", AdStatus.AD_STATUS_LOAD_ING, "");
        AdMasterManager.clearExpiredState();
        assertEquals(AdStatus.AD_STATUS_LOAD_ING, hi.status);
        hi.lastLoadTime -= 1001;
        AdMasterManager.clearExpiredState();
        assertEquals(AdStatus.AD_STATUS_LOAD_FAIL, hi.status);
        assertEquals("", unit("level_end"));
        long now = System.currentTimeMillis();
        // A failed interstitial may load again only after interstitialLoadCoolDown, 10000 ms.
        assertFalse(hi.canLoad(now));
        assertTrue(hi.canLoad(now + 10001));
        AdUnitSetting reward = AdMasterManager.adUnits.get("r_one");
        // A reward playback error waits for rewardLoadCoolDown, so 10001 ms is too early and 20001
        // ms is enough.
        AdMasterManager.modifyAdStatus("r_one", AdStatus.AD_STATUS_PLAYBACK_ERROR, "");
        now = System.currentTimeMillis();
        assertFalse(reward.canLoad(now + 10001));
        assertTrue(reward.canLoad(now + 20001));
    }

    @Test
    public void settingsFromServerThenFromCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        AdReporter.useLansaNia = true;
        // Records each event as its name and its "useCache" parameter, which is null when the
        // parameter is absent.
        AdReporter.eventListener = (name, params) -> events.add(name + " " + params.get("useCache"));
        AdMasterManager.mainHandler = new android.os.Handler(Looper.getMainLooper());
        AdMasterManager.settingsReady = true;
        com.lansania.common.LansaNia.setAdsHost(context);
        AdReporter.appChannel = "demo_game";
        // The stub backend serves settings for the "demo_game" channel, so the first fetch comes
        // from the server.
        BackendServer server = BackendServer.startAll();
        try {
            AdMasterManager.fetchAdSettings(context, false);
            awaitUnit("inter_main");
            assertEquals("rule_202612", AdMasterManager.ruleName);
            assertEquals("2", AdMasterManager.inGameOnlineParams.get("coin_bonus"));
            assertTrue(AdMasterManager.forbiddenEntries.contains("tutorial"));

            AdMasterManager.adUnits.clear();
            // For an unknown channel the server fetch fails, and the units come back from the
            // cache. That is why the second event is "LansaniaGetConfigFailed true".
            AdReporter.appChannel = "unknown_game";
            AdMasterManager.fetchAdSettings(context, false);
            awaitUnit("inter_main");
            assertEquals("[LansaniaGetConfigSucc null, LansaniaGetConfigFailed true]", events.toString());
        } finally {
            // The reporter's static fields are restored even when an assertion fails.
            server.stop();
            AdReporter.useLansaNia = false;
            AdReporter.eventListener = null;
        }
    }

    static void awaitUnit(String id) throws InterruptedException {
        // Polls for up to 500 × 20 ms, about 10 s, draining the main looper each time so that
        // posted settings results get to run.
        for (int i = 0; i < 500 && AdMasterManager.adUnits.get(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(id, AdMasterManager.adUnits.get(id) != null);
    }
}
