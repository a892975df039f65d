/*
 * Asks the system for the mutual's permission without a dialog of its own first. A grant ends the
 * flow through callBack.onFinish. A denial hands control to another action built by
 * PermissionFactory.b for the same ask type and permission name, whose checkPermission gets the
 * caller's callback unchanged.
 */
package com.branelin.sdk.permission.bridging;

import android.content.Context;

import com.branelin.sdk.permission.PermissionBean;
import com.branelin.sdk.permission.PermissionFactory;
import com.branelin.sdk.permission.PermissionFix;
import com.branelin.sdk.permission.PermissionHelper;
import com.branelin.sdk.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.permission.inteface.IPermisionAction;
import com.branelin.sdk.permission.inteface.PermissionCallBack;

import java.util.List;

public class PermissionActionWithThreeWindow extends PermissionActionWithWindow {
	
	@Override
	public void requestPermission(final Context context,
								  final IPermRequestCallBack callBack) {
		// The bean is held in a final local so the anonymous denial handler can pass it to
		// PermissionHelper.setPermissionBean.
		final PermissionBean bean = getMutual().getBean();
		// Once granted the callback finishes at once; on a denial the bean is passed to
		// PermissionHelper.setPermissionBean before the next action checks again.
		PermissionFix.requestPermission(context, getMutual().getPermissionName(), new PermissionCallBack() {
			@Override
			public void onGranted() {
				callBack.onFinish();
			}
			
			@Override
			public void onDenied(List<String> permissions) {
				PermissionHelper.setPermissionBean(bean);
				// The original callBack goes to the next action, so whatever that action does
				// later still reaches the caller.
				IPermisionAction nextAction = PermissionFactory.b(context, getMutual().getAskType(), getMutual().getPermissionName());
				nextAction.checkPermission(context, callBack);
			}
		});
	}
	
}
