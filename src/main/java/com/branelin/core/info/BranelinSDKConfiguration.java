/*
 * Wraps one content-version string and exposes it as a single-entry map through toMapContent.
 */
package com.branelin.core.info;

import com.base.IPublic;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取服务器版本中的版本号信息
 */
public class BranelinSDKConfiguration implements IPublic {
    String gameContentVersion = "";

    public BranelinSDKConfiguration(String gameContentVersion) {
        this.gameContentVersion = gameContentVersion;
    }

    public Map<String, Object> toMapContent() {
        // A new map is built on each call, so changing the result never reaches this object.
        Map<String, Object> map = new HashMap<>();
        map.put("gameContentVersion", gameContentVersion);
        return map;
    }
}
