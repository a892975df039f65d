/*
 * Holds one network's pacing settings for interstitial and rewarded ads. The constructor sets the
 * show cooldowns, daily caps and load cooldowns. Four timestamps, for the last close and the last
 * load of each ad type, are updated by callers through setters. No comparison or counting happens
 * here; the class only stores values for other code to check. toString prints every field except
 * the two last-loaded timestamps.
 */
package com.galvono;

import androidx.annotation.NonNull;

public class JDNetworkShowStrategy {

    private String network;
    /**
     * All four timestamp fields start at 0 until their setters run, so before any close or load
     * they read as 0.
     */
    private long lastTimeInterstitialClose;
    private long interstitialCoolDown;
    private int interstitialMaxDaily;
    private long lastTimeRewardClose;
    private long rewardCoolDown;
    private int rewardMaxDaily;

    /**
     * The load cooldowns are separate from the show cooldowns. Nothing here converts units, so
     * they must match whatever clock the callers pass to the setters.
     */
    private long rewardLoadCoolDown;
    private long interstitialLoadCoolDown;
    private long lastInterLoadedTime;
    private long lastRewardLoadedTime;


    /**
     * The load cooldowns take reward before interstitial, the reverse of the show settings' order.
     * Both are long, so swapping them at a call site still compiles and quietly exchanges the
     * values.
     */
    public JDNetworkShowStrategy(String network, long interstitialCoolDown, int interstitialMaxDaily, long rewardCoolDown, int rewardMaxDaily, long rewardLoadCoolDown, long interstitialLoadCoolDown) {
        this.network = network;
        this.interstitialCoolDown = interstitialCoolDown;
        this.interstitialMaxDaily = interstitialMaxDaily;
        this.rewardCoolDown = rewardCoolDown;
        this.rewardMaxDaily = rewardMaxDaily;
        this.rewardLoadCoolDown = rewardLoadCoolDown;
        this.interstitialLoadCoolDown = interstitialLoadCoolDown;
    }

    public String getNetwork() {
        return network;
    }

    public long getInterstitialCoolDown() {
        return interstitialCoolDown;
    }

    public int getInterstitialMaxDaily() {
        return interstitialMaxDaily;
    }

    public long getLastTimeInterstitialClose() {
        return lastTimeInterstitialClose;
    }

    public void setLastTimeInterstitialClose(long lastTimeInterstitialClose) {
        this.lastTimeInterstitialClose = lastTimeInterstitialClose;
    }

    public long getRewardCoolDown() {
        return rewardCoolDown;
    }

    public long getLastTimeRewardClose() {
        return lastTimeRewardClose;
    }

    public int getRewardMaxDaily() {
        return rewardMaxDaily;
    }

    public void setLastTimeRewardClose(long lastTimeRewardClose) {
        this.lastTimeRewardClose = lastTimeRewardClose;
    }

    public long getRewardLoadCoolDown() {
        return rewardLoadCoolDown;
    }

    public long getInterstitialLoadCoolDown() {
        return interstitialLoadCoolDown;
    }

    public long getLastInterLoadedTime() {
        return lastInterLoadedTime;
    }

    public void setLastInterLoadedTime(long lastInterLoadedTime) {
        this.lastInterLoadedTime = lastInterLoadedTime;
    }

    public long getLastRewardLoadedTime() {
        return lastRewardLoadedTime;
    }

    public void setLastRewardLoadedTime(long lastRewardLoadedTime) {
        this.lastRewardLoadedTime = lastRewardLoadedTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "JDNetworkShowStrategy---network:" + network + "---lastTimeInterstitialClose:" + lastTimeInterstitialClose + "---interstitialCoolDown:" + interstitialCoolDown + "---interstitialMaxDaily:" + interstitialMaxDaily +
                "---lastTimeRewardClose:" + lastTimeRewardClose + "---rewardCoolDown:" + rewardCoolDown + "---rewardMaxDaily:" + rewardMaxDaily + "---rewardLoadCoolDown:" + rewardLoadCoolDown
                + "---interstitialLoadCoolDown:" + interstitialLoadCoolDown;
    }
}
