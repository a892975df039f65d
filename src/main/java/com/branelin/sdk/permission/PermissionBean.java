/*
 * Holds the settings for one permission prompt: whether it is forced, whether the SDK's own window
 * comes first, a type code and the permission name.
 */
package com.branelin.sdk.permission;

import java.util.HashMap;
import java.util.Map;

public class PermissionBean {
    private boolean force;
    private boolean sdkWindowFirst;
    private int type;
    private String permissionName;

    public boolean isForce() {
        return this.force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isSdkWindowFirst() {
        return this.sdkWindowFirst;
    }

    public void setSdkWindowFirst(boolean sdkWindowFirst) {
        this.sdkWindowFirst = sdkWindowFirst;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPermissionName() {
        return this.permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * Builds a new raw HashMap on each call with the keys "isForce", "isSdkWindowFirst", "type"
     * and "permissionName". The booleans and the int are boxed, and a null permissionName is
     * stored as a null value.
     */
    public Map toMap() {
        HashMap map = new HashMap();
        map.put("isForce", Boolean.valueOf(this.force));
        map.put("isSdkWindowFirst", Boolean.valueOf(this.sdkWindowFirst));
        map.put("type", Integer.valueOf(this.type));
        map.put("permissionName", this.permissionName);
        return map;
    }
}
