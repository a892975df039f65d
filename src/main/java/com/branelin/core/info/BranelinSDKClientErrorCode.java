package com.branelin.core.info;

import com.base.IPublic;

/**
 * Numeric client-side error codes for the SDK, used as the clientCode of BranelinSDKError. Values
 * are not in declaration order and the 10000 range has gaps, as 10041 and 10042 are unused here.
 * Codes 0, 2, 3 and 4 are generic results; 10009 and above are SDK-specific. Callers compare these
 * values, so changing an existing number changes what the receiving side sees. A new code should
 * take an unused value, because this class and BranelinSDKCode share one namespace of constants
 * and nothing checks for duplicates. Note that 0 means an unknown error here, while in
 * BranelinSDKCode the login code SERVICE_LOGIN_STATE_CODE_SUCCEED is also 0, so the meaning of 0
 * depends on which kind of code is being read.
 */
public class BranelinSDKClientErrorCode implements IPublic {
    /**
     * 异常错误
     */
    public final static int BranelinSDKErrorCodeUnknown = 0;
    /**
     * 任务超时
     */
    public final static int BranelinSDKErrorCodeTaskTimeOut = 3;
    /**
     * 参数错误
     */
    public final static int BranelinSDKErrorCodeParamError = 4;
    /**
     * 用户取消
     */
    public final static int BranelinSDKErrorCodeUserCanceled = 2;
    /**
     * BraneLinSDKCore 没有完成 Application 初始化
     */
    public final static int BranelinSDKErrorCodeCoreHasNotAppInit = 10009;
    /**
     * 未初始化就调用方法 BraneLinSDKCore没有初始化
     */
    public final static int BranelinSDKErrorCodeCoreHasNotInit = 10010;
    /**
     * 重复初始化
     */
    public final static int BranelinSDKErrorCodeSDKAlreadyInit = 10011;
    /**
     * 网络异常
     */
    public final static int BranelinSDKErrorCodeNetWorkError = 10012;
    /**
     * 服务器请求失败
     */
    public final static int BranelinSDKErrorCodeServerRequestError = 10013;
    /**
     * 服务器返回错误信息
     */
    public final static int BranelinSDKErrorCodeServerResponseError = 10014;
    /**
     * 服务器返回解析错误
     */
    public final static int BranelinSDKErrorCodeServerResponseDataError = 10015;
    /**
     * 登录返回数据解析失败
     */
    public final static int BranelinSDKErrorCodeTokenDataError = 10016;
    /**
     * GooglePlay登录失败
     */
    public final static int BranelinSDKErrorCodeGooglePlayLoginError = 10017;
    /**
     * GooglePlay签名失败
     */
    public final static int BranelinSDKErrorCodeGooglePlayGenerateSignatureError = 10018;
    /**
     * 登录机制没有关联账号
     */
    public final static int BranelinSDKErrorCodeLoginMechanismNoAssociatedAccount = 10019;
    /**
     * 会话token失败
     */
    public final static int BranelinSDKErrorCodeSessionTokenError = 10020;
    /**
     * 用户未登录
     * */
    public final static int BranelinSDKErrorCodeUserNotLoggedIn = 10021;
    /**
     * SDK 初始化失败
     * */
    public final static int BranelinSDKErrorCodeSDKInitFailed = 10022;

    /**
     * GameCenter 登录失败
     */
    public final static int BranelinSDKErrorCodeGameCenterLoginError = 10023;
    /**
     * GameCenter 签名失败
     */
    public final static int BranelinSDKErrorCodeGameCenterGenerateSignatureError = 10024;

    /**
     * 账号类型不支持
     */
    public final static int BranelinSDKErrorCodeAccountTypeError = 10025;
    /**
     * 账号数据错误
     */
    public final static int BranelinSDKErrorCodeAdditonAccountError = 10026;

    /**
     * apk更新数据解析错误
     * */
    public final static int BranelinSDKErrorCodeApkUpdateInfoParseError = 10027;

    /**
     * SDK配置表读取错误
     * */
    public final static int BranelinSDKErrorCodeSDKConfigError = 10028;

    /**
     * 获取支付方式参数错误
     * */
    public static final int BranelinSDKErrorCodeGetPaymentMethodParamsError = 10029;

    /**
     * 获取支付链接参数错误
     * */
    public static final int BranelinSDKErrorCodeGetPaymentParamsParamsError = 10030;

    /**
     * 获取已支付订单列表参数错误
     * */
    public static final int BranelinSDKErrorCodeGetPurchasedItemsParamsError = 10031;

    /**
     * 消耗已经支付的订单参数错误
     * */
    public static final int BranelinSDKErrorCodeConsumePurchasedParamsError = 10032;

    /**
     * 验证google 支付参数错误
     * */
    public static final int BranelinSDKErrorCodeValidateGooglePlayReceiptParamsError = 10033;

    /**
     * 获取pay库存数据失败
     * */
    public static final int BranelinSDKErrorCodeGetInventoryInfoError = 10034;

    /**
     * Google Pay 初始化失败
     * */
    public static final int BranelinSDKErrorCodeGooglePayInitError = 10035;

    /**
     * GooglePay消费失败
     * */
    public static final int BranelinSDKErrorCodeGooglePayConsumeFail = 10036;

    /**
     * OPPOClient登录失败
     * */
    public static final int BranelinSDKErrorCodeOppoClientLoginFail = 10037;

    /**
     * Oppo client 获取Token失败
     * */
    public static final int BranelinSDKErrorCodeOppoClientGetTokenFail = 10038;

    /**
     * Oppo Client 解析json失败
     * */
    public static final int BranelinSDKErrorCodeOppoClientParseJsonFail = 10039;

    /**
     * VIVOCLient 登录失败
     * */
    public static final int BranelinSDKErrorCodeVivoClientLoginFail = 10040;

    /**
     * 微信 初始化失败
     * */
    public static final int BranelinSDKErrorCodeWeChatPayInitError = 10043;

    /**
     * 微信 调用微信客户端失败
     * */
    public static final int BranelinSDKErrorCodeWeChatPayClientLaunchError = 10044;

    /**
     * 微信收据validation错误
     * */
    public static final int BranelinSDKErrorCodeValidateWeChatPayReceiptParamsError = 10045;

    /**
     * 支付宝收据validation错误
     * */
    public static final int BranelinSDKErrorCodeValidateAliPayReceiptParamsError = 10046;

    /**
     * ReportRoleInfo调用错误
     * */
    public static final int BranelinSDKErrorCodeReportRoleInfoError = 10047;

    /**
     * VivoGameExitListener 取消
     * */
    public static final int BranelinSDKErrorCodeVivoGameExitCancel = 10048;

    /**
     * 启动支付时用户未登录
     * */
    public static final int BranelinSDKErrorCodeSDKNotLoggedIn = 10049;

    /**
     * 不允许支付
     * */
    public static final int BranelinSDKErrorCodeNotAllowedPayment = 10050;
}
