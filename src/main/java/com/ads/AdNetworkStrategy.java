/*
 * Holds per-network pacing values for interstitial and rewarded ads. The constructor sets the
 * cooldowns and the daily interstitial cap, while the public last-load and last-close timestamps
 * are left for callers to update later. toString lists the settings and the last interstitial
 * close time for logging.
 */
package com.ads;

import androidx.annotation.NonNull;

public final class AdNetworkStrategy {
   private String network;
   /**
    * The constructor does not set these timestamps, so they start at 0 until a caller writes them.
    */
   public long lastTimeLoad;
   public long lastTimeRewardClose;
   public long lastTimeInterstitialClose;
   public long rewardLoadCoolDown;
   public long interstitialLoadCoolDown;
   long interstitialCoolDown;
   int interstitialMaxDaily;

   public AdNetworkStrategy(String network, long interstitialCoolDown, int interstitialMaxDaily, long rewardLoadCoolDown, long interstitialLoadCoolDown) {
      this.network = network;
      this.interstitialCoolDown = interstitialCoolDown;
      this.interstitialMaxDaily = interstitialMaxDaily;
      this.rewardLoadCoolDown = rewardLoadCoolDown;
      this.interstitialLoadCoolDown = interstitialLoadCoolDown;
   }

   @Override
   @NonNull
   public final String toString() {
      return "JDNetworkShowStrategy---network:" + this.network + "---lastTimeInterstitialClose:" + this.lastTimeInterstitialClose + "---interstitialCoolDown:" + this.interstitialCoolDown + "---interstitialMaxDaily:" + this.interstitialMaxDaily + "---rewardLoadCoolDown:" + this.rewardLoadCoolDown + "---interstitialLoadCoolDown:" + this.interstitialLoadCoolDown;
   }
}
