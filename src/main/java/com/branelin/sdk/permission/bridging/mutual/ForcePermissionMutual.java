package com.branelin.sdk.permission.bridging.mutual;

import android.content.Context;

import com.branelin.sdk.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.permission.inteface.IPermisionAction;

/**
 * Mutual for force requests; its bean is marked with setForce(true) after the base constructor
 * sets it up.
 */
public class ForcePermissionMutual extends BasePermissionMutual {
	public ForcePermissionMutual(IPermisionAction action, int type, String permissionName) {
		super(action, type, permissionName);
		getBean().setForce(true);
	}
	
	/**
	 * Hands the request to the action's check, which decides between showing a dialog and going to
	 * PermissionManager.
	 */
	@Override
	void doRequest(Context context, IPermRequestCallBack callBack) {
		action.checkPermission(context, callBack);
	}
}
