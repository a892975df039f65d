/*
 * Loads and shows a GDT unified interstitial. loadInterstitial checks for an Activity and a
 * non-empty "codeid" and resets adLoaded. It then asks getIAD for a new UnifiedInterstitialAD
 * built with the app id stored by GDTAdapterConfiguration, whose listener sets adLoaded and
 * forwards loaded, failed, shown, clicked and dismissed events to the listener passed with that
 * load. showInterstitial shows the ad only after adLoaded is set, and onInvalidate closes and
 * destroys it. The framework listener and main-thread Handler are static and shared by all
 * instances.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lansania.common.logging.LansaNiaLog;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * GDT的插页。加载来自GDT的插页广告。
 */
public class GDTInterstitial extends CustomEventInterstitial {

    /**
     * 服务器配置中广告位ID的键
     **/
    private static final String AD_UNIT_ID_KEY = "codeid";

    /**
     * Null before any load, after a creation that lacked an app id, and after onInvalidate.
     */
    private UnifiedInterstitialAD iad;
    private static CustomEventInterstitialListener mLansaNiaListener;
    /**
     * Set by onADReceive and reset by each load.
     */
    private boolean adLoaded;

    /**
     * Used only by the failure helper to post errors to the main thread, and recreated on every
     * load.
     */
    private static Handler handler;

    //获取iad的方法--iad是能否展示和加载回来的主要对象
    private UnifiedInterstitialAD getIAD(Activity activity, String adUnitId, CustomEventInterstitialListener customEventInterstitialListener) {
        // Any previous ad is closed and destroyed first, so each call yields a new object. After
        // this block iad is always null, so the check below always passes.
        if (iad != null) {
            iad.close(); // 回收视频资源
            iad.destroy();
            iad = null;
        }
        String appId = GDTAdapterConfiguration.getAppId();
        if (iad == null) {
            // Without a non-empty app id nothing is created and null is returned, which
            // loadInterstitial reports as INTERNAL_ERROR.
            if(appId!=null && appId.length()>0)
            {
                iad = new UnifiedInterstitialAD(activity, appId, adUnitId, getListener(customEventInterstitialListener));

            }else{
                Log.e("LManager","GDT-UnifiedInterstitialAD-APP_ID--is null");
            }
        }
        return iad;
    }

    /**
     * A new listener is built for each load. Its callbacks capture that load's framework listener
     * and write this instance's adLoaded field.
     */
    private UnifiedInterstitialADListener getListener(final CustomEventInterstitialListener customEventInterstitialListener) {
        return new UnifiedInterstitialADListener() {

            //广告ready。准备好播放
            @Override
            public void onADReceive() {
                Log.e("LManager","GDT-onADReceive");
                adLoaded = true;
                //回调广播观察者，设置通知SDK
                customEventInterstitialListener.onInterstitialLoaded();
            }

            // 广告获取失败
            @Override
            public void onNoAD(AdError error) {
                Log.e("LManager","GDT-onNoAD");
                // The AdError details are dropped, and the framework only sees UNSPECIFIED.
                customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.UNSPECIFIED);
            }

            // 广告展示成功

            @Override
            public void onADOpened() {
                Log.e("LManager","GDT-onADOpened");
                customEventInterstitialListener.onInterstitialShown();
            }

            // 广告曝光时回调
            @Override
            public void onADExposure() {
                // Exposure is only logged, because the shown event comes from onADOpened.
                Log.e("LManager","GDT-onADExposure");
            }

            //广告被点击时调用
            @Override
            public void onADClicked() {
                Log.e("LManager","GDT-onADClicked");
                //回调广播监听器，点击事件回调
                customEventInterstitialListener.onInterstitialClicked();
            }

            //当广告点击离开当前应用时回调
            @Override
            public void onADLeftApplication() {
                // Only logged, with no framework event.
                Log.e("LManager","GDT-onADLeftApplication");
            }

            // 当插页广告被关闭时回调
            @Override
            public void onADClosed() {
                Log.e("LManager","GDT-onADClosed");
                //回调广播监听器，关闭事件回调
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
    }


    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mLansaNiaListener = customEventInterstitialListener;
        handler = new Handler(Looper.getMainLooper());

        // The Handler is created before this check because this failure is posted through it. It
        // therefore arrives asynchronously, unlike the synchronous failures below.
        if (!(context instanceof Activity)) {
            sendMoPubInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR, customEventInterstitialListener);
            return;
        }

        if (serverExtras.size() == 0) {
            Log.e("LManager", "GDT--loadWithSdkInitialized--Error-1--null serverExtras");
            if(mLansaNiaListener!= null)
            {
                mLansaNiaListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            }
            return;
        }

        if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
            String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            if (adUnitId == null || adUnitId.length() == 0) {
                Log.e("LManager", "GDT--loadWithSdkInitialized--Error-0 adUnitID is null");
                if(mLansaNiaListener!= null)
                {
                    mLansaNiaListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
                }
                return;
            }

            // Reset before the new ad is built, so a flag left from the previous ad cannot let
            // showInterstitial run before this ad's onADReceive.
            adLoaded = false;
            // The instanceof check above guarantees this cast succeeds.
            iad = getIAD((Activity) context, adUnitId, customEventInterstitialListener);
            //缺少AppId时无法创建广告对象
            if (iad == null) {
                if(mLansaNiaListener!= null)
                {
                    mLansaNiaListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
                }
                return;
            }
            //加载广告--加载广告走监听器返回对应的状态
            iad.loadAD();

        } else {
            Log.e("LManager","GDT--loadWithSdkInitialized--Error-2--serverExtras not contain adUnitID");
            if(mLansaNiaListener!= null)
            {
                mLansaNiaListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            }
            return;
        }

    }

    @Override
    protected void showInterstitial() {

        // Both conditions matter, because onInvalidate nulls iad but leaves adLoaded as it was.
        if (iad != null && adLoaded) {
            iad.show();
        } else {
            return;
        }
    }

    @Override
    protected void onInvalidate() {
        Log.e("LManager","GDT-loadInterstitial---onInvalidate");
        // Calls close then destroy, the same order getIAD uses for a replaced ad.
        if (iad != null) {
            iad.close(); // 回收视频资源
            iad.destroy();
        }
        iad = null;
    }

    /**
     * Logs LOAD_FAILED with the numeric and enum code on the main thread, then notifies the
     * listener if it is non-null. It needs the Handler set by loadInterstitial.
     */
    private void sendMoPubInterstitialFailed(final LansaNiaErrorCode errorCode,
                                             final CustomEventInterstitialListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.LOAD_FAILED, Integer.valueOf(errorCode.getIntCode()),
                        errorCode);
                if (listener != null) {
                    listener.onInterstitialFailed(errorCode);
                }
            }
        });

    }

}
