/*
 * Lists the lifecycle states of an ad unit, from idle through loading, showing and closing. Each
 * state carries a readable description that toString returns for logs.
 */
package com.ads;

public enum AdStatus {
   AD_STATUS_IDLE("JDAdStatus idle"),
   AD_STATUS_LOAD_ING("JDAdStatus loading"),
   AD_STATUS_LOAD_SUCCESS("JDAdStatus successfully loaded"),
   AD_STATUS_LOAD_FAIL("JDAdStatus load fail"),
   AD_STATUS_SHOWING("JDAdStatus showing"),
   AD_STATUS_READY_TO_CLICK_OR_CLOSE("JDAdStatus waiting to click or close"),
   AD_STATUS_PLAYBACK_ERROR("JDAdStatus playback_error"),
   AD_STATUS_CLOSE_ADD("JDAdStatus status_close_add");

   /**
    * AdUnitSetting.canLoad treats IDLE and CLOSE_ADD as always loadable, and LOAD_FAIL and
    * PLAYBACK_ERROR as retryable after nextLoadTime.
    */
   private final String description;

   private AdStatus(String description) {
      this.description = description;
   }

   @Override
   public final String toString() {
      return this.description;
   }
}
