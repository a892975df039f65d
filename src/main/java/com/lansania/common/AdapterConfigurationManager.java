/*
 * Starts every named ad network in three steps: it instantiates each configuration by reflection,
 * calls initializeNetwork on each one that loaded, then either finishes at once or arms a
 * main-thread timeout. Networks report back through onNetworkInitializationFinished, which removes
 * them from the waiting set by class name. The finished flag makes the listener fire exactly once,
 * whichever of the last answer, the immediate check or the timeout comes first.
 */
package com.lansania.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansania.common.logging.LansaNiaLog;
import com.lansania.mobileads.LansaNiaErrorCode;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Creates each adapter configuration by its class name and starts its network. The listener is
 * told once every network has answered, or after INIT_TIMEOUT_MS for the networks that never
 * answer.
 */
public class AdapterConfigurationManager implements OnNetworkInitializationFinishedListener {
    static final long INIT_TIMEOUT_MS = 3000L;

    private final SdkInitializationListener listener;
    private final Map<String, BaseAdapterConfiguration> adapterConfigurations = new LinkedHashMap<>();
    /**
     * Touched from the caller's thread, from adapter callbacks and from the main-thread timeout,
     * so every access holds this object's lock.
     */
    private final Set<String> waitingFor = new HashSet<>();
    private boolean finished;
    private Context context;

    public AdapterConfigurationManager(SdkInitializationListener listener) {
        this.listener = listener;
    }

    public void initialize(Context context, Set<String> adapterConfigurationClasses,
                           Map<String, Map<String, String>> mediatedNetworkConfigurations,
                           Map<String, Map<String, String>> requestOptions) {
        this.context = context;
        for (String className : adapterConfigurationClasses) {
            try {
                Class<?> clazz = Class.forName(className);
                // newInstance needs an accessible no-argument constructor; a missing class, wrong
                // type or failing constructor is logged and the class is left out of both
                // collections.
                BaseAdapterConfiguration configuration = (BaseAdapterConfiguration) clazz.newInstance();
                adapterConfigurations.put(className, configuration);
                synchronized (this) {
                    waitingFor.add(className);
                }
            } catch (Exception e) {
                LansaNiaLog.log(LansaNiaLog.SdkLogEvent.ERROR, "Unable to find adapter configuration " + className, e);
            }
        }
        for (Map.Entry<String, BaseAdapterConfiguration> entry : adapterConfigurations.entrySet()) {
            Map<String, String> networkConfiguration = mediatedNetworkConfigurations == null ? null : mediatedNetworkConfigurations.get(entry.getKey());
            try {
                entry.getValue().initializeNetwork(context, networkConfiguration, this);
            } catch (Exception e) {
                LansaNiaLog.log(LansaNiaLog.SdkLogEvent.ERROR, "Unable to initialize " + entry.getKey(), e);
                // Reporting the failure removes the network from the waiting set under
                // getClass().getName(), which equals the key because it is the name the class was
                // loaded by.
                onNetworkInitializationFinished(entry.getValue().getClass(), LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
        synchronized (this) {
            // A network may already have answered inside initializeNetwork, and with nothing
            // loaded the set was empty from the start; finishing here skips the timeout, and a
            // second finish call does nothing.
            if (waitingFor.isEmpty()) {
                finish();
                return;
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (AdapterConfigurationManager.this) {
                    if (!finished) {
                        LansaNiaLog.log(LansaNiaLog.SdkLogEvent.CUSTOM, "Adapter configurations that did not answer: " + waitingFor);
                    }
                    // Finishing does not wait for silent networks; their later answers still leave
                    // the set but trigger nothing.
                    finish();
                }
            }
        }, INIT_TIMEOUT_MS);
    }

    @Override
    public synchronized void onNetworkInitializationFinished(Class<?> clazz, LansaNiaErrorCode lansaNiaErrorCode) {
        LansaNiaLog.log(LansaNiaLog.SdkLogEvent.CUSTOM, clazz.getName() + " initialized: " + lansaNiaErrorCode);
        waitingFor.remove(clazz.getName());
        // With no configuration loaded a report does not finish; initialize's own empty check
        // covers that case.
        if (waitingFor.isEmpty() && !adapterConfigurations.isEmpty()) {
            finish();
        }
    }

    private synchronized void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    /**
     * The bidding tokens of the started networks, as "network:token" pairs.
     */
    public String getAdvancedBidderDetails() {
        StringBuilder details = new StringBuilder();
        for (BaseAdapterConfiguration configuration : adapterConfigurations.values()) {
            if (details.length() > 0) {
                details.append(", ");
            }
            // Two networks named A and B with tokens t1 and t2 give A:t1, B:t2, in the map's
            // insertion order.
            details.append(configuration.getLansaNiaNetworkName()).append(':').append(configuration.getBiddingToken(context));
        }
        return details.toString();
    }

    /**
     * Per network: the adapter and SDK versions.
     */
    public JSONObject getAdapterConfigurationInfo(Context context) {
        JSONObject info = new JSONObject();
        for (BaseAdapterConfiguration configuration : adapterConfigurations.values()) {
            try {
                JSONObject network = new JSONObject();
                network.put("adapter_version", configuration.getAdapterVersion());
                network.put("sdk_version", configuration.getNetworkSdkVersion());
                // Entries are keyed by reported network name, so two configurations with the same
                // name leave only the later one.
                info.put(configuration.getLansaNiaNetworkName(), network);
            } catch (Exception e) {
                LansaNiaLog.log(LansaNiaLog.SdkLogEvent.ERROR, "Unable to read adapter details", e);
            }
        }
        return info;
    }
}
