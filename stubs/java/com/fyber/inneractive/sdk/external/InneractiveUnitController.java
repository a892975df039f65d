/*
 * Stand-in for the Fyber Marketplace (Inneractive) SDK: a unit controller added to a spot.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    class AdDisplayError {
    }
}
