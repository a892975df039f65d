/*
 * Loads and plays a Baidu rewarded video. loadWithSdkInitialized checks serverExtras for a
 * non-empty "codeid", stores it as instanceId, and builds a RewardVideoAd whose listener turns SDK
 * events into manager calls. A finished video download counts as load success, an ad or download
 * failure counts as load failure, and play completion counts as a completed reward. Availability
 * and showing both defer to the SDK's isReady, and no SDK setup, lifecycle listener or cleanup is
 * done here.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.lansania.common.LansaNiaReward;
import com.lansania.common.LifecycleListener;

import java.util.Map;

/**
 * Rewarded video adapter for Baidu; it reports every event to LansaNiaRewardedVideoManager, keyed
 * by this class and instanceId.
 */
public class BaiduRewardedVideo extends CustomEventRewardedVideo {
    private static final String AD_UNIT_ID_KEY = "codeid";

    private RewardVideoAd mRewardVideoAd;
    /**
     * Starts as "", so failures reported before the first valid ad unit id use an empty key. After
     * that it keeps the last valid id.
     */
    private String instanceId = "";

    @Override
    protected boolean hasVideoAvailable() {

        return mRewardVideoAd != null && mRewardVideoAd.isReady();
    }

    @Override
    protected void showVideo() {

        if (mRewardVideoAd != null && mRewardVideoAd.isReady()) {
            mRewardVideoAd.show();
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        //服务器未下发配置时加载失败
        if(serverExtras.size() == 0)
        {
            Log.e("LManager","Baidu--loadWithSdkInitialized--Error-1--null serverExtras");
            //广播观察者回调事件。激励视频
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(BaiduRewardedVideo.class,instanceId,LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
            String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);

            if (adUnitId == null || adUnitId.length() == 0)
            {
                Log.e("LManager","Baidu--loadWithSdkInitialized--Error-0 adUnitId is null");
                LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(BaiduRewardedVideo.class,instanceId,LansaNiaErrorCode.INTERNAL_ERROR);
                return;
            }

            //创建InstanceId属性
            instanceId = adUnitId;
            // The listener reads instanceId when each event fires, not when the ad is built. A
            // later load with another unit id therefore changes the key under which this ad's
            // events are reported.
            mRewardVideoAd = new RewardVideoAd(activity, instanceId, new RewardVideoAd.RewardVideoAdListener() {

                // 广告开始展示
                @Override
                public void onAdShow() {
                    Log.e("LManager", "Baidu-onAdShow");
                    LansaNiaRewardedVideoManager.onRewardedVideoStarted(BaiduRewardedVideo.class, instanceId);

                }

                @Override
                public void onAdClick() {
                    Log.e("LManager", "Baidu-onAdClick");
                    LansaNiaRewardedVideoManager.onRewardedVideoClicked(BaiduRewardedVideo.class, instanceId);
                }

                @Override
                public void onAdClose(float playScale) {
                    Log.e("LManager", "Baidu-onAdClose");
                    // playScale is ignored, so a close is reported the same way however much of
                    // the video played.
                    LansaNiaRewardedVideoManager.onRewardedVideoClosed(BaiduRewardedVideo.class, instanceId);
                }

                @Override
                public void onAdFailed(String reason) {
                    Log.e("LManager", "Baidu-onAdFailed:" + reason);
                    // The reason is only logged, and the event is reported as an UNSPECIFIED load
                    // failure.
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(BaiduRewardedVideo.class, instanceId, LansaNiaErrorCode.UNSPECIFIED);

                }

                // 视频下载完成
                @Override
                public void onVideoDownloadSuccess() {
                    Log.e("LManager", "Baidu-onVideoDownloadSuccess");
                    // Load success is signalled only when the video download finishes.
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadSuccess(BaiduRewardedVideo.class, instanceId);
                }

                // 视频下载失败
                @Override
                public void onVideoDownloadFailed() {
                    Log.e("LManager", "Baidu-onVideoDownloadFailed");
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(BaiduRewardedVideo.class, instanceId, LansaNiaErrorCode.UNSPECIFIED);
                }

                @Override
                public void playCompletion() {

                    Log.e("LManager", "Baidu-playCompletion");
                    // Every completion reports the same fixed reward, label "test" with amount 1.
                    LansaNiaRewardedVideoManager.onRewardedVideoCompleted(BaiduRewardedVideo.class, instanceId, LansaNiaReward.success("test", 1));

                }
            });

            // The outcome of the load arrives only through the listener callbacks above.
            mRewardVideoAd.load();
        }else {
            //未在服务器上获取
            Log.e("LManager","Baidu--loadWithSdkInitialized--Error-2--serverExtras not contain adUnitId");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(BaiduRewardedVideo.class,instanceId,LansaNiaErrorCode.INTERNAL_ERROR);
        }


    }

    @NonNull
    @Override
    protected String getAdNetworkId() {

        // Returns "" until a load with a valid ad unit id has run.
        return instanceId;
    }

    /**
     * Nothing is released here, and mRewardVideoAd stays referenced.
     */
    @Override
    protected void onInvalidate() {

    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        // Performs no SDK setup and always returns true.
        return true;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {

        return null;
    }
}
