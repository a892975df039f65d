/*
 * Shows an in-app dialog that explains the permission before asking the system. The mutual's
 * runtime class picks one of two dialogs. For a ForcePermissionMutual, a denial after allow passes
 * control to an action from PermissionFactory.b, and a refuse button exists only if
 * PermissionHelper.isDismissible allows it. Otherwise every button and result ends with
 * callBack.onFinish. Both dialogs consume all key events and are not cancelable, so only a button
 * closes them.
 */
package com.branelin.sdk.permission.bridging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.base.util.ResourceUtil;
import com.branelin.sdk.permission.PermissionFactory;
import com.branelin.sdk.permission.PermissionFix;
import com.branelin.sdk.permission.PermissionHelper;
import com.branelin.sdk.permission.PermissionManager;
import com.branelin.sdk.permission.bridging.mutual.ForcePermissionMutual;
import com.branelin.sdk.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.permission.inteface.IPermRequestCallBackExt;
import com.branelin.sdk.permission.inteface.PermissionCallBack;

import java.util.List;

public class PermissionActionWithTwoWindow extends PermissionActionWithWindow {
	
	@Override
	public void requestPermission(final Context context,
								  final IPermRequestCallBack callBack) {
		Dialog dialog;
		// The variant is chosen by the mutual's class, not by its ask type.
		boolean isForce = getMutual() instanceof ForcePermissionMutual;
		final int askType = getMutual().getAskType();
		String title = PermissionHelper.getPermissionTitle(context, getMutual().getPermissionName());
		String content = PermissionHelper.getPermissionMessage(context, askType);
		String acceptText = ResourceUtil.getResourceString(context, "branelin_permission_allow");
		String refuseText = ResourceUtil.getResourceString(context, "branelin_permission_refuse");
		getMutual().getBean();
		// Force dialog: allow continues the chain through the next action; a refuse button appears
		// only when PermissionHelper.isDismissible(askType) is true.
		if (isForce) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionFix.requestPermission(context, getMutual().getPermissionName(), new PermissionCallBack() {
							@Override
							public void onGranted() {
								callBack.onFinish();
							}
							
							@Override
							public void onDenied(List<String> permissions) {
								// A denial is not final in the force flow: a new action for the
								// same ask type and permission checks again with the same
								// callback.
								PermissionFactory.b(context, askType, getMutual().getPermissionName()).checkPermission(context, callBack);
							}
						});
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keycode,
										 KeyEvent event) {
						// Returning true consumes every key, including back, so the key cannot
						// dismiss the dialog.
						return true;
					}
				})
				.setCancelable(false);
			// Without this button a force dialog offers allow as its only way out.
			if (PermissionHelper.isDismissible(askType)) {
				builder.setNegativeButton(refuseText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Callers that implement IPermRequestCallBackExt learn of the refusal
						// through onRefuse; plain callbacks only get onFinish.
						if (callBack instanceof IPermRequestCallBackExt) {
							((IPermRequestCallBackExt) callBack).onRefuse();
						} else {
							callBack.onFinish();
						}
					}
				});
			}
			dialog = builder
				.create();
			dialog.show();
			// For ask type 2 the dialog's decor view is brought to the front once the dialog is
			// showing.
			if (askType == 2) {
				dialog.getWindow().getDecorView().bringToFront();
			}
			PermissionHelper.enableMultiLineDialog(context, dialog);
			// Only ask type 2 keeps the force dialog in PermissionManager.settingDialog.
			if (askType == 2) {
				PermissionManager.settingDialog = dialog;
			}
		} else {
			// Non-force dialog: grant, denial and refuse all end with callBack.onFinish, so
			// onRefuse is never called from this branch.
			dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionFix.requestPermission(context, getMutual().getPermissionName(), new PermissionCallBack() {
							@Override
							public void onGranted() {
								callBack.onFinish();
							}
							
							@Override
							public void onDenied(List<String> permissions) {
								// A denial is not retried here, unlike the force branch.
								callBack.onFinish();
							}
						});
					}
				})
				.setNegativeButton(refuseText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onFinish();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keycode,
										 KeyEvent event) {
						return true;
					}
				})
				.setCancelable(false)
				.create();
			dialog.show();
			// Unlike the force branch, a type 2 dialog here is not stored in
			// PermissionManager.settingDialog.
			if (askType == 2) {
				dialog.getWindow().getDecorView().bringToFront();
			}
			PermissionHelper.enableMultiLineDialog(context, dialog);
		}
	}
	
	
}
