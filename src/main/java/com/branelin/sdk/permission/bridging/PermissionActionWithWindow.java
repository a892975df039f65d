/*
 * Base for the dialog actions. It holds the mutual that configured it, and checkPermission decides
 * whether the subclass's requestPermission runs or whether the flow goes to
 * PermissionManager.showSettingDialog or simply finishes.
 */
package com.branelin.sdk.permission.bridging;

import android.content.Context;

import com.branelin.sdk.permission.PermissionHelper;
import com.branelin.sdk.permission.PermissionManager;
import com.branelin.sdk.permission.bridging.mutual.BasePermissionMutual;
import com.branelin.sdk.permission.bridging.mutual.ForcePermissionMutual;
import com.branelin.sdk.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.permission.inteface.IPermisionAction;

public abstract class PermissionActionWithWindow implements IPermisionAction {
	/**
	 * Set by BasePermissionMutual's constructor through setMutual; getMutual returns null until
	 * then.
	 */
	private BasePermissionMutual mutual;
	public int windowType = 1;
	
	public BasePermissionMutual getMutual() {
		return mutual;
	}
	
	@Override
	public void setMutual(BasePermissionMutual mutual) {
		this.mutual = mutual;
	}
	
	@Override
	public void checkPermission(Context context, IPermRequestCallBack callBack) {
		// When PermissionHelper.shouldShowRationale is false, no dialog is shown: force mutuals and
		// ask type 4 go to PermissionManager, all others just finish.
		if (PermissionHelper.shouldShowRationale(context)) {
			requestPermission(context, callBack);
		} else {
			// The mutual must already be set here, or this dereference throws a
			// NullPointerException.
			int type = mutual.getAskType();
			if (mutual instanceof ForcePermissionMutual) {
				PermissionManager.showSettingDialog(context, getMutual(), callBack);
			} else if (type == 4) {
				PermissionManager.showSettingDialog(context, getMutual(), callBack);
			} else {
				callBack.onFinish();
			}
		}
	}
}
