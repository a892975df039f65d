/*
 * Adds onRefuse so a user's refusal can be reported apart from completion.
 */
package com.branelin.sdk.permission.inteface;

public interface IPermRequestCallBackExt extends IPermRequestCallBack {
    void onRefuse();
}
