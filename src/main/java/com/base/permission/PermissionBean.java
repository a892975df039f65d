/*
 * Plain data holder for one permission request: whether it is forced, whether the SDK's own dialog
 * comes before the system one, its type code and the permission names. toMap exposes the same four
 * fields under their field names.
 */
package com.base.permission;

import java.util.HashMap;
import java.util.Map;

public class PermissionBean {

    private boolean isForce; // 强制还是非强制
    private boolean isSdkWindowFirst; // 自定义弹窗先 还是系统框先
    private int type; // 权限类型
    private String[] permissionName; // 权限名称

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public boolean isSdkWindowFirst() {
        return isSdkWindowFirst;
    }

    public void setSdkWindowFirst(boolean sdkWindowFirst) {
        isSdkWindowFirst = sdkWindowFirst;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String[] permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * Returns a raw Map in which the names value is the same array reference the field holds.
     */
    public Map toMap() {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("isForce", isForce);
        map.put("isSdkWindowFirst", isSdkWindowFirst);
        map.put("type", type);
        map.put("permissionName", permissionName);

        return map;
    }
}
