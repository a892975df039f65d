/*
 * Stand-in for the WeChat open SDK's BaseResp (the WeChat SDK can't be had here): the WeChat
 * client's answer, errCode 0 = done, -1 = failed, -2 = the user canceled.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
