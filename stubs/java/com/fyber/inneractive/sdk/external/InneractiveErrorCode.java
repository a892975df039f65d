/*
 * Stand-in for the Fyber Marketplace (Inneractive) SDK: the errors of a failed ad request.
 */
package com.fyber.inneractive.sdk.external;

/**
 * Holds only three of the SDK's error codes.
 */
public enum InneractiveErrorCode {
    CONNECTION_ERROR,
    CONNECTION_TIMEOUT,
    NO_FILL
}
