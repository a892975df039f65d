/*
 * Runs the exit flow for the configured distributor. onStart first requires an Activity context.
 * For each of the two recognised distributor values, it passes the activity to that channel SDK's
 * exit call and finishes or fails from the callback. With any other or missing value, it finishes
 * at once.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.ExitGameFinishMessage;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class CmdExitGame extends BaseTask<BaseTaskStartInfo, ExitGameFinishMessage> {
    @Override
    public String getTaskName() {
        return "CmdExitGame";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper helper) {
        // The channel exit calls take an Activity, so any other context fails with a param error
        // before the distributor is read.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError).setClientMessage("contextError").build());
            return;
        }

        String distributor = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, startInfo.getContext());
        // Comparing from the literal keeps a null distributor from throwing; null falls through to
        // the default branch.
        if ("OPPO".equals(distributor)) {
            Log.e("LManager", "OPPO exit game");
            // This callback only offers exitGame, so this branch can only finish, and only when
            // that callback fires.
            GameCenterSDK.getInstance().onExit((Activity) startInfo.getContext(), new GameExitCallback() {
                @Override
                public void exitGame() {
                    helper.finish(new ExitGameFinishMessage("Oppo game exit finish"));
                }
            });
        } else if ("VIVO".equals(distributor)) {
            VivoUnionSDK.exit((Activity) startInfo.getContext(), new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    // A cancel is reported as a failure with its own error code, so callers can
                    // tell it apart from a confirmed exit.
                    helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeVivoGameExitCancel).setClientMessage("User cancels vivo game exit").build());
                }

                @Override
                public void onExitConfirm() {
                    helper.finish(new ExitGameFinishMessage("Vivo game exit finish"));
                }
            });
        } else {
            // no channel exit dialog: the game exits at once
            helper.finish(new ExitGameFinishMessage("game exit finish"));
        }
    }
}
