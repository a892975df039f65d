/*
 * Base class for dialog-based permission actions. It stores the mutual supplied through setMutual.
 * askPermission calls the subclass's showView when PermissionHelper reports that UI can be shown.
 * Otherwise forced mutuals and the image ask type fall back to the settings dialog in
 * PermissionManager, and every other request ends at once.
 */
package com.base.permission.bridging;

import android.content.Context;

import com.base.permission.PermissionHelper;
import com.base.permission.PermissionManager;
import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.bridging.mutual.ForcePermissionMutual;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermisionAction;

public abstract class PermissionActionWithWindow implements IPermisionAction {
    public int step = 1;
    /**
     * askPermission and the subclasses dereference this, so setMutual must be called before
     * askPermission.
     */
    private BasePermissionMutual mMutual;

    public BasePermissionMutual getMutual() {
        return mMutual;
    }

    @Override
    public void setMutual(BasePermissionMutual mutual) {
        mMutual = mutual;
    }

    @Override
    public void askPermission(Context context, IPermRequestCallBack callBack) {
        if (PermissionHelper.isUiCanShow(context)) {
            showView(context, callBack);
        } else {
            final int type = mMutual.getAskType();

            // The forced check comes first, so a forced mutual reaches the settings dialog
            // whatever its ask type.
            if (mMutual instanceof ForcePermissionMutual) {
                PermissionManager.goToSetting(context, getMutual(), callBack);
            } else if (type == PermissionManager.ASK_PERMISSION_TYPE_IMG) {
                PermissionManager.goToSetting(context, getMutual(), callBack);
            } else {
                // Without UI, optional requests of any other type finish immediately without
                // asking for anything.
                callBack.onFinishPermissionAsk();
            }
        }
    }
}
