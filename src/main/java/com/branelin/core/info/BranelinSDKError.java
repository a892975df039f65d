/*
 * Carries one SDK error as an int client code, an optional message and cause, and a domain, code
 * and message naming where it arose. The constructor is private, so instances come only through
 * Builder. Each setter changes the one object the builder created, and build returns that object.
 * toString folds the fields into one line.
 */
package com.branelin.core.info;

import com.base.IPublic;

/**
 * SDK 中错误信息传递类
 */
public class BranelinSDKError implements IPublic {
    public static class BranelinSDKErrorDomain {
        /**
         * 描述SDK内部错误
         */
        public final static String CLIENT = "SDKErrorDomainSDKClient";
        /**
         * 描述服务返回错误
         */
        public final static String SERVER = "SDKErrorDomainSDKServer";
        /**
         * 描述第三方接口返回错误
         */
        public final static String SYSTEM = "SDKErrorDomainSDKSystem";
    }

    /**
     * This is set at construction; the other fields stay null or zero until a builder setter
     * assigns them.
     */
    private int clientCode;
    private String clientMessage;
    private Throwable exception;

    /**
     * This is meant to hold one of the BranelinSDKErrorDomain strings, though setErrorDomain
     * accepts any string.
     */
    private String errorDomain;
    private int domainCode;
    private String domainMessage;

    private BranelinSDKError(int code) {
        clientCode = code;
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        // Null strings print as "null" and unset codes as 0, e.g. newBuilder(10012).build() gives
        // "Error: null (code: 10012, domain: null, domainCode: 0, domainMsg: null)".
        return String.format("Error: %s (code: %d, domain: %s, domainCode: %d, domainMsg: %s)",
                clientMessage, clientCode, errorDomain, domainCode, domainMessage);
    }

    public static Builder newBuilder(int code) {
        return new Builder(code);
    }

    public static class Builder {
        BranelinSDKError error = null;

        public Builder(int clientCode) {
            error = new BranelinSDKError(clientCode);
        }

        public Builder setClientMessage(String clientMessage) {
            this.error.clientMessage = clientMessage;
            return this;
        }

        public Builder setDomainCode(int domainCode) {
            this.error.domainCode = domainCode;
            return this;
        }

        public Builder setDomainMessage(String domainMessage) {
            this.error.domainMessage = domainMessage;
            return this;
        }

        public Builder setException(Throwable e) {
            this.error.exception = e;
            return this;
        }

        public Builder setErrorDomain(String domain) {
            this.error.errorDomain = domain;
            return this;
        }

        /**
         * This returns the same instance each time, so setters called after build still change an
         * error already handed out.
         */
        public BranelinSDKError build() {
            return error;
        }
    }
}
