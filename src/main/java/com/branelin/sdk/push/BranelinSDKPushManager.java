/*
 * Wraps the Tencent XG push SDK in a lazily created singleton. init runs only when the SDK config
 * enables push; it turns on FCM and logcat debugging, starts registration whose outcome is only
 * logged by a callback, and binds the device Puid as the push account. addLocalNotification
 * validates and clamps a caller-built BranelinSDKLocalMsg, copies it into an XGLocalMessage and
 * schedules it; it does not check whether init ran.
 */
package com.branelin.sdk.push;

import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.id.Puid;
import com.base.util.StringUtil;
import com.branelin.sdk.config.SDKConfigManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class BranelinSDKPushManager implements IPublic {
    private BranelinSDKPushManager() {
    }

    /**
     * Loaded on the first getInstance call, so JVM class initialization builds the single instance
     * lazily and exactly once, even with concurrent first callers.
     */
    private static class InstanceHolder {
        static BranelinSDKPushManager instance = new BranelinSDKPushManager();
    }

    public static BranelinSDKPushManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 注册推送服务
     *
     * @param mContext 上下文
     */
    public void init(final Context mContext) {
        // Defaults to false: without an explicit config entry enabling push, registration and
        // account binding are both skipped.
        final boolean canStartPush = SDKConfigManager.getConfigBoolean(SDKConfigManager.ConfigName.KEY_ENABLE_START_PUSH, false,mContext);
        if (!canStartPush) {
            return;
        }
        Log.i("LManager", "XGPush---start init push.");
        // 开启fcm推送
        XGPushConfig.enableFcmPush(mContext, true);
        // 开启logcat调试
        XGPushConfig.enableDebug(mContext, true);
        // 注册推送服务
        XGPushManager.registerPush(mContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("LManager", "XGPush---推送注册成功：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("LManager", "XGPush---推送注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // Issued right after registerPush returns, not from onSuccess, so binding is requested
        // whatever the callback later reports.
        XGPushManager.bindAccount(mContext,Puid.getPuid(mContext));
    }

    /**
     * 添加一个本地推送
     * @param mContext 上下文
     * @param localMessage 本地推送类
     * @return true:设置成功   false:设置失败
     */
    public boolean addLocalNotification(Context mContext, BranelinSDKLocalMsg localMessage) {
        if (StringUtil.isBlank(localMessage.getTitle()) || StringUtil.isBlank(localMessage.getDate()) || StringUtil.isBlank(localMessage.getHour()) ||
                StringUtil.isBlank(localMessage.getMin())) {//title、date、hour、min必须设置
            return false;
        }
        //对日期，时刻的数字进行容错
        int temp;
        // Out-of-range values are clamped and written back into the caller's object: hour "27"
        // becomes "23", minute "-5" becomes "00". Non-numeric text such as "7a" makes valueOf
        // throw and the method returns false; the date is only checked for blankness.
        try {
            temp = Integer.valueOf(localMessage.getHour());
            if (temp < 0) {
                localMessage.setHour("00");
            } else if (temp > 23) {
                localMessage.setHour("23");
            }
            temp = Integer.valueOf(localMessage.getMin());
            if (temp < 0) {
                localMessage.setMin("00");
            } else if (temp > 59) {
                localMessage.setMin("59");
            }
        } catch (NumberFormatException e) {
            return false;
        }
        XGLocalMessage xgLocalMessage = new XGLocalMessage();
        xgLocalMessage.setType(1);
        xgLocalMessage.setTitle(localMessage.getTitle());
        xgLocalMessage.setContent(localMessage.getContent());
        xgLocalMessage.setDate(localMessage.getDate());
        xgLocalMessage.setHour(localMessage.getHour());
        xgLocalMessage.setMin(localMessage.getMin());
        XGPushManager.addLocalNotification(mContext,xgLocalMessage);
        // true means only that the checks above passed; nothing from the XG call is read.
        return true;
    }
}
