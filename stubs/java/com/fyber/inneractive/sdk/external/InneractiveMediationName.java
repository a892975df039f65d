/*
 * Stand-in for the Fyber Marketplace (Inneractive) SDK: the mediation names a spot can report.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveMediationName {
    DFP
}
