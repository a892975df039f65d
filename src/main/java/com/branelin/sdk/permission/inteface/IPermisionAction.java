/*
 * Presents a permission request; setMutual binds its mutual before checkPermission decides whether
 * requestPermission runs.
 */
package com.branelin.sdk.permission.inteface;

import android.content.Context;

import com.branelin.sdk.permission.bridging.mutual.BasePermissionMutual;

public interface IPermisionAction {
	void checkPermission(Context context, IPermRequestCallBack callBack);
	void setMutual(BasePermissionMutual mutual);

	void requestPermission(Context context, IPermRequestCallBack callBack);
}
