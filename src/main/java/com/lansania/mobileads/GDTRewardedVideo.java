/*
 * Loads and plays a GDT rewarded video. loadWithSdkInitialized checks for a non-empty "codeid",
 * stores it as instanceId, resets adLoaded, and builds a RewardVideoAD with the app id from
 * GDTAdapterConfiguration before starting the load. The ad's listener sets adLoaded on onADLoad
 * and forwards show, click, completion, close and error events to LansaNiaRewardedVideoManager,
 * while the reward, exposure and caching callbacks do nothing. hasVideoAvailable reads that flag,
 * and showVideo expects it to be true.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lansania.common.LansaNiaReward;
import com.lansania.common.LifecycleListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Rewarded video adapter for GDT; it forwards SDK events to LansaNiaRewardedVideoManager, keyed by
 * this class and instanceId.
 */
public class GDTRewardedVideo extends CustomEventRewardedVideo {

    private static final String AD_UNIT_ID_KEY = "codeid";

    //创建GDT激励视频需要的广告对象，后期用于判断是否hasAV和执行showV
    private RewardVideoAD rewardVideoAD;
    //是否加载成功？不成功不能播放
    private boolean adLoaded;
    //缓存广告位ID，用于回调广播监听器
    private String instanceId = "";

    @Override
    protected boolean hasVideoAvailable() {
        // True only from onADLoad until the next load resets it. onInvalidate leaves it unchanged.
        return rewardVideoAD != null && adLoaded;
    }

    /**
     * Calls showAD without checks, so it relies on hasVideoAvailable having returned true. Before
     * the first valid load, rewardVideoAD is null.
     */
    @Override
    protected void showVideo() {
        //显示广告
        rewardVideoAD.showAD();
    }



    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        //服务器未下发配置时加载失败
        if(serverExtras.size() == 0)
        {
            // Failures reported before a valid id is read use the previous instanceId, or "" on
            // the first load.
            Log.e("LManager","TencentGDT--loadWithSdkInitialized--Error-1--null serverExtras");
            //广播观察者回调事件。激励视频
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(GDTRewardedVideo.class,instanceId,LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
            String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);

            if (adUnitId == null || adUnitId.length() == 0)
            {
                Log.e("LManager","TencentGDT--loadWithSdkInitialized--Error-0 adUnitId is null");
                LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(GDTRewardedVideo.class,instanceId,LansaNiaErrorCode.INTERNAL_ERROR);
                return;
            }

            //创建InstanceId属性
            instanceId = adUnitId;
            // Reset before the new ad exists, so hasVideoAvailable stays false until this ad's
            // onADLoad. The app id is null until GDTAdapterConfiguration.initializeNetwork has
            // stored one.
            adLoaded = false;

            //初始化rewardVideoAD对象
            rewardVideoAD = new RewardVideoAD(activity, GDTAdapterConfiguration.getAppId(), instanceId, new RewardVideoADListener() {

                //通过GDTRewardedVideo.class和instanceId回调广播监听器
                @Override
                //视频广告素材加载完毕时调用
                public void onADLoad() {
                    // Set before reporting success, so hasVideoAvailable is already true when the
                    // manager reacts to this event.
                    adLoaded = true;
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadSuccess(GDTRewardedVideo.class, instanceId);
                }

                @Override
                public void onADShow() {
                    // instanceId is read when the event fires, so a later load with another unit
                    // id changes the key used here.
                    LansaNiaRewardedVideoManager.onRewardedVideoStarted(GDTRewardedVideo.class, instanceId);

                }

                @Override
                public void onADClick() {
                    LansaNiaRewardedVideoManager.onRewardedVideoClicked(GDTRewardedVideo.class, instanceId);
                }

                @Override
                public void onVideoComplete() {
                    // The reward is granted on video completion with a fixed label "test" and
                    // amount 1.
                    LansaNiaRewardedVideoManager.onRewardedVideoCompleted(GDTRewardedVideo.class, instanceId, LansaNiaReward.success("test", 1));
                }

                @Override
                public void onADClose() {
                    LansaNiaRewardedVideoManager.onRewardedVideoClosed(GDTRewardedVideo.class, instanceId);
                }

                // Left empty because the reward is reported from onVideoComplete.
                @Override
                public void onReward() {
                }

                @Override
                public void onADExpose() {
                }

                @Override
                public void onError(AdError adError) {
                    //不明的失败
                    Log.e("LManager", "TencentGDT-onError:" + adError.getErrorMsg());
                    // Errors during playback are reported as load failures too; the manager takes
                    // them as playback errors while the video shows.
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(GDTRewardedVideo.class, instanceId, LansaNiaErrorCode.UNSPECIFIED);
                }

                @Override
                public void onVideoCached() {
                }
            });

            // The result arrives only through the listener callbacks above.
            rewardVideoAD.loadAD();

        }else {
            //未在服务器上获取
            Log.e("LManager","TencentGDT--loadWithSdkInitialized--Error-2--serverExtras not contain adUnitId");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(GDTRewardedVideo.class,instanceId,LansaNiaErrorCode.INTERNAL_ERROR);
        }
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Returns "" until a load with a valid ad unit id has run.
        return instanceId;
    }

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
