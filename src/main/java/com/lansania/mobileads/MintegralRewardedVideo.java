/*
 * Loads and shows a Mintegral rewarded video and reports its events to
 * LansaNiaRewardedVideoManager. checkAndInitializeSdk returns true only once
 * MintegralAdapterConfiguration has finished initializing. Otherwise it starts the asynchronous
 * init and returns false. loadWithSdkInitialized validates the "codeid" extra, stores it in
 * instanceId, and builds an MTGRewardVideoHandler whose listener reports loads, shows, clicks,
 * rewards and closes under that id. showVideo and hasVideoAvailable work on the handler created by
 * the last successful load.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansania.common.LansaNiaReward;
import com.lansania.common.LifecycleListener;
import com.lansania.common.logging.LansaNiaLog;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.Map;

/**
 * Rewarded-video adapter for Mintegral; reports each event to LansaNiaRewardedVideoManager under
 * the unit id stored in instanceId.
 */
public class MintegralRewardedVideo extends CustomEventRewardedVideo{

    /**
     * Stays "" until a load passes its checks, so failures reported before that carry an empty id.
     */
    private String instanceId = "";
    private MTGRewardVideoHandler mtgRewardVideoHandler;

    @Override
    protected boolean hasVideoAvailable() {
        // False before any load has created a handler.
        return mtgRewardVideoHandler!=null && mtgRewardVideoHandler.isReady();
    }

    @Override
    protected void showVideo() {
        try {
            // If no handler exists yet, the NullPointerException is caught below and reported as a
            // playback error.
            mtgRewardVideoHandler.show("1");
        }catch (Exception e){
            LansaNiaRewardedVideoManager.onRewardedVideoPlaybackError(MintegralRewardedVideo.class, instanceId, LansaNiaErrorCode.VIDEO_PLAYBACK_ERROR);
            Log.e("LManager","mtg--showVideo--Error");
            e.printStackTrace();
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        try{
            // The flag is set only once the posted init task has run, so the first call usually
            // starts the init and returns false.
            if (MintegralAdapterConfiguration.initSuccess()){
                return true;
            }

            // Passing a null listener means no completion callback comes back here; later calls
            // see the flag instead.
            MintegralAdapterConfiguration.initMintegralSdk(activity.getApplicationContext(),null);
        }catch (Exception e){
            LansaNiaLog.log(LansaNiaLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, e);
            // Reports an empty id because no unit id has been read at this point.
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MintegralRewardedVideo.class, "",LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return false;
        }
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        // Each of the three checks reports INTERNAL_ERROR under the current instanceId and
        // returns: empty extras, no "codeid" key, or a null or empty value.
        if (serverExtras.size()==0){
            Log.e("LManager","Mintegral--loadWithSdkInitialized--Error-1--null serverExtras");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MintegralRewardedVideo.class, instanceId,LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
        if (!serverExtras.containsKey("codeid")){
            Log.e("LManager","Mintegral--loadWithSdkInitialized--Error-2--serverExtras not contain codeid");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MintegralRewardedVideo.class, instanceId, LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        String unitId = serverExtras.get("codeid");

        if (unitId==null || unitId.length()==0){
            Log.e("LManager","Mintegral--loadWithSdkInitialized--Error-0 codeid is null");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MintegralRewardedVideo.class, instanceId, LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        // Set before the handler and its listener exist, so every callback below reports this unit
        // id.
        instanceId = unitId;
        // Uses the application context rather than the Activity passed in.
        mtgRewardVideoHandler = new MTGRewardVideoHandler(activity.getApplicationContext(), unitId);
        mtgRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            /**
             * 视频加载成功
             *
             * @param placementId 广告位ID
             */
            @Override
            public void onVideoLoadSuccess(String placementId) {
                Log.e("LManager","mtg reward onVideoLoadSuccess:" + placementId);
                // The load is reported here, not in onLoadSuccess, which only logs.
                LansaNiaRewardedVideoManager.onRewardedVideoLoadSuccess(MintegralRewardedVideo.class,instanceId);
            }

            /**
             * 视频广告初始化完成回调
             *
             * @param placementId 广告位ID
             */
            @Override
            public void onLoadSuccess(String placementId) {
                Log.e("LManager","mtg reward onLoadSuccess:" + placementId);
            }

            /**
             * 视频加载失败
             *
             * @param errorMsg 错误信息
             */
            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.e("LManager","mtg reward onVideoLoadFail:" + errorMsg);
                LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MintegralRewardedVideo.class, instanceId,LansaNiaErrorCode.UNSPECIFIED);
            }

            /**
             * 广告展示
             */
            @Override
            public void onAdShow() {
                Log.e("LManager","mtg reward onAdShow");
                LansaNiaRewardedVideoManager.onRewardedVideoStarted(MintegralRewardedVideo.class,instanceId);
            }

            /**
             * 广告关闭
             *
             * @param rewardedVideoCompleted 视频是否可获得奖励
             * @param rewardName             奖励名称
             * @param amountToReward         奖励数量
             */
            @Override
            public void onAdClose(boolean rewardedVideoCompleted, String rewardName, float amountToReward) {
                Log.e("LManager","mtg reward onAdClose:" + rewardName);
                // A video watched to the end earns the reward Mintegral reports, before the close,
                // which is reported either way.
                if (rewardedVideoCompleted) {
                    // The float amount is cast to int, which drops the fraction, e.g. 2.9 becomes
                    // a reward of 2.
                    LansaNiaRewardedVideoManager.onRewardedVideoCompleted(MintegralRewardedVideo.class, instanceId, LansaNiaReward.success(rewardName, (int) amountToReward));
                }
                LansaNiaRewardedVideoManager.onRewardedVideoClosed(MintegralRewardedVideo.class,instanceId);
            }

            /**
             * 展示失败
             *
             * @param errorMsg 错误信息
             */
            @Override
            public void onShowFail(String errorMsg) {
                Log.e("LManager","mtg reward onShowFail:" + errorMsg);
                // Show failures are reported as playback errors with VIDEO_PLAYBACK_ERROR, the
                // same code showVideo uses when show throws.
                LansaNiaRewardedVideoManager.onRewardedVideoPlaybackError(MintegralRewardedVideo.class, instanceId, LansaNiaErrorCode.VIDEO_PLAYBACK_ERROR);
            }

            /**
             * 广告点击
             *
             * @param unitId 广告位
             */
            @Override
            public void onVideoAdClicked(String unitId) {
                Log.e("LManager","mtg reward onVideoAdClicked:" + unitId);
                LansaNiaRewardedVideoManager.onRewardedVideoClicked(MintegralRewardedVideo.class,instanceId);
            }

            /**
             * 视频播放完成
             *
             * @param placementId 广告位ID
             */
            @Override
            public void onVideoComplete(String placementId) {
                Log.e("LManager","mtg reward onVideoComplete:" + placementId);
            }

            /**
             * endcard 页面展示
             *
             * @param placementId 广告位ID
             */
            @Override
            public void onEndcardShow(String placementId) {
                Log.e("LManager","mtg reward onEndcardShow:" + placementId);
            }
        });


        mtgRewardVideoHandler.load();
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Returns "" until a load has accepted a "codeid".
        return instanceId;
    }

    @Override
    protected void onInvalidate() {

    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle listener is supplied, so this adapter receives no Activity lifecycle
        // callbacks through it.
        return null;
    }
}
