/*
 * Represents one configured ad unit: its id, type, priority, timing values and status, plus the
 * placements parsed from its JSON array into AdEntry objects. The entries are kept both in order
 * and by placement name. canLoad decides from the status and a retry time whether the unit may
 * load again. getSelectedPrice looks up the entry named by selectedPlacement and returns its
 * price, or a fixed code when there is no selection, no match or an error.
 */
package com.ads;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdUnitSetting {
   public String adType = "unknow";
   long queueTime = 0L;
   long nextLoadTime = 0L;
   long lastLoadTime = 0L;
   String adUnitId = "unknow";
   AdStatus status;
   public ArrayList<AdEntry> placements;
   int priority;
   String selectedPlacement;
   /**
    * Keyed by placement name, so two entries with the same name leave only the later one in the
    * map, while the list keeps both.
    */
   private HashMap<String, AdEntry> placementMap;

   public AdUnitSetting(JSONObject adJson, String adType, int priority, long queueTimeoutMs, AdStatus initialStatus, long nextLoadTime) {
      try {
         // A missing adunitId throws a checked JSONException, which sneakyThrow rethrows out of
         // the constructor without a declaration.
         this.adUnitId = adJson.getString("adunitId");
         this.priority = priority;
         this.adType = adType;
         this.queueTime = queueTimeoutMs;
         this.nextLoadTime = nextLoadTime;
         this.status = initialStatus;
         this.placementMap = new HashMap<>();
         this.placements = new ArrayList<>();

         // An absent or malformed placements array is swallowed. The list and map then hold only
         // the entries parsed before the failure, possibly none.
         try {
            JSONArray placementArray = adJson.getJSONArray("placements");

            for(int i = 0; i < placementArray.length(); ++i) {
               JSONObject placementJson = placementArray.getJSONObject(i);
               AdEntry adEntry = new AdEntry(placementJson);
               this.placementMap.put(adEntry.placement, adEntry);
               this.placements.add(adEntry);
            }
         } catch (Exception e) {
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }

   }

   /**
    * Idle and closed units can always load; failed units only once now passes nextLoadTime,
    * which is compared as an absolute time.
    */
   public final boolean canLoad(long now) {
      try {
         if (this.status == AdStatus.AD_STATUS_IDLE || this.status == AdStatus.AD_STATUS_CLOSE_ADD) {
            return true;
         }

         if (this.status == AdStatus.AD_STATUS_LOAD_FAIL || this.status == AdStatus.AD_STATUS_PLAYBACK_ERROR) {
            if (now > this.nextLoadTime) {
               return true;
            }
         }
      } catch (Exception e) {
         AdReporter.logError("JDAdQueueStatus---canBeLoad---Error");
      }

      return false;
   }

   public final double getSelectedPrice() {
      try {
         // Returns -1.0 with no selection and the entry's price when found. For example, if
         // selectedPlacement is "p1" and no entry has that name, the result is 0.01, and any
         // exception gives -3.0.
         if (this.selectedPlacement != null && this.selectedPlacement.length() != 0) {
            if (this.placementMap != null && this.placementMap.size() > 0 && this.placementMap.containsKey(this.selectedPlacement)) {
               return this.placementMap.get(this.selectedPlacement).price;
            } else {
               return 0.01D;
            }
         } else {
            return -1.0D;
         }
      } catch (Exception e) {
         return -3.0D;
      }
   }

   // Rethrows any throwable (including checked JSON errors) without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
