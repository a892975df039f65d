package com.branelin.sdk.permission.inteface;

import java.util.List;

/**
 * Outcome of a system permission request; onDenied gets the permissions that were not granted.
 */
public interface PermissionCallBack {
	void onGranted();
	
	void onDenied(List<String> permissions);
}
