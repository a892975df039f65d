/*
 * Pair of module and subModule names that logSDKEvent copies into an event's detail map under
 * those two keys; either name may be null and is then written as a null value. Nothing checks the
 * module name against the constants below, so any string is accepted.
 */
package com.branelin.core;

import com.base.IPublic;

public class BranelinSDKModuleInfo implements IPublic {
    String module = null;
    String subModule = null;

    public BranelinSDKModuleInfo(String module, String subModule) {
        this.module = module;
        this.subModule = subModule;
    }

    public String getModule() {
        return module;
    }

    public String getSubModule() {
        return subModule;
    }

    /**
     * Values meant for the module field of BranelinSDKModuleInfo.
     */
    public static class BranelinSDKModuleName {
        public static final String SDK_MODULE = "sdk";
        public static final String SDK_CORE_MODULE = "sdk_core";
        public static final String GAME_MODULE = "game";

    }
}
