/*
 * Records a loaded ad's unit id, network type, custom event class name and server extras, all
 * fixed at construction. It offers only getters and a one-line toString for logging.
 */
package com.galvono;

import androidx.annotation.NonNull;

import java.util.Map;

public class JDLoadedAdMessage {
    private String adUnitId;
    private String networkType;
    private String mCustomEventClassName;
    private Map<String, String> mServerExtras;

    public JDLoadedAdMessage( String adUnitId,  String networkType,  String mCustomEventClassName,  Map<String, String> mServerExtras) {
        // A null ad unit id becomes "default", so getAdUnitId never returns null. The other
        // arguments are stored as given, null included, and the extras map is held by reference,
        // so later changes to the caller's map show through here.
        this.adUnitId =  adUnitId == null ? "default" : adUnitId;
        this.networkType = networkType;
        this.mCustomEventClassName = mCustomEventClassName;
        this.mServerExtras = mServerExtras;
    }

    public  String getAdUnitId() {
        return adUnitId;
    }

    public  String getNetworkType() {
        return networkType;
    }

    public String getmCustomEventClassName() {
        return mCustomEventClassName;
    }

    public Map<String, String> getmServerExtras() {
        return mServerExtras;
    }

    @NonNull
    @Override
    public String toString() {
        return "JDLoadedAdMessage---adUnitId:" + adUnitId + "---networkType:" + networkType + "---customEventClassName:" + mCustomEventClassName + "---serverExtras:" + mServerExtras;
    }
}
