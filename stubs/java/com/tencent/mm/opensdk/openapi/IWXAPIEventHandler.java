/*
 * Stand-in for the WeChat open SDK's IWXAPIEventHandler (the WeChat SDK can't be had here): the
 * app's <package>.wxapi activities receive the WeChat client's answers through it.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
