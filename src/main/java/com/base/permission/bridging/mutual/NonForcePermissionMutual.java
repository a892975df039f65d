/*
 * Optional request: it clears the forced flag on the bean after the base constructor runs, so a
 * reused bean is changed as well, and showView hands the request straight to the action's
 * askPermission.
 */
package com.base.permission.bridging.mutual;

import android.content.Context;

import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermisionAction;

public class NonForcePermissionMutual extends BasePermissionMutual {

    public NonForcePermissionMutual(IPermisionAction permisionAction, int type, String[] permissions) {
        super(permisionAction, type, permissions);
        getBean().setForce(false);

    }


    @Override
    void showView(Context context, IPermRequestCallBack callBack) {
        mPermisionAction.askPermission(context,callBack);
    }

}
