/*
 * Stand-in for the WeChat open SDK's BaseReq (the WeChat SDK can't be had here): a request sent to
 * the WeChat client.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract boolean checkArgs();
}
