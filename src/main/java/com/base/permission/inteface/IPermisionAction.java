/*
 * Carries out the permission steps for a BasePermissionMutual, which registers itself through
 * setMutual and calls askPermission from showView.
 */
package com.base.permission.inteface;

import android.content.Context;

import com.base.permission.bridging.mutual.BasePermissionMutual;

public interface IPermisionAction {
    void showView(Context context, IPermRequestCallBack callBack);
    void askPermission(Context context,IPermRequestCallBack callBack);
    void setMutual(BasePermissionMutual mutual);
}
