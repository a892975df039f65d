/*
 * Signals that a permission flow has ended, whatever its outcome.
 */
package com.branelin.sdk.permission.inteface;

public interface IPermRequestCallBack {
    void onFinish();
}
