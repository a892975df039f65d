/*
 * Fetches ad settings from the configured host on a worker thread and caches each body that parses
 * in shared preferences. The settings are applied on the main thread, rebuilding the unit, entry,
 * strategy and adapter tables while keeping the load state of units and strategies whose ids
 * survive. The first outcome, fetched or cached, initializes the SDK once, after which
 * refreshNetworkState hands loadable units to the JD managers. Status reports come back through
 * modifyAdStatus, which stamps load times and cool-downs. getSuitableAdUnit reads those stamps
 * plus the per-network daily show counts persisted in preferences; methods that touch the tables
 * lock on the class.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.LansaNia;
import com.lansania.common.LansaNiaLifecycleManager;
import com.lansania.common.SdkConfiguration;
import com.lansania.mobileads.JDBannerManager;
import com.lansania.mobileads.JDInterstitalManager;
import com.lansania.mobileads.JDRewardManager;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.network.Networking;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The mediation brain. It fetches the ad settings from the ad server (falling back to the copy
 * cached from the last good fetch), keeps one AdUnitSetting per ad unit, has the JD managers
 * preload and reload the units that may load, and picks the loaded unit that a game entry may
 * show now (forbidden entries, cool-downs and daily caps of the network strategies).
 */
public final class AdMasterManager {
   /**
    * Parse order of the settings' ad-unit lists. It fixes the iteration order of adUnits, so
    * interstitial units come first.
    */
   static final String[] AD_TYPES = {"interstitial", "reward", "banner", "native"};
   static final String STRATEGY_ALL = "all";
   static final String PREFS = "lansania_ads";
   static final String KEY_SETTINGS_CACHE = "ad_settings";
   static final String KEY_SHOW_COUNT_DAY = "show_count_day";
   static final String KEY_SHOW_COUNTS = "show_counts";
   /**
    * Used for a unit whose settings omit waitTime.
    */
   static final long DEFAULT_WAIT_TIME = 60000L;

   // A/B labels from the settings, added to every reported event.
   public static String ruleName;
   public static String roadName;
   public static String adModelName;

   /**
    * Updated in place by applySettings with retainAll then addAll, so an entry present in both old
    * and new settings never drops out in between.
    */
   public static final Set<String> forbiddenEntries = new CopyOnWriteArraySet<>();
   public static boolean interstitialStrategyEnabled;
   /** Time of the last full-screen close; no interstitial is offered within the "all" cool-down after it. */
   public static long lastFullScreenCloseTime;
   public static long lastRefreshTime;
   /**
    * Volatile, so a reader on another thread sees the latest map applySettings published; each
    * published map is unmodifiable.
    */
   public static volatile Map<String, String> inGameOnlineParams;

   // Refresh loop state, read by RefreshTask.
   static Handler mainHandler;
   static boolean firstLaunch;
   static int refreshCount;
   static long nextRefreshTime;

   static String host;
   /**
    * Set by init before loadShowCounts reads preferences through it; saveShowCounts does nothing
    * while it is null.
    */
   static Context context;
   /**
    * Set by the first onSettingsReady call; every later call returns at once.
    */
   static boolean settingsReady;
   // ad unit id -> its state, in the settings' order
   static final LinkedHashMap<String, AdUnitSetting> adUnits = new LinkedHashMap<>();
   // game entry -> ad type -> the ad units it may use
   static final HashMap<String, Map<String, List<String>>> entryUnits = new HashMap<>();
   // network ("all" for every network) -> strategy
   static final HashMap<String, AdNetworkStrategy> strategies = new HashMap<>();
   static final LinkedHashMap<String, Map<String, String>> adapterConfigurations = new LinkedHashMap<>();
   // ad unit id -> game entry of the current rewarded show
   static final HashMap<String, String> extras = new HashMap<>();
   // network ("all" for every network) -> interstitials shown today
   static final HashMap<String, Integer> showCountToday = new HashMap<>();
   /**
    * yyyyMMdd key of the day that showCountToday counts; getShowCountToday clears the counts when
    * it changes.
    */
   static String showCountDay = "";

   private AdMasterManager() {
   }

   public static void setHost(String adHost) {
      host = adHost;
   }

   /**
    * Called once from AdReporter.setUpLogger: fetches the settings; the SDK is initialized once
    * the first settings (from the server or the cache) are in.
    */
   public static void init(Context ctx) {
      context = ctx;
      // Created only once. fetchAdSettings posts its result through it, so init must run before
      // any fetch.
      if (mainHandler == null) {
         mainHandler = new Handler(Looper.getMainLooper());
      }
      // firstLaunch and refreshCount are reset on every init.
      firstLaunch = true;
      refreshCount = 0;
      // Restores the stored counts before the first fetch, reading preferences through the context
      // set above.
      loadShowCounts();
      fetchAdSettings(ctx, false);
   }

   /**
    * Fetches the settings on a worker thread and applies them on the main thread. A failed first
    * fetch applies the cached copy; a failed refresh keeps the settings in use.
    */
   static void fetchAdSettings(final Context ctx, final boolean isRefresh) {
      new Thread(new Runnable() {
         @Override
         public void run() {
            String body = null;
            String reason = null;
            try {
               // A missing host fails the fetch like a network error, so the cache fallback below
               // still runs.
               if (host == null || host.length() == 0) {
                  throw new IllegalStateException("no ad_host");
               }
               // The host is used as a prefix as is, so the settings path is appended directly to
               // it.
               String url = host + "settings?game_id=" + URLEncoder.encode(String.valueOf(AdReporter.appChannel), "UTF-8")
                       + "&puid=" + URLEncoder.encode(String.valueOf(AdReporter.puid), "UTF-8");
               body = Networking.get(url);
               // Parsing before caching means only a body that parses as JSON replaces the cached
               // copy; one that does not counts as a failed fetch.
               new JSONObject(body);
               preferences(ctx).edit().putString(KEY_SETTINGS_CACHE, body).apply();
            } catch (Exception e) {
               body = null;
               reason = e.toString();
            }
            final boolean fromServer = body != null;
            // Only the first fetch falls back to the cache. A failed refresh leaves body null, so
            // nothing is applied and the settings in use stay.
            if (!fromServer && !isRefresh) {
               body = preferences(ctx).getString(KEY_SETTINGS_CACHE, null);
            }
            if (fromServer) {
               AdReporter.onGetConfigSucc();
            } else {
               // The second argument tells whether a cached copy was found to use instead.
               AdReporter.onGetConfigFailed(reason, body != null);
            }
            final String settings = body;
            mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  // With no settings at all, the first fetch still reaches onSettingsReady below,
                  // so the SDK starts with no units.
                  if (settings != null) {
                     try {
                        applySettings(new JSONObject(settings));
                     } catch (Exception e) {
                        // The exception is only logged; whatever applySettings changed before it
                        // threw stays in place.
                        AdReporter.logError("AdMasterManager---applySettings---Error:" + e);
                     }
                  }
                  // Refreshes never re-initialize; onSettingsReady also guards itself against a
                  // second call.
                  if (!isRefresh) {
                     onSettingsReady(ctx);
                  }
               }
            });
         }
      }).start();
   }

   private static SharedPreferences preferences(Context ctx) {
      // Always goes through the application context, so the same prefs file is used whatever
      // Context was passed.
      return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
   }

   /**
    * Takes in a settings object. Units that stay keep their state; the in-game online params go
    * to LansaNia's listener.
    */
   static synchronized void applySettings(JSONObject json) {
      // Missing labels become null and replace the earlier values.
      ruleName = json.optString("ruleName", null);
      roadName = json.optString("roadName", null);
      adModelName = json.optString("adModelName", null);
      interstitialStrategyEnabled = json.optBoolean("interstitialStrategyEnabled", false);

      Set<String> forbidden = new LinkedHashSet<>();
      JSONArray forbiddenArray = json.optJSONArray("forbiddenEntries");
      // A missing array yields an empty set, which clears every forbidden entry.
      for (int i = 0; forbiddenArray != null && i < forbiddenArray.length(); i++) {
         forbidden.add(forbiddenArray.optString(i));
      }
      forbiddenEntries.retainAll(forbidden);
      forbiddenEntries.addAll(forbidden);

      LinkedHashMap<String, AdUnitSetting> units = new LinkedHashMap<>();
      JSONObject unitsJson = json.optJSONObject("adunits");
      for (String adType : AD_TYPES) {
         JSONArray array = unitsJson == null ? null : unitsJson.optJSONArray(adType);
         for (int i = 0; array != null && i < array.length(); i++) {
            try {
               JSONObject unitJson = array.getJSONObject(i);
               // Without a priority, units rank by list position: of three units the first gets 3,
               // the second 2 and the third 1.
               AdUnitSetting unit = new AdUnitSetting(unitJson, adType, unitJson.optInt("priority", array.length() - i),
                       unitJson.optLong("waitTime", DEFAULT_WAIT_TIME), AdStatus.AD_STATUS_IDLE, 0L);
               // State is looked up in the old map by id. A unit that moves to another list or
               // position keeps its status, placement and load times, while a new unit starts
               // idle.
               AdUnitSetting old = adUnits.get(unit.adUnitId);
               if (old != null) {
                  unit.status = old.status;
                  unit.selectedPlacement = old.selectedPlacement;
                  unit.nextLoadTime = old.nextLoadTime;
                  unit.lastLoadTime = old.lastLoadTime;
               }
               // A duplicate id overwrites the earlier unit but keeps that unit's first position
               // in the map.
               units.put(unit.adUnitId, unit);
            } catch (Throwable t) {
               AdReporter.logError("AdMasterManager---bad ad unit:" + t);
            }
         }
      }
      // The new map is built aside, so the units dropped from the settings all leave here in one
      // step.
      adUnits.clear();
      adUnits.putAll(units);

      entryUnits.clear();
      JSONObject entriesJson = json.optJSONObject("entries");
      if (entriesJson != null) {
         for (Iterator<String> it = entriesJson.keys(); it.hasNext(); ) {
            String entry = it.next();
            JSONObject byType = entriesJson.optJSONObject(entry);
            // Only types listed for the entry get a key. For a missing type getSuitableAdUnit
            // falls back to every unit of that type, while an empty list allows none.
            Map<String, List<String>> typeUnits = new HashMap<>();
            for (String adType : AD_TYPES) {
               JSONArray array = byType == null ? null : byType.optJSONArray(adType);
               if (array != null) {
                  List<String> ids = new ArrayList<>();
                  for (int i = 0; i < array.length(); i++) {
                     ids.add(array.optString(i));
                  }
                  typeUnits.put(adType, ids);
               }
            }
            entryUnits.put(entry, typeUnits);
         }
      }

      HashMap<String, AdNetworkStrategy> newStrategies = new HashMap<>();
      JSONArray strategyArray = json.optJSONArray("strategies");
      for (int i = 0; strategyArray != null && i < strategyArray.length(); i++) {
         JSONObject s = strategyArray.optJSONObject(i);
         if (s == null) {
            continue;
         }
         // A strategy without a network applies to all networks; a second strategy for the same
         // network replaces the first.
         String network = s.optString("network", STRATEGY_ALL);
         // interstitialMaxDaily defaults to Integer.MAX_VALUE, which leaves the daily count
         // unlimited; the cool-downs default to 0.
         AdNetworkStrategy strategy = new AdNetworkStrategy(network, s.optLong("interstitialCoolDown", 0L),
                 s.optInt("interstitialMaxDaily", Integer.MAX_VALUE), s.optLong("rewardLoadCoolDown", 0L),
                 s.optLong("interstitialLoadCoolDown", 0L));
         // Last load and close times carry over, so a cool-down in progress survives a refresh.
         AdNetworkStrategy old = strategies.get(network);
         if (old != null) {
            strategy.lastTimeLoad = old.lastTimeLoad;
            strategy.lastTimeRewardClose = old.lastTimeRewardClose;
            strategy.lastTimeInterstitialClose = old.lastTimeInterstitialClose;
         }
         newStrategies.put(network, strategy);
      }
      strategies.clear();
      strategies.putAll(newStrategies);

      adapterConfigurations.clear();
      JSONObject adapters = json.optJSONObject("adapterConfigurations");
      if (adapters != null) {
         for (Iterator<String> it = adapters.keys(); it.hasNext(); ) {
            String className = it.next();
            adapterConfigurations.put(className, toStringMap(adapters.optJSONObject(className)));
         }
      }

      JSONObject params = json.optJSONObject("inGameOnlineParams");
      if (params != null) {
         // Absent params leave the previous map in place.
         inGameOnlineParams = Collections.unmodifiableMap(toStringMap(params));
         LansaNia.InGameOnlineParamsListener listener = LansaNia.getInGameOnlineParamsListener();
         if (listener != null) {
            // The listener gets its own mutable copy; the published map stays unmodifiable.
            listener.onlineParamsUpdate(new HashMap<>(inGameOnlineParams));
         }
      }
      Log.i("LManager", "AdMasterManager---settings:" + adUnits.keySet() + "---rule:" + ruleName + "---road:" + roadName);
   }

   static Map<String, String> toStringMap(JSONObject json) {
      // Keeps the JSON key order and converts every value with optString; a null object gives an
      // empty map.
      Map<String, String> map = new LinkedHashMap<>();
      if (json != null) {
         for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.optString(key));
         }
      }
      return map;
   }

   /**
    * The first settings outcome initializes the SDK with the settings' adapter configurations;
    * its listener then calls onSdkReady.
    */
   static void onSettingsReady(Context ctx) {
      if (settingsReady) {
         return;
      }
      settingsReady = true;
      Set<String> classes = DefaultAdapterClasses.getClassNamesSet();
      classes.addAll(adapterConfigurations.keySet());
      // adUnits follows AD_TYPES order, so this is the first interstitial unit if there is one,
      // otherwise the first unit of the next type, or empty with no units.
      String firstUnit = adUnits.isEmpty() ? "" : adUnits.keySet().iterator().next();
      SdkConfiguration configuration = new SdkConfiguration(firstUnit, classes,
              new HashMap<String, Map<String, String>>(adapterConfigurations), null, false);
      LansaNia.initializeSdk(ctx, configuration, new SdkInitListener(false, ctx));
   }

   /**
    * The SDK is up: preload every unit now and start the 5 s refresh loop.
    */
   static void onSdkReady(Context ctx) {
      lastRefreshTime = System.currentTimeMillis();
      // nextRefreshTime starts 60000 ms after the moment the SDK became ready.
      nextRefreshTime = lastRefreshTime + 60000L;
      // Loads at once, without waiting for the first 5 s tick.
      refreshNetworkState(ctx);
      mainHandler.postDelayed(new RefreshTask(ctx), 5000L);
   }

   static boolean isNetworkConnected(Context ctx) {
      try {
         ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
         return info != null && info.isConnected();
      } catch (Exception e) {
         // Any exception, such as a missing network-state permission, counts as offline.
         return false;
      }
   }

   /**
    * A unit still loading after its wait time has failed.
    */
   static synchronized void clearExpiredState() {
      long now = System.currentTimeMillis();
      for (AdUnitSetting unit : adUnits.values()) {
         // Example: a unit loading since lastLoadTime 1000 with queueTime 60000 is still waiting
         // at 61000 and fails at 61001. The failure also starts its load cool-down through
         // modifyAdStatus.
         if (unit.status == AdStatus.AD_STATUS_LOAD_ING && now - unit.lastLoadTime > unit.queueTime) {
            AdReporter.logError("AdMasterManager---load timed out:" + unit.adUnitId);
            // The class lock is reentrant. Changing a unit's status during the values() loop is
            // not a structural change, so the iteration continues.
            modifyAdStatus(unit.adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
         }
      }
   }

   /**
    * Hands every unit that may load now to its JD manager. Banners share one view, so a banner unit
    * is handed over only while no other banner unit is in use.
    */
   static void refreshNetworkState(Context ctx) {
      // Without an Activity only reward units can load, since only the reward manager's load call
      // takes none.
      Activity activity = ctx instanceof Activity ? (Activity) ctx : LansaNiaLifecycleManager.getCurrentActivity();
      List<AdUnitSetting> toLoad = new ArrayList<>();
      boolean allTried = true;
      synchronized (AdMasterManager.class) {
         long now = System.currentTimeMillis();
         boolean bannerInUse = false;
         for (AdUnitSetting unit : adUnits.values()) {
            // A banner counts as in use when it cannot load now and has not failed; together with
            // the slot claim below, this keeps at most one banner unit active.
            if ("banner".equals(unit.adType) && !unit.canLoad(now) && unit.status != AdStatus.AD_STATUS_LOAD_FAIL
                    && unit.status != AdStatus.AD_STATUS_PLAYBACK_ERROR) {
               bannerInUse = true;
            }
         }
         // Works on a sorted copy in ReverseIntegerOrder of priority. Collections.sort is stable,
         // so equal priorities keep the settings order.
         for (AdUnitSetting unit : sortedByPriority(new ArrayList<>(adUnits.values()))) {
            // banners load only when shown, so they do not hold up the first batch
            if (!"banner".equals(unit.adType) && (unit.status == AdStatus.AD_STATUS_IDLE || unit.status == AdStatus.AD_STATUS_LOAD_ING)) {
               // allTried is judged on each unit's status before this pass marks it, and a unit
               // skipped below still counts.
               allTried = false;
            }
            if (!unit.canLoad(now) || (activity == null && !"reward".equals(unit.adType))) {
               continue;
            }
            if ("banner".equals(unit.adType)) {
               if (bannerInUse) {
                  continue;
               }
               // Claiming the banner slot here stops a second banner from being handed over in the
               // same pass.
               bannerInUse = true;
            }
            // Marked loading under the lock, which stamps lastLoadTime for clearExpiredState
            // before the manager is called.
            modifyAdStatus(unit.adUnitId, AdStatus.AD_STATUS_LOAD_ING, "");
            toLoad.add(unit);
         }
      }
      // The manager calls run after the lock is released, so the class lock is not held while they
      // work.
      for (AdUnitSetting unit : toLoad) {
         try {
            if ("interstitial".equals(unit.adType)) {
               JDInterstitalManager.LoadInterstitial(unit.adUnitId, activity);
            } else if ("reward".equals(unit.adType)) {
               JDRewardManager.ManagerLoadRewardedVideo(unit.adUnitId);
            } else if ("banner".equals(unit.adType)) {
               JDBannerManager.LoadBanner(unit.adUnitId, activity);
            } else if ("native".equals(unit.adType)) {
               JDNativeManager.LoadNative(unit.adUnitId, activity);
            }
         } catch (Exception e) {
            AdReporter.logError("AdMasterManager---load---Error:" + unit.adUnitId + "---" + e);
            // A load that throws is marked failed at once, which also sets its load cool-down.
            modifyAdStatus(unit.adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
         }
      }
      // Reported on every pass in which no non-banner unit is idle or loading. Settings with only
      // banner units report on the first pass.
      if (allTried && !adUnits.isEmpty()) {
         AdReporter.onBatchLoadFinish();
      }
   }

   /**
    * Settings are refetched only during the first minutes after launch.
    */
   static void endFirstLaunchAfterLastRefresh() {
      // firstLaunch ends only once refreshCount reaches 5; init sets it back to true with a zero
      // count.
      if (firstLaunch && refreshCount >= 5) {
         firstLaunch = false;
      }
   }

   /**
    * Sorts the given list in place and returns it; callers pass a fresh copy so adUnits keeps its
    * order.
    */
   private static List<AdUnitSetting> sortedByPriority(List<AdUnitSetting> units) {
      final ReverseIntegerOrder order = new ReverseIntegerOrder();
      Collections.sort(units, new Comparator<AdUnitSetting>() {
         @Override
         public int compare(AdUnitSetting a, AdUnitSetting b) {
            return order.compare(a.priority, b.priority);
         }
      });
      return units;
   }

   /**
    * A loaded unit of this type that the entry may show now, highest priority first; "" if there
    * is none.
    */
   public static synchronized String getSuitableAdUnit(String entry, String adType) {
      // A null or forbidden entry gets nothing, whatever is loaded.
      if (entry == null || forbiddenEntries.contains(entry)) {
         return "";
      }
      List<AdUnitSetting> candidates = new ArrayList<>();
      Map<String, List<String>> mapping = entryUnits.get(entry);
      if (mapping != null && mapping.containsKey(adType)) {
         // Listed ids are kept only if they exist and match the type; unknown ids are skipped.
         for (String id : mapping.get(adType)) {
            AdUnitSetting unit = adUnits.get(id);
            if (unit != null && adType.equals(unit.adType)) {
               candidates.add(unit);
            }
         }
      } else {
         // An entry without a list for this type may use every unit of the type.
         for (AdUnitSetting unit : adUnits.values()) {
            if (adType.equals(unit.adType)) {
               candidates.add(unit);
            }
         }
      }
      long now = System.currentTimeMillis();
      // The all-network check comes first and measures from lastFullScreenCloseTime. With a 30000
      // ms cool-down and a close 10000 ms ago, 10000 < 30000, so no interstitial is offered.
      if ("interstitial".equals(adType) && interstitialStrategyEnabled && !strategyAllows(STRATEGY_ALL, now)) {
         return "";
      }
      for (AdUnitSetting unit : sortedByPriority(candidates)) {
         if (unit.status != AdStatus.AD_STATUS_LOAD_SUCCESS) {
            continue;
         }
         if ("interstitial".equals(adType) && interstitialStrategyEnabled) {
            // A unit without a selected placement has no network, so only the all-network check
            // applies to it.
            String network = networkOf(unit);
            if (network != null && !strategyAllows(network, now)) {
               continue;
            }
         }
         return unit.adUnitId;
      }
      return "";
   }

   /**
    * The interstitial cool-down and daily cap of one network, or of all networks ("all").
    */
   private static boolean strategyAllows(String network, long now) {
      AdNetworkStrategy strategy = strategies.get(network);
      // A network without a strategy is never limited.
      if (strategy == null) {
         return true;
      }
      long lastClose = STRATEGY_ALL.equals(network) ? lastFullScreenCloseTime : strategy.lastTimeInterstitialClose;
      if (now - lastClose < strategy.interstitialCoolDown) {
         return false;
      }
      // Example: interstitialMaxDaily 3 allows shows while today's count is 0, 1 or 2.
      return getShowCountToday(network) < strategy.interstitialMaxDaily;
   }

   /**
    * The network of the unit's selected placement (null when none is selected).
    */
   static String networkOf(AdUnitSetting unit) {
      if (unit.selectedPlacement == null || unit.placements == null) {
         return null;
      }
      for (AdEntry entry : unit.placements) {
         // The first placement whose id matches decides the network.
         if (unit.selectedPlacement.equals(entry.placement)) {
            return entry.network;
         }
      }
      return null;
   }

   /**
    * The unit's state as reported by AdReporter; a failed load or play may load again only after
    * its network's load cool-down.
    */
   public static synchronized void modifyAdStatus(String adUnitId, AdStatus status, String placementId) {
      AdUnitSetting unit = adUnitId == null ? null : adUnits.get(adUnitId);
      // Reports for ids not in the current settings are dropped, for example after a refresh
      // removed the unit.
      if (unit == null) {
         return;
      }
      unit.status = status;
      // An empty placement id keeps the earlier selection. The network below is looked up after
      // this update, so a new placement's network decides.
      if (placementId != null && placementId.length() > 0) {
         unit.selectedPlacement = placementId;
      }
      long now = System.currentTimeMillis();
      String network = networkOf(unit);
      // Uses the unit's network strategy if one is configured, else the all-network one; both may
      // be missing, which leaves strategy null.
      AdNetworkStrategy strategy = strategies.get(network != null && strategies.containsKey(network) ? network : STRATEGY_ALL);
      if (status == AdStatus.AD_STATUS_LOAD_ING) {
         unit.lastLoadTime = now;
      } else if (status == AdStatus.AD_STATUS_LOAD_FAIL || status == AdStatus.AD_STATUS_PLAYBACK_ERROR) {
         // Reward units use rewardLoadCoolDown and every other type uses interstitialLoadCoolDown.
         // With rewardLoadCoolDown 30000, a reward failure at time t sets nextLoadTime to t +
         // 30000.
         long coolDown = strategy == null ? 0L : ("reward".equals(unit.adType) ? strategy.rewardLoadCoolDown : strategy.interstitialLoadCoolDown);
         unit.nextLoadTime = now + coolDown;
      } else if (status == AdStatus.AD_STATUS_LOAD_SUCCESS && strategy != null) {
         strategy.lastTimeLoad = now;
      } else if (status == AdStatus.AD_STATUS_CLOSE_ADD && "reward".equals(unit.adType)) {
         // A reward close also starts the all-network interstitial cool-down, since strategyAllows
         // measures that from lastFullScreenCloseTime.
         lastFullScreenCloseTime = now;
         if (strategy != null) {
            strategy.lastTimeRewardClose = now;
         }
      }
   }

   /**
    * Counts one interstitial shown today, for one network or (null) for all.
    */
   public static synchronized void addInterShowCountToday(String network) {
      String key = network == null ? STRATEGY_ALL : network;
      // getShowCountToday runs first, so on a new day the count restarts from zero before the
      // increment.
      showCountToday.put(key, getShowCountToday(key) + 1);
      AdNetworkStrategy strategy = strategies.get(key);
      if (strategy != null) {
         strategy.lastTimeInterstitialClose = System.currentTimeMillis();
      }
      // Persisted on every show, so the daily cap survives a restart on the same day.
      saveShowCounts();
   }

   static synchronized int getShowCountToday(String network) {
      // The day key uses the default time zone and Locale.US digits. When it changes, the counts
      // of every network are cleared together.
      String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
      if (!today.equals(showCountDay)) {
         showCountDay = today;
         showCountToday.clear();
      }
      Integer count = showCountToday.get(network);
      return count == null ? 0 : count;
   }

   private static void loadShowCounts() {
      try {
         SharedPreferences prefs = preferences(context);
         showCountDay = prefs.getString(KEY_SHOW_COUNT_DAY, "");
         // The stored day is restored as is; if it is not today, the next getShowCountToday call
         // clears the restored counts.
         JSONObject counts = new JSONObject(prefs.getString(KEY_SHOW_COUNTS, "{}"));
         showCountToday.clear();
         for (Iterator<String> it = counts.keys(); it.hasNext(); ) {
            String key = it.next();
            showCountToday.put(key, counts.optInt(key));
         }
      } catch (Exception e) {
         // If parsing fails before the clear, the in-memory counts stay as they were.
         AdReporter.logError("AdMasterManager---loadShowCounts---Error");
      }
   }

   private static void saveShowCounts() {
      // Before init there is no context, so the counts stay in memory only.
      if (context == null) {
         return;
      }
      preferences(context).edit().putString(KEY_SHOW_COUNT_DAY, showCountDay)
              .putString(KEY_SHOW_COUNTS, new JSONObject(showCountToday).toString()).apply();
   }

   /** The game entry that asked for the current rewarded show of this unit. */
   public static synchronized String getExtra(String adUnitId) {
      return extras.get(adUnitId);
   }

   public static synchronized void setExtra(String adUnitId, String entry) {
      // One entry per unit; a second show of the same unit overwrites the first entry.
      extras.put(adUnitId, entry);
   }

   public static synchronized void removeExtra(String adUnitId) {
      extras.remove(adUnitId);
   }

   public static synchronized Object getAdUnitPrice(String adUnitId) {
      AdUnitSetting unit = adUnits.get(adUnitId);
      // An unknown unit reports -1.0.
      return unit == null ? -1.0D : unit.getSelectedPrice();
   }

   /**
    * The state of every unit of this type, for the event about to be sent.
    */
   public static synchronized Map getCacheStatus(String adUnitId, String entry, String adType) {
      Map<String, Object> status = new LinkedHashMap<>();
      for (AdUnitSetting unit : adUnits.values()) {
         if (unit.adType.equals(adType)) {
            // Statuses are stored as strings, in adUnits order, for every unit of the type.
            status.put(unit.adUnitId, String.valueOf(unit.status));
         }
      }
      return status;
   }
}
