/*
 * Stand-in for the Fyber Marketplace (Inneractive) SDK: a unit controller added to a spot.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    class AdDisplayError {
        private final String message;

        public AdDisplayError(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
