/*
 * Builds error report JSON for ad failures, either from an ad response or from a placement id plus
 * the reporting class. Each key is put in its own try block with an empty catch, so any failing
 * lookup drops only that key and the method still returns the partly filled object.
 */
package com.ads;

import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.network.AdResponse;

import java.util.HashMap;

import org.json.JSONObject;

public final class AdReportJson {
   public static JSONObject buildAdResponseErrorJson(AdResponse response, LansaNiaErrorCode errorCode) {
      JSONObject json = new JSONObject();

      try {
         json.put("network", AdReporter.getNetworkName(response));
      } catch (Exception e) {
      }

      try {
         json.put("adUnitID", response.getAdUnitId());
      } catch (Exception e) {
      }

      try {
         json.put("errorCode", errorCode.getIntCode());
      } catch (Exception e) {
      }

      try {
         json.put("errorMSg", errorCode.toString());
      } catch (Exception e) {
      }

      try {
         json.put("data", response.getServerExtras());
      } catch (Exception e) {
      }

      return json;
   }

   public static JSONObject buildPlacementErrorJson(String placement, LansaNiaErrorCode errorCode, Class clazz) {
      // Resolves the network from the class's full name through AdReporter. This runs outside any
      // try block, so a null class throws instead of giving a partial object.
      String network = AdReporter.getNetworkNameByClass(clazz.getName());
      JSONObject json = new JSONObject();

      try {
         json.put("network", network);
      } catch (Exception e) {
      }

      try {
         json.put("errorCode", errorCode.getIntCode());
      } catch (Exception e) {
      }

      try {
         json.put("errorMSg", errorCode.toString());
      } catch (Exception e) {
      }

      try {
         // Wraps the placement id in a map under "placement_id", so "data" holds an object here as
         // well.
         HashMap data = new HashMap();
         data.put("placement_id", placement);
         json.put("data", data);
      } catch (Exception e) {
      }

      return json;
   }
}
