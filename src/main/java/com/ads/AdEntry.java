/*
 * Parses one placement object from the JSON ad configuration into an entry. Each field is read in
 * its own try block, so a missing or mistyped key only logs through AdReporter and leaves that
 * field at its default.
 */
package com.ads;

import org.json.JSONObject;

public final class AdEntry {
   String placement;
   public String network = "unknow";
   public JSONObject placementData;
   public String content;
   /**
    * Stays -1.0 when the JSON has no readable price, and AdUnitSetting.getSelectedPrice returns
    * this value as it is.
    */
   double price = -1.0D;

   AdEntry(JSONObject json) {
      try {
         this.network = json.getString("network");
      } catch (Exception e) {
         AdReporter.logError("Can't get ecp of network:" + json);
      }

      // Set before the read, because the field has no initializer; a failed lookup then leaves
      // "unknow" rather than null.
      this.placement = "unknow";

      try {
         this.placement = json.getString("placement");
      } catch (Exception e) {
         AdReporter.logError("Can't get ecp of placement:" + json);
      }

      // Starts as an empty object, so a missing placementData key leaves a non-null object instead
      // of null.
      this.placementData = new JSONObject();

      try {
         this.placementData = json.getJSONObject("placementData");
      } catch (Exception e) {
         AdReporter.logError("Can't get ecp of placementData:" + json);
      }

      try {
         this.price = json.getDouble("price");
      } catch (Exception e) {
         AdReporter.logError("Can't get ecp of placement:" + json);
      }

      try {
         this.placementData = json.getJSONObject("placementData");
      } catch (Exception e) {
         AdReporter.logError("Can't get ecp of placement:" + json);
      }

      try {
         this.content = json.getString("content");
      } catch (Exception e) {
         AdReporter.logError("Can't get ecp of content:" + json);
      }

   }
}
