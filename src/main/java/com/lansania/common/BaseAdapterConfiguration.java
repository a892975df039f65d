/*
 * Each subclass must tell the given listener when its network is ready or failed; otherwise the
 * manager only moves on at its timeout.
 */
package com.lansania.common;

import android.content.Context;

import java.util.Map;

/**
 * One per network: initializes the network's SDK with the configuration the ad settings give it.
 */
public abstract class BaseAdapterConfiguration {
    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getLansaNiaNetworkName();

    public abstract String getNetworkSdkVersion();

    /**
     * configuration is null when no settings exist for this class.
     */
    public abstract void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener);
}
