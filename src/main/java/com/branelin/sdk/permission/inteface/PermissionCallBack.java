package com.branelin.sdk.permission.inteface;

import java.util.List;

/**
 * Outcome of a system permission request; onGranted gets the permissions that were granted.
 */
public interface PermissionCallBack {
	void onFailure();
	
	void onGranted(List<String> permissions);
}
