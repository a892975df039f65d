/*
 * Loads and shows a Mintegral interstitial video for the unit id found under "codeid" in the
 * server extras, forwarding Mintegral events to the CustomEventInterstitial listener.
 * loadInterstitial stores the listener, creates the main-thread handler, validates the context and
 * extras, then builds an MTGInterstitialVideoHandler and starts its load. showInterstitial shows
 * the video only when the handler reports it is ready, and otherwise reports NO_FILL through
 * sendMoPubInterstitialFailed. That helper posts to the static handler, so it depends on
 * loadInterstitial having run first.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lansania.common.logging.LansaNiaLog;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import java.util.Map;

public class MintegralInterstitial extends CustomEventInterstitial {

    private MTGInterstitialVideoHandler mtgInterstitialVideoHandler;
    /**
     * Static, so all instances share it, and each load replaces it with a fresh main-looper
     * handler.
     */
    private static Handler handler = null;
    /**
     * Kept so that showInterstitial, which takes no arguments, can report failures to the listener
     * given at load time.
     */
    private CustomEventInterstitialListener instanceCustomEventInterstitialListener;

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        instanceCustomEventInterstitialListener = customEventInterstitialListener;

        // Created before any check, because the Activity check just below already posts through
        // it.
        handler = new Handler(Looper.getMainLooper());
        // This failure is delivered later through the posted runnable; the extras errors below
        // call the listener directly and synchronously.
        if (!(context instanceof Activity)) {
            sendMoPubInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR, customEventInterstitialListener);
            return;
        }

        if (serverExtras==null || serverExtras.size()==0){
            Log.e("LManager","Mintegral--loadInterstitial--Error-1--null serverExtras");
            customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
        if (!serverExtras.containsKey("codeid")){
            Log.e("LManager","Mintegral--loadInterstitial--Error-2--serverExtras not contain codeid");
            customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        String unitId = serverExtras.get("codeid");

        if (unitId==null || unitId.length()==0){
            Log.e("LManager","Mintegral--loadInterstitial--Error-0 codeid is null");
            customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
        mtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(context, unitId);
        mtgInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            /**
             * 视频初始化完成
             *
             * @param placementId 广告位id
             */
            @Override
            public void onLoadSuccess(String placementId) {
                // Only logged; the load is reported as done only by onVideoLoadSuccess.
                Log.e("LManager","mtg onLoadSuccess");
            }

            /**
             * 加载完成
             *
             * @param placementId 广告位id
             */
            @Override
            public void onVideoLoadSuccess(String placementId) {
                Log.e("LManager","mtg onVideoLoadSuccess:" + placementId);
                customEventInterstitialListener.onInterstitialLoaded();
            }

            /**
             * 加载失败
             *
             * @param message 错误信息
             */
            @Override
            public void onVideoLoadFail(String message) {
                Log.e("LManager","mtg onVideoLoadFail:" + message);
                // Mintegral's failure message is logged, and the listener always receives
                // UNSPECIFIED.
                customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.UNSPECIFIED);
            }

            /**
             * 广告展示
             */
            @Override
            public void onAdShow() {
                Log.e("LManager","mtg onAdShow");
                customEventInterstitialListener.onInterstitialShown();
            }

            /**
             * 广告关闭
             *
             * @param isCompleteView 是否看完整个视频
             */
            @Override
            public void onAdClose(boolean isCompleteView) {
                Log.e("LManager","mtg onAdClose:" + isCompleteView);
                // Dismissal is reported whether or not the video was watched to the end.
                customEventInterstitialListener.onInterstitialDismissed();
            }

            /**
             * 展示失败
             *
             * @param message 错误信息
             */
            @Override
            public void onShowFail(String message) {
                Log.e("LManager","mtg onShowFail:" + message);
                // A show failure goes to the same onInterstitialFailed callback that load failures
                // use.
                customEventInterstitialListener.onInterstitialFailed(LansaNiaErrorCode.UNSPECIFIED);
            }

            /**
             * 广告点击
             *
             * @param unitId 广告位
             */
            @Override
            public void onVideoAdClicked(String unitId) {
                Log.e("LManager","mtg onVideoAdClicked:" + unitId);
                customEventInterstitialListener.onInterstitialClicked();
            }

            /**
             * 视频播放完成
             *
             * @param placementId 广告位id
             */
            @Override
            public void onVideoComplete(String placementId) {
                Log.e("LManager","mtg onVideoComplete:" + placementId);
            }

            /**
             * endcard 页面展示
             *
             * @param placementId 广告位id
             */
            @Override
            public void onEndcardShow(String placementId) {
                Log.e("LManager","mtg onEndcardShow:" + placementId);
            }
        });
        mtgInterstitialVideoHandler.load();
    }

    @Override
    protected void showInterstitial() {
        try {
            // When the handler is missing or not ready nothing is shown and NO_FILL is reported.
            if (mtgInterstitialVideoHandler!=null && mtgInterstitialVideoHandler.isReady()){
                mtgInterstitialVideoHandler.show();
                return;
            }
            sendMoPubInterstitialFailed(LansaNiaErrorCode.NO_FILL,instanceCustomEventInterstitialListener);
        }catch (Exception e){
            // Reports NO_FILL also when show throws.
            sendMoPubInterstitialFailed(LansaNiaErrorCode.NO_FILL,instanceCustomEventInterstitialListener);
        }
    }

    @Override
    protected void onInvalidate() {
        Log.e("LManager","Mintegral-loadInterstitial---onInvalidate");
        // After this, showInterstitial sees a null handler and reports NO_FILL.
        mtgInterstitialVideoHandler = null;
    }

    private void sendMoPubInterstitialFailed(final LansaNiaErrorCode errorCode, final CustomEventInterstitialListener listener) {
        // Delivers the failure on the main looper, after the current call has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Logs a LOAD_FAILED event even when the failure came from showInterstitial.
                LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.LOAD_FAILED, errorCode.getIntCode(),errorCode);
                if (listener != null)
                    listener.onInterstitialFailed(errorCode);
            }
        });
    }
}
