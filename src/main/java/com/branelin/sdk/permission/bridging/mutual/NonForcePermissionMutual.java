package com.branelin.sdk.permission.bridging.mutual;

import android.content.Context;

import com.branelin.sdk.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.permission.inteface.IPermisionAction;

/**
 * Mutual for optional requests; its bean is marked with setForce(false) after the base constructor
 * sets it up.
 */
public class NonForcePermissionMutual extends BasePermissionMutual {
	public NonForcePermissionMutual(IPermisionAction action, int type,
									String permissionName) {
		super(action, type, permissionName);
		getBean().setForce(false);
	}
	
	/**
	 * Same hand-off as the force variant; the difference is in the bean flag and the class checks
	 * made by actions.
	 */
	@Override
	void doRequest(Context context, IPermRequestCallBack callBack) {
		action.checkPermission(context, callBack);
	}
}
