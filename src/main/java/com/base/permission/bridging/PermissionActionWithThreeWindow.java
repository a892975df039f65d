/*
 * Asks for the mutual's permissions without any explanatory dialog first. It runs PermissionFix
 * directly and finishes the request when all are granted. On any denial it hands over to a loop
 * mutual from PermissionFactory, which keeps asking with the same ask type and permissions.
 */
package com.base.permission.bridging;

import android.content.Context;

import com.base.permission.PermissionBean;
import com.base.permission.PermissionFactory;
import com.base.permission.PermissionFix;
import com.base.permission.PermissionHelper;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.PermissionCallBack;

import java.util.List;

public class PermissionActionWithThreeWindow extends PermissionActionWithWindow {
    @Override
    public void showView(final Context context, final IPermRequestCallBack callBack) {
        // 直接修复，没有权限的通过再次申请弹框
        final PermissionBean bean = getMutual().getBean();
        PermissionFix.fixPermission(context, getMutual().getPermissions(), new PermissionCallBack() {
            @Override
            public void onGranted() {
                callBack.onFinishPermissionAsk();
            }

            @Override
            public void onDenied(List<String> list) {
                // The bean read before the asynchronous fix is written back into PermissionHelper
                // before the loop mutual is created.
                PermissionHelper.setPermissionBean(bean);
                PermissionFactory.createLoopMutual(context, getMutual().getAskType(), getMutual().getPermissions()).loopRequestPermission(context, callBack);
            }
        });
    }
}
