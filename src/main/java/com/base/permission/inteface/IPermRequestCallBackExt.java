/*
 * Adds onCancel to the finish callback; BasePermissionMutual keeps this type when wrapping.
 */
package com.base.permission.inteface;

public interface IPermRequestCallBackExt extends IPermRequestCallBack {
    void onCancel();
}
