/*
 * Null collections become empty ones so readers never need null checks, while non-null ones are
 * kept as the very objects the caller passed, and only logLevel can change after construction.
 */
package com.lansania.common;

import com.lansania.common.logging.LansaNiaLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What LansaNia.initializeSdk needs: an ad unit, the adapter configuration classes to start with
 * their network configurations, and the log level.
 */
public class SdkConfiguration {
    /**
     * Public and mutable unlike the other fields, so it can be set after construction; it starts
     * at INFO.
     */
    public LansaNiaLog.LogLevel logLevel = LansaNiaLog.LogLevel.INFO;

    private final String adUnitId;
    private final Set<String> adapterConfigurationClasses;
    /**
     * AdapterConfigurationManager.initialize looks network settings up by full class name, so a
     * key here must match an entry of adapterConfigurationClasses exactly to reach its network.
     */
    private final Map<String, Map<String, String>> mediatedNetworkConfigurations;
    private final Map<String, Map<String, String>> lansaNiaRequestOptions;
    private final boolean legitimateInterestAllowed;

    public SdkConfiguration(String adUnitId, Set<String> adapterConfigurationClasses,
                            Map<String, Map<String, String>> mediatedNetworkConfigurations,
                            Map<String, Map<String, String>> lansaNiaRequestOptions,
                            boolean legitimateInterestAllowed) {
        this.adUnitId = adUnitId;
        // The fallbacks are mutable HashSet and HashMap objects, so a configuration built with
        // nulls can still be filled through the getters.
        this.adapterConfigurationClasses = adapterConfigurationClasses != null ? adapterConfigurationClasses : new HashSet<String>();
        this.mediatedNetworkConfigurations = mediatedNetworkConfigurations != null ? mediatedNetworkConfigurations : new HashMap<String, Map<String, String>>();
        this.lansaNiaRequestOptions = lansaNiaRequestOptions != null ? lansaNiaRequestOptions : new HashMap<String, Map<String, String>>();
        this.legitimateInterestAllowed = legitimateInterestAllowed;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean getLegitimateInterestAllowed() {
        return legitimateInterestAllowed;
    }

    public Set<String> getAdapterConfigurationClasses() {
        return adapterConfigurationClasses;
    }

    public Map<String, Map<String, String>> getMediatedNetworkConfigurations() {
        return mediatedNetworkConfigurations;
    }

    public Map<String, Map<String, String>> getLansaNiaRequestOptions() {
        return lansaNiaRequestOptions;
    }
}
