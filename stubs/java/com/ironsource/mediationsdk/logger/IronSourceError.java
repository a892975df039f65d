/*
 * Stand-in for the IronSource mediation SDK's error, com.ironsource.mediationsdk.logger.IronSourceError.
 */
package com.ironsource.mediationsdk.logger;

/**
 * Unlike IronSource's class, this stub offers no getErrorMessage getter.
 */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
