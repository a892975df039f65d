/*
 * Bundles gameID, cpID and a configuration in package-private fields, null by default.
 */
package com.branelin.core.info;

import com.base.IPublic;

/**
 * SDK 初始化配置信息类
 */
public class BranelinSDKSettings implements IPublic {
    String gameID;
    String cpID;
    BranelinSDKConfiguration SDKConfiguration;
}
