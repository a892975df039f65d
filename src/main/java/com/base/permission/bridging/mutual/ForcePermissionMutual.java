/*
 * Forced request: it marks the bean as forced after the base constructor runs, so a reused bean is
 * changed as well, and showView hands the request straight to the action's askPermission.
 */
package com.base.permission.bridging.mutual;

import android.content.Context;

import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermisionAction;

public class ForcePermissionMutual extends BasePermissionMutual {

    public ForcePermissionMutual(IPermisionAction permisionAction, int type, String[] permissions) {
        super(permisionAction, type, permissions);
        getBean().setForce(true);
    }

    @Override
    void showView(Context context, IPermRequestCallBack callBack) {
        mPermisionAction.askPermission(context,callBack);
    }

}
