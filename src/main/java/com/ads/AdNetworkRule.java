/*
 * Holds one ad unit's network rule: the unit id, network type, custom event class name and server
 * extras, with a text form for logging.
 */
package com.ads;

import androidx.annotation.NonNull;

import java.util.Map;

public final class AdNetworkRule {
   public String adUnitId;
   String networkType;
   private String customEventClassName;
   private Map<String, String> serverExtras;

   public AdNetworkRule(String adUnitId, String networkType, String customEventClassName, Map<String, String> serverExtras) {
      // A null unit id becomes "default", so adUnitId is never null after construction.
      if (adUnitId == null) {
         adUnitId = "default";
      }

      this.adUnitId = adUnitId;
      this.networkType = networkType;
      this.customEventClassName = customEventClassName;
      this.serverExtras = serverExtras;
   }

   @Override
   @NonNull
   public final String toString() {
      // Calls toString on serverExtras directly, so a rule built with null extras throws here.
      return "JDInterAdMessage---adUnitId:" + this.adUnitId + "---networkType:" + this.networkType + "---customEventClassName:" + this.customEventClassName + "---serverExtras:" + this.serverExtras.toString();
   }
}
