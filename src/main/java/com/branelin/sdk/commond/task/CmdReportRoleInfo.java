/*
 * Reports the player's role to a distributor's channel SDK once SDK initialization has finished.
 * onSdkinitFinish checks for a Context, then reads the configured distributor. For "OPPO" it sends
 * the role to GameCenterSDK and ends the task from that SDK's callback. For "VIVO" it calls
 * VivoUnionSDK and ends the task at once. Any other distributor also ends the task straight away
 * with a message naming it.
 */
package com.branelin.sdk.commond.task;

import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.RoleLoadFinishMessage;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class CmdReportRoleInfo extends SdkinitDependentSingleTask<BranelinSDKRoleInfo, RoleLoadFinishMessage> {


    @Override
    protected void onSdkinitFinish(final BranelinSDKRoleInfo startParam,
                                   final BaseTask<BranelinSDKRoleInfo, RoleLoadFinishMessage>.CallbackHelper callback) {
        LogUtil.e("testLog CmdReportRoleInfo start");

        // A Context is needed to read the distributor setting, so without one the task fails with
        // a parameter error instead.
        if(startParam.getContext() == null){
            callback.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError)
                    .setClientMessage("contextError")
                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return ;
        }

        // The comparisons below are exact and case-sensitive, so a value such as "oppo" takes the
        // generic branch.
        String distributor = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, startParam.getContext());

        if(distributor.equals("OPPO")){
            int levelId = 0;
            try {
                // The OPPO call needs an int level. A level such as "12a" fails to parse, is
                // logged, and is reported as 0.
                levelId = Integer.parseInt(startParam.getRoleLevel());
            } catch(NumberFormatException e){
                LogUtil.e("角色等级 类型转换出错");
            }

            // Finishing is left to the ApiCallback, so the task ends only when GameCenterSDK
            // answers, with either finish or fail.
            GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam(
                    startParam.getRoleId(),              // 角色ID
                    startParam.getRoleName(),                    // 角色名称
                    levelId,                            // 角色等级
                    startParam.getRealmId(),                    // 服务器ID
                    startParam.getRealmName(),                // 服务器名称
                    startParam.getChapter(),                    // 章节
                    startParam.getExt()                       // 扩展字段
            ), new ApiCallback() {
                public void onSuccess(String result) {
                    callback.finish(new RoleLoadFinishMessage(result));
                }

                // The channel's result text and code are passed on as the domain message and
                // domain code.
                public void onFailure(String result, int resultCode) {

                    callback.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeReportRoleInfoError)
                            .setClientMessage("onRoleLoadedError")
                            .setDomainMessage(result)
                            .setDomainCode(resultCode)
                            .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.SERVER).build());

                }
            });
        }else if(distributor.equals("VIVO")){
            // VIVO takes the level as the original string, so no parsing or 0 fallback applies.
            VivoRoleInfo info = new VivoRoleInfo(startParam.getRoleId(),startParam.getRoleLevel(),startParam.getRoleName(),startParam.getRealmId(),startParam.getRealmName());
            VivoUnionSDK.reportRoleInfo(info);

            // The task finishes right after the report call returns, without waiting for any
            // result from VivoUnionSDK.
            callback.finish(new RoleLoadFinishMessage("vivo role info load finish"));

        }else{
            // no channel SDK takes the role: the task still ends, so later reports are not queued behind it
            callback.finish(new RoleLoadFinishMessage("no role report for distributor " + distributor));
        }



    }

    @Override
    public String getTaskName() {
        return "CmdReportRoleInfo";
    }

    @Override
    protected boolean onSdkinitError(BranelinSDKRoleInfo startParam, BranelinSDKError error) {
        return false;
    }


}
