/*
 * Loads and shows a Baidu interstitial. loadInterstitial checks for an Activity and a non-empty
 * "codeid" ad unit id, then builds an InterstitialAd whose listener forwards ready, shown,
 * clicked, dismissed and failed events to the listener passed with that load, and starts the load.
 * showInterstitial shows the ad only once the SDK reports it ready, on the Activity captured
 * during the load. The framework listener and the main-thread Handler are static, so every
 * instance shares the ones set by the most recent load.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.lansania.common.logging.LansaNiaLog;

import java.util.Map;

/**
 * Baidu的插屏，加载来自Baidu的插屏广告。
 */
public class BaiduInterstitial extends CustomEventInterstitial
{
    /**
     * 服务器配置中广告位ID的键
     **/
    private static final String AD_UNIT_ID_KEY = "codeid";

    private InterstitialAd interAd;
    /**
     * Being static, this is replaced for all instances by any load. The early failure paths read
     * it, while the SDK callbacks use the listener captured for their own load.
     */
    private static CustomEventInterstitialListener mLansaNiaListener;
    private Activity activity;
    /**
     * Used only by the failure helper to deliver errors on the main thread, and recreated on every
     * load.
     */
    private static Handler handler;


    /**
     * 请求插屏广告时调用，serverExtras中需包含广告位ID。
     */
    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        mLansaNiaListener = customEventInterstitialListener;
        //Handler用来处理线程切换的问题
        handler = new Handler(Looper.getMainLooper());

        // The Handler must exist before this check because this failure is posted through it. That
        // makes this failure reach the listener asynchronously, while the failures below are
        // reported synchronously.
        if (!(context instanceof Activity)) {
            sendMoPubInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR, customEventInterstitialListener);
            return;
        }
        // Kept for showInterstitial, since showAd needs an Activity.
        activity = (Activity) context;

        if (serverExtras.size() == 0) {
            Log.e("LManager", "Baidu--loadWithSdkInitialized--Error-1--null serverExtras");
            if(mLansaNiaListener!= null) {
                mLansaNiaListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
            String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);

            if (adUnitId == null || adUnitId.length() == 0) {
                Log.e("LManager", "Baidu--loadWithSdkInitialized--Error-0 adUnitID is null");
                if(mLansaNiaListener!= null) {
                    mLansaNiaListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
                }
                return;
            }

            // Every load that passes validation builds a new InterstitialAd, replacing any earlier
            // one held in interAd.
            interAd=new InterstitialAd(context,adUnitId);

            interAd.setListener(new InterstitialAdListener(){


                @Override
                public void onAdReady() {
                    Log.e("LManager","Baidu-onAdFailed:");
                    customEventInterstitialListener.onInterstitialLoaded();
                }


                @Override
                public void onAdPresent() {
                    Log.e("LManager","Baidu-onAdPresent:");
                    customEventInterstitialListener.onInterstitialShown();
                }


                @Override
                public void onAdClick(InterstitialAd ad) {
                    Log.e("LManager","Baidu-onAdClick:");
                    customEventInterstitialListener.onInterstitialClicked();
                }


                @Override
                public void onAdDismissed() {
                    Log.e("LManager","Baidu-onAdDismissed:");
                    customEventInterstitialListener.onInterstitialDismissed();
                }


                @Override
                public void onAdFailed(String reason) {
                    Log.e("LManager","Baidu-onAdFailed:" + reason);
                    // The SDK's reason string is only logged, and every failure reaches the
                    // framework as UNSPECIFIED.
                    customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.UNSPECIFIED);
                }


            });
            interAd.loadAd();

        } else {
            Log.e("LManager", "Baidu--loadWithSdkInitialized--Error-2--serverExtras not contain adUnitID");
            if(mLansaNiaListener!= null) {
                mLansaNiaListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            }
            return;
        }

    }


    /**
     * Called each time showInterstitial is called when an ad is ready to be shown.
     */
    @Override
    protected void showInterstitial() {
        //广告准备好后才展示
        if (interAd == null || !interAd.isAdReady()) {
            return;

        }else{
            // Uses the Activity from the last load. The isAdReady check above keeps this from
            // running before the SDK has an ad.
            interAd.showAd(activity);
        }
    }

    /**
     * Called when this custom event instance is being disposed.
     */
    @Override
    protected void onInvalidate() {
        Log.e("LManager","Baidu-loadInterstitial---onInvalidate");
        // After this, showInterstitial does nothing until another load creates an ad.
        interAd = null;
    }

    /**
     * Posts to the main looper through the Handler created in loadInterstitial, so a load must
     * have run first. The posted task logs LOAD_FAILED with the numeric code and the code itself,
     * then notifies the listener if it is non-null.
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
