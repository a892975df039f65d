/*
 * Forwards rewarded-video events from LansaNiaRewardedVideoManager to one game listener kept in a
 * static field, and answers the game's load requests from AdMasterManager alone.
 * setLoadVideoListener installs the bridging listener and setGameVideoListener stores the game's
 * listener. The field is read when each event arrives, so the two may be called in either order.
 * Every forwarded event looks up AdMasterManager.getExtra for its unit id, and closing a video
 * deletes that mapping. ManagerLoadRewardedVideo is the only method here that starts a real
 * network load.
 */
package com.lansania.mobileads;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ads.AdMasterManager;
import com.ads.AdReporter;
import com.lansania.common.LansaNiaReward;
import com.lansania.common.MediationSettings;
import com.lansania.common.util.ReflectionTarget;

import java.util.HashSet;
import java.util.Set;

/**
 * Bridges rewarded-video events from LansaNiaRewardedVideoManager to the single game listener,
 * translating ad unit ids into the game's own entry names where AdMasterManager holds one.
 */
public class JDRewardManager {

    /**
     * Read anew by each callback below, so replacing it redirects later events at once; while it
     * is null, events are only logged as errors and dropped.
     */
    private static LansaNiaRewardedVideoListener gameRewardedVideoListener;


    /**
     * Accepts null, which clears the listener; the log line only records which case happened.
     */
    public static void setGameVideoListener(LansaNiaRewardedVideoListener listener) {
        if (listener==null){
            Log.e("LManager","setGameVideoListener null");
        }else {
            Log.i("LManager","setGameVideoListener not null");
        }
        gameRewardedVideoListener=listener;
    }

    /**
     * Must run before events can reach the game, since it registers the one bridge listener with
     * LansaNiaRewardedVideoManager; each call replaces the listener installed before it.
     */
    public static void setLoadVideoListener() {
        Log.i("LManager","setLoadVideoListener ");
        LansaNiaRewardedVideoManager.setVideoListener(new LansaNiaRewardedVideoListener() {
            // Load results from the manager are not passed on; in this class the game hears of
            // loads only through loadRewardedVideo.
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String mediationAdUnitId) {
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String mediationAdUnitId, @NonNull LansaNiaErrorCode errorCode) {
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                try {
                    Log.i("LManager", "lansania onRewardedVideoStarted");
                    if (gameRewardedVideoListener!=null){
                        String gameEntry = AdMasterManager.getExtra(adUnitId);
                        // A null or empty entry falls back to the raw id, e.g. getExtra("u1")
                        // returning "" makes the game receive "u1".
                        if (gameEntry!=null && gameEntry.length()>0){
                            gameRewardedVideoListener.onRewardedVideoStarted(gameEntry);
                            return;
                        }
                        AdReporter.logInfo("onRewardedVideoStarted---gameEntry is null"+gameEntry);
                        gameRewardedVideoListener.onRewardedVideoStarted(adUnitId);
                        AdReporter.logInfo("onRewardedVideoStarted---finish");
                        return;
                    }
                    AdReporter.logError("JDRewardManager---onRewardedVideoStarted---gameRewardedVideoListener is null");

                }catch (Exception e){
                    AdReporter.logError("JDRewardManager---onRewardedVideoStarted---Error");
                }


            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull LansaNiaErrorCode errorCode) {
                try {
                    AdReporter.logInfo("listener---onRewardedVideoPlaybackError");
                    if (gameRewardedVideoListener!=null){
                        String gameEntry = AdMasterManager.getExtra(adUnitId);
                        if (gameEntry!=null && gameEntry.length()>0){
                            gameRewardedVideoListener.onRewardedVideoPlaybackError(gameEntry, errorCode);
                            return;
                        }

                        AdReporter.logInfo("onRewardedVideoPlaybackError---gameEntry is null"+gameEntry);
                        gameRewardedVideoListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
                        AdReporter.logInfo("onRewardedVideoPlaybackError---finish");
                        return;
                    }
                    AdReporter.logError("JDRewardManager---onRewardedVideoPlaybackError---gameRewardedVideoListener is null");

                }catch (Exception e){
                    AdReporter.logError("JDRewardManager---onRewardedVideoPlaybackError---Error");
                }

            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                try {
                    AdReporter.logInfo("listener---onRewardedVideoClicked");
                    if (gameRewardedVideoListener!=null){
                        String gameEntry = AdMasterManager.getExtra(adUnitId);

                        if (gameEntry!=null && gameEntry.length()>0){
                            gameRewardedVideoListener.onRewardedVideoClicked(gameEntry);
                            return;
                        }

                        AdReporter.logInfo("onRewardedVideoClicked---gameEntry is null"+gameEntry);

                        gameRewardedVideoListener.onRewardedVideoClicked(adUnitId);
                        AdReporter.logInfo("onRewardedVideoClicked---finish");
                        return;
                    }
                    AdReporter.logError("JDRewardManager---onRewardedVideoClicked---gameRewardedVideoListener is null");

                }catch (Exception e){
                    AdReporter.logError("JDRewardManager---onRewardedVideoClicked---Error");
                }

            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                try {
                    AdReporter.logInfo("listener---onRewardedVideoClosed");
                    if (gameRewardedVideoListener!=null){

                        String gameEntry = AdMasterManager.getExtra(adUnitId);

                        // Same fallback as the other events: a non-empty game entry is sent,
                        // otherwise the raw unit id.
                        if (gameEntry!=null && gameEntry.length()>0){
                            AdReporter.logInfo("before callbace onRewardedVideoClosed---gameEntry:"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClosed(gameEntry);
                            AdReporter.logInfo("after callback onRewardedVideoClosed---gameEntry:"+gameEntry);
                        }else {
                            AdReporter.logInfo("onRewardedVideoClosed---gameEntry is null"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClosed(adUnitId);
                            AdReporter.logInfo("onRewardedVideoClosed---finish");
                        }
                    }else {
                        AdReporter.logError("JDRewardManager---onRewardedVideoClosed---gameRewardedVideoListener is null");
                    }
                    // Runs after the lookup above, so this close event itself is still translated;
                    // later events for the same unit go out with the raw id until a mapping is
                    // stored again.
                    AdMasterManager.removeExtra(adUnitId);
                }catch (Exception e){
                    AdReporter.logError("JDRewardManager---onRewardedVideoClosed---Error");
                    // Repeated in the catch so that a throwing game callback still leaves no stale
                    // mapping behind.
                    AdMasterManager.removeExtra(adUnitId);
                }

            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull LansaNiaReward reward) {
                try {
                    AdReporter.logError("JDRewardManager---onRewardedVideoCompleted");
                    if (gameRewardedVideoListener!=null){
                        // A set merges duplicates: two unit ids that map to the same entry "e"
                        // give the game a single element "e".
                        Set<String> gameUnitSet = new HashSet<>();
                        for (String adUnitId : adUnitIds) {
                            String gameEntry = AdMasterManager.getExtra(adUnitId);
                            if(gameEntry!=null && gameEntry.length()>0){
                                gameUnitSet.add(gameEntry);
                            }else{
                                gameUnitSet.add(adUnitId);
                            }
                        }

                        // A null reward is replaced with LansaNiaReward.success("TEST", 1), so the
                        // game never receives a null reward.
                        if (reward==null){
                            AdReporter.logError("listener---onRewardedVideoCompleted---adUnitIds reward is null and new one");
                            reward = LansaNiaReward.success("TEST", 1);
                        }

                        // An empty set is only logged; the game is still called with it.
                        if (gameUnitSet.size()==0){
                            AdReporter.logError("listener---onRewardedVideoCompleted---gameEntry set is null");
                        }
                        AdReporter.logInfo("onRewardedVideoCompleted---gameUnitSet:"+gameUnitSet.toString());
                        gameRewardedVideoListener.onRewardedVideoCompleted(gameUnitSet, reward);
                        AdReporter.logInfo("onRewardedVideoCompleted---call back to game success");
                        return;

                    }else {
                        AdReporter.logError("JDRewardManager---onRewardedVideoCompleted---gameRewardedVideoListener is null");
                    }
                }catch (Exception e){
                    AdReporter.logError("JDRewardManager---onRewardedVideoCompleted---Error");
                }

            }
        });

    }

    /**
     * Does not request a video; it asks AdMasterManager for a suitable "reward" unit and reports
     * success or NO_FILL to the game at once, always using the entry passed in.
     */
    public static void loadRewardedVideo(@Nullable String gameEntry ,
                                         @Nullable LansaNiaRewardedVideoManager.RequestParameters requestParameters ,
                                         @Nullable MediationSettings... mediationSettings) {

        // The game entry and the "reward" format are passed to AdMasterManager; any non-empty unit
        // id counts as success, and a null or empty one counts as NO_FILL.
        String adUnitId = AdMasterManager.getSuitableAdUnit(gameEntry, "reward");
        if (gameRewardedVideoListener!=null){
            if (adUnitId!=null && adUnitId.length()>0){
                // Reports the caller's gameEntry, not the unit id chosen above.
                gameRewardedVideoListener.onRewardedVideoLoadSuccess(gameEntry);
                return;
            }

            gameRewardedVideoListener.onRewardedVideoLoadFailure(gameEntry, LansaNiaErrorCode.NO_FILL);
            return;
        }
        // With no game listener neither outcome is delivered anywhere.
        AdReporter.logError("loadRewardedVideo---gameRewardedVideoListener is null");
    }


    /**
     * Entry point reached by reflection; it starts a real load through
     * LansaNiaRewardedVideoManager with no request parameters.
     */
    @ReflectionTarget
    public static void ManagerLoadRewardedVideo(String adUnitId){
        // Passes null request parameters and a single empty anonymous MediationSettings as the
        // varargs element.
        LansaNiaRewardedVideoManager.loadVideo(adUnitId, null, new MediationSettings() {
        });
    }

}
