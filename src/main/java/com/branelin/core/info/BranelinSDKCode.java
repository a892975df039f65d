/*
 * Adds the login-state result codes to the client error codes by inheritance, so every client
 * error constant is also reachable through BranelinSDKCode. The login values sit in the 5000 range
 * with gaps (no 5007 or 5009), plus two in the 1000 range.
 */
package com.branelin.core.info;

import com.base.IPublic;

/**
 * 每个接口对接口返回类型定义。
 */
public class BranelinSDKCode extends BranelinSDKClientErrorCode implements IPublic {
    /**
     * 登录接口返回状态码
     */
    public final static int SERVICE_LOGIN_STATE_CODE_SUCCEED = 0;
    /**
     * The 50xx login codes are read back by value, so a new one needs a number not already used by
     * either class.
     */
    public final static int SERVICE_LOGIN_STATE_CODE_INVALIDATE = 5001;
    public final static int SERVICE_LOGIN_STATE_CODE_SDK_ACCOUNT_ALREADY_BIND_TO_ANOTHER_ADDITION_ACCOUNT = 5002;
    public final static int SERVICE_LOGIN_STATE_CODE_NOT_EXITS_ACCOUNT = 5003;
    public final static int SERVICE_LOGIN_STATE_CODE_ADDITION_ACCOUNT_ALREADY_BIND_TO_ANOTHER_SDK_ACCOUNT = 5004;
    public final static int SERVICE_LOGIN_STATE_CODE_RELOGIN = 5005;
    public final static int SERVICE_LOGIN_STATE_CODE_TOKEN_ERROR = 5006;
    public final static int SERVICE_LOGIN_STATE_CODE_CHECK_FAIL = 5008;
    public final static int SERVICE_LOGIN_STATE_CODE_CHANGE_AUTH_METHOD = 5010;
    public final static int SERVICE_LOGIN_STATE_CODE_PARAM_ERROR = 1021;
    public final static int SERVICE_LOGIN_STATE_CODE_BUSY = 1022;

    /**
     * This value is not a login state and falls outside both the 5000 and 10000 ranges.
     */
    public static final int CODE_RequestCode_google_singin = 111111;
}
