/*
 * Notified when a permission request ends, including when nothing needed asking.
 */
package com.base.permission.inteface;

public interface IPermRequestCallBack {
    void onFinishPermissionAsk();
}
