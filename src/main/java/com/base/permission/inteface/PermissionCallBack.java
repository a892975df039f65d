/*
 * Reports a permission outcome: onGranted, or onDenied with a list of permission names.
 */
package com.base.permission.inteface;

import java.util.List;

public interface PermissionCallBack {
    void onGranted();

    void onDenied(List<String> permissionsName);
}
