/*
 * Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat client behind it (the WeChat SDK
 * can't be had here). sendReq of a PayReq plays the WeChat cashier: it answers "user canceled"
 * unless a test's own call set it paid (setPaid(true)); then the prepay order is kept in WeChat
 * Pay's ledger. As the WeChat client does, the answer goes to the app's activity
 * <package>.wxapi.WXPayEntryActivity, which reads it with handleIntent. WeChat Pay's server side
 * (isPaid) answers whether a prepay order was paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    private static volatile boolean paid;
    private static final Set<String> paidPrepayIds = ConcurrentHashMap.newKeySet();

    /** The test's own call: true makes the following payments go through as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** WeChat Pay's server side: whether the prepay order was paid. */
    public static boolean isPaid(String prepayId) {
        return prepayId != null && paidPrepayIds.contains(prepayId);
    }

    /**
     * checkSignature is ignored in this stub.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                if (id == null || id.length() == 0) {
                    return false;
                }
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request other than a PayReq is refused here, unlike the WeChat SDK, which
                // also sends login and share requests.
                if (registered == null || !(req instanceof PayReq) || !req.checkArgs()) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                if (paid && registered.equals(pay.appId)) {
                    paidPrepayIds.add(pay.prepayId);
                    errCode = BaseResp.ErrCode.ERR_OK;
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, errCode)
                        .putExtra(EXTRA_ERR_STR, errCode == 0 ? "" : "user canceled");
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
