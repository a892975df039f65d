/*
 * Severity tags for SDK log events; getName gives the value that logSDKEvent stores under the type
 * key.
 */
package com.branelin.core;

import com.base.IPublic;

public enum BranelinSDKLogType implements IPublic {
    info("info"),
    error("error"),
    warning("warning");

    String name = null;

    BranelinSDKLogType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
