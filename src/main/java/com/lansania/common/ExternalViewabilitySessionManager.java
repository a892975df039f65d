/*
 * Each vendor constant holds its own disabled flag, volatile so other threads see a disable at
 * once.
 */
package com.lansania.common;

/**
 * Third-party viewability measurement; a vendor can be switched off for the whole process.
 */
public class ExternalViewabilitySessionManager {
    public enum ViewabilityVendor {
        AVID, MOAT, ALL;

        private volatile boolean disabled;

        public void disable() {
            // ALL also marks every vendor, while disabling one vendor leaves ALL and the rest
            // enabled.
            if (this == ALL) {
                for (ViewabilityVendor vendor : values()) {
                    vendor.disabled = true;
                }
            }
            disabled = true;
        }
    }
}
