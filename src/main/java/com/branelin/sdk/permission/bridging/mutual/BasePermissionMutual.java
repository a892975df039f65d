/*
 * Describes one permission request: the permission name, the ask type, the action that presents
 * it, and a PermissionBean either reused from PermissionHelper or built fresh. askPermission is
 * the entry point. It drops quick repeats, finishes at once when the permission is held or
 * PermissionHelper.isAskedForType is true, and otherwise lets the subclass's doRequest drive the
 * action. ensurePermission takes a shorter path with only the grant check. The throttle state is
 * static, so all instances share it.
 */
package com.branelin.sdk.permission.bridging.mutual;

import android.content.Context;

import com.base.util.LogUtil;
import com.branelin.sdk.permission.PermissionBean;
import com.branelin.sdk.permission.PermissionHelper;
import com.branelin.sdk.permission.PermissionManager;
import com.branelin.sdk.permission.bridging.PermissionActionWithThreeWindow;
import com.branelin.sdk.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.permission.inteface.IPermRequestCallBackExt;
import com.branelin.sdk.permission.inteface.IPermisionAction;

public abstract class BasePermissionMutual {
	public static int counter = 0;
	protected IPermisionAction action;
	private int askType;
	private String permissionName;
	private PermissionBean bean;
	
	public PermissionBean getBean() {
		return bean;
	}
	
	public void setBean(PermissionBean bean) {
		this.bean = bean;
	}
	
	public BasePermissionMutual(IPermisionAction action, int askType, String permissionName) {
		this.permissionName = permissionName;
		this.action = action;
		// The action keeps this mutual through setMutual; askType is assigned afterwards, so it is
		// still 0 during that call.
		this.action.setMutual(this);
		this.askType = askType;
		// A reused bean keeps its own permission name and sdkWindowFirst flag; only a fresh bean
		// takes them from these arguments.
		bean = PermissionHelper.getPermissionBean();
		// A stored bean is reused only when its type matches askType; otherwise a fresh one is
		// built and the three-window action starts with setSdkWindowFirst(false).
		if (bean == null || (bean != null && bean.getType() != askType)) {
			bean = new PermissionBean();
			bean.setPermissionName(permissionName);
			if (action instanceof PermissionActionWithThreeWindow) {
				bean.setSdkWindowFirst(false);
			} else {
				bean.setSdkWindowFirst(true);
			}
			bean.setType(askType);
		}
	}
	
	public String getPermissionName() {
		return permissionName;
	}
	
	public IPermisionAction getAction() {
		return action;
	}
	
	public int getAskType() {
		return askType;
	}
	
	
	public void askPermission(final Context context,
							  final IPermRequestCallBack callBack) {
		// Example: two type 3 calls 500 ms apart give costTime 500, which is below 1000, so the
		// second returns without calling its callback. A call of another type within that second
		// still proceeds. On the first call lastAskTime is -1, which the check below excludes.
		long costTime = System.currentTimeMillis() - lastAskTime;
		LogUtil.d("askPermission-costTime:" + costTime);
		LogUtil.d("askPermission-askType:" + askType);
		LogUtil.d("askPermission-return111");
		// Ignore a repeated request of the same type within one second
		if (lastAskTime != -1 && lastAskType == askType && costTime < 1000) {
			LogUtil.d("askPermission-return222");

			return;
		}
		LogUtil.d("askPermission-return333");
		// These are stored before the grant check, so even a call that finishes at once or throws
		// opens a new one-second window.
		lastAskTime = System.currentTimeMillis();
		lastAskType = askType;
		IPermRequestCallBack wrappedCallBack;
		// The wrapper keeps the Ext interface when the caller has it, so instanceof checks in the
		// actions still find onRefuse.
		if (callBack instanceof IPermRequestCallBackExt) {
			wrappedCallBack = new IPermRequestCallBackExt() {
				@Override
				public void onFinish() {
					callBack.onFinish();
				}
				
				@Override
				public void onRefuse() {
					((IPermRequestCallBackExt) callBack).onRefuse();
				}
			};
		} else {
			wrappedCallBack = new IPermRequestCallBack() {
				@Override
				public void onFinish() {
					callBack.onFinish();
				}
			};
		}
		try {
			if (PermissionHelper.checkPermission2(context, permissionName)
				|| (PermissionHelper.isAskedForType(context, askType))) {
				// Already granted, or PermissionHelper.isAskedForType says this type needs no ask,
				// so the caller finishes without a dialog.
				callBack.onFinish();
			} else {
				// The shared request counter is reset only on the path that goes on to the action.
				PermissionManager.requestCounter.set(0);
				doRequest(context, wrappedCallBack);
			}
		} catch (Exception e) {
			// Exceptions are logged and passed to PermissionHelper.stackTraceToString; the callback
			// is not called in this case.
			LogUtil.e(e);
			e.getMessage();
			PermissionHelper.stackTraceToString(e);
		}
	}
	
	/**
	 * -1 marks that no ask has happened yet in this process.
	 */
	private static long lastAskTime = -1;
	private static long lastAskType = -1;
	
	/**
	 * Receives the wrapped callback from askPermission, or the caller's own callback from
	 * ensurePermission.
	 */
	abstract void doRequest(Context context, IPermRequestCallBack callBack);
	
	/**
	 * Unlike askPermission, this has no one-second throttle, no isAskedForType check and no
	 * callback wrapping; an exception is logged and the callback is not called.
	 */
	public void ensurePermission(Context context,
								 final IPermRequestCallBack back) {
		try {
			if (PermissionHelper.checkPermission2(context, permissionName)) {
				back.onFinish();
			} else {
				doRequest(context, back);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			e.getMessage();
			PermissionHelper.stackTraceToString(e);
		}
	}
}
