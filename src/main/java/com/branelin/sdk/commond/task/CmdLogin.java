/*
 * Logs the player in after SDK init, choosing the account type from the last login type, the
 * distributor config and whether Google Play services are available. A disabled-login config or a
 * context that is not an Activity fails at once. The chosen type is tried first. If it fails, a
 * device login follows, and on success the account is reported and then, for Google with services
 * present, OPPO or VIVO, a bind to the chosen bind type runs with its outcome only logged.
 * Cancelling the first login also falls back to device login but never binds.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.util.Log;

import com.base.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;

public class CmdLogin extends SdkinitDependentSingleTask<LoginInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(LoginInfo startinfo, final CallbackHelper helper) {
        LogUtil.e("testLog CmdLogin start");
        if (startinfo.getContext()!=null&&startinfo.getContext() instanceof Activity) {
            // KEY_DISABLE_LOGIN defaults to false, so login is allowed unless the config turns
            // this flag on; a disabled login fails with client error 10028.
            if (SDKConfigManager.getConfigBoolean(SDKConfigManager.ConfigName.KEY_DISABLE_LOGIN, false, startinfo.getContext())) {
                LogUtil.d("testLog CmdLogin---disable login");
                helper.fail(BranelinSDKError.newBuilder(10028).setClientMessage("loginDisabled").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
                return;
            }
            boolean googleserviceFlag = false;
            // Only ConnectionResult.SUCCESS counts as available; any other status code is treated
            // as having no Google services.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(startinfo.getContext()) == ConnectionResult.SUCCESS) {
                googleserviceFlag = true;
            }
            Log.i("LManager","googleserviceFlag:"+googleserviceFlag);

            // 当前上次登录的账号类型
            final Activity activity=(Activity)startinfo.getContext();
            final BaseAdditionAccount.AccountType currentLoginType = CommonLoginManager.getInstance().getLastLoginType(activity);//current login type

            //本次登录账号类型，仅用于日志
            final BaseAdditionAccount.AccountType loginAccountType = startinfo.getAccountType();//startLoginType
            Log.i("LManager","startLoginType:"+loginAccountType);

            //根据渠道配置确定账号类型
            BaseAdditionAccount.AccountType bindAccountType = BaseAdditionAccount.AccountType.device;
            // A missing, empty or GOOGLE_PLAY distributor maps to googlePlayGame, OPPO and VIVO
            // map to their own types, and any other value keeps device.
            String distributorConfig = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, startinfo.getContext());
            if (distributorConfig == null || distributorConfig.length() == 0 || distributorConfig.equals("GOOGLE_PLAY")) {
                bindAccountType = BaseAdditionAccount.AccountType.googlePlayGame;
            }
            else if (distributorConfig.equals("OPPO")) {
                bindAccountType = BaseAdditionAccount.AccountType.oppoNet;
            }
            else if (distributorConfig.equals("VIVO")) {
                bindAccountType = BaseAdditionAccount.AccountType.vivoNet;
            }

            //渠道确定的账号类型，无 Google 服务时 google 渠道按设备号类型处理
            BaseAdditionAccount.AccountType availableBindType = bindAccountType;
            if (!googleserviceFlag && bindAccountType == BaseAdditionAccount.AccountType.googlePlayGame) {
                availableBindType = BaseAdditionAccount.AccountType.device;
            }

            //确定登录的账号类型，默认沿用上次登录的账号类型
            BaseAdditionAccount.AccountType accountType = currentLoginType;
            // bindAccountType is assigned here, not availableBindType. With no Google services and
            // a Google distributor, availableBindType is device; if isKnown accepts device,
            // accountType still becomes googlePlayGame, and only the check below turns it back
            // into device.
            if (BaseAdditionAccount.AccountType.isKnown(availableBindType)) {
                accountType = bindAccountType;
            }
            else if (!BaseAdditionAccount.AccountType.isKnown(currentLoginType)) {
                if (BaseAdditionAccount.AccountType.isKnown(bindAccountType)) {
                    accountType = availableBindType;
                }
                else {
                    accountType = BaseAdditionAccount.AccountType.device;
                }
            }

            //无 Google 服务时不使用 google 登录
            if (!googleserviceFlag && accountType == BaseAdditionAccount.AccountType.googlePlayGame) {
                accountType = BaseAdditionAccount.AccountType.device;
            }
            Log.i("LManager","additionLoginType:"+accountType);

            // 最终接口模拟绑定帐号类型
            BaseAdditionAccount.AccountType finalBindLoginType=null;
            // Picks the type to bind after a device fallback. A device login takes the distributor
            // type if isKnown accepts it, an unknown login takes the available type, and any other
            // login binds its own type. Example: GOOGLE_PLAY with no services gives accountType
            // device and finalBindLoginType googlePlayGame, yet the check in the fallback skips
            // that bind.
            if (BaseAdditionAccount.AccountType.device==accountType&&BaseAdditionAccount.AccountType.isKnown(bindAccountType)){
                finalBindLoginType=bindAccountType;
            }else if ((BaseAdditionAccount.AccountType.device==accountType&& BaseAdditionAccount.AccountType.isKnown(availableBindType))
                    || accountType== BaseAdditionAccount.AccountType.unknown){
                finalBindLoginType = availableBindType;
            }else{
                finalBindLoginType=accountType;
            }
            Log.i("LManager","finalBindLoginType:"+finalBindLoginType);
            Log.i("LManager","additionLoginType:"+accountType);

            // Final copies so the anonymous listeners below can capture them.
            final BaseAdditionAccount.AccountType finalBindLoginType_f=finalBindLoginType;
            final boolean finalgoogleserviceFlag=googleserviceFlag;
            // The false argument sits where the single-type login tasks pass the create-account
            // flag from their start info.
            CommonLoginManager.getInstance().loginAdditionAccount(activity, accountType,false,new CommonLoginManager.LoginListener() {
                @Override
                public void onLoginSucceed(CommonAccount account) {
                    Log.i("LManager","l--1--s");
                    helper.finish(account);
                }

                @Override
                public void onLoginFail(BranelinSDKError error) {
                    Log.i("LManager","l--1--f:"+error.toString());
                    // Any failure of the first login falls back to a device login; the first error
                    // is only logged and never reaches the caller.
                    CommonLoginManager.getInstance().loginWithDevice(activity, new CommonLoginManager.LoginListener() {
                        @Override
                        public void onLoginSucceed(CommonAccount account) {
                            Log.i("LManager","ld--2--s");
                            // The caller is finished with the device account before the bind
                            // starts, so bind success, failure or cancel never changes the task
                            // result.
                            helper.finish(account);
                            // Binds only for Google with services present, OPPO or VIVO; device,
                            // unknown, or Google without services skip the bind.
                            if ((finalgoogleserviceFlag && finalBindLoginType_f == BaseAdditionAccount.AccountType.googlePlayGame) ||
                                    finalBindLoginType_f== BaseAdditionAccount.AccountType.oppoNet||
                                    finalBindLoginType_f== BaseAdditionAccount.AccountType.vivoNet) {
                                CommonLoginManager.getInstance().bindAdditionAccount(activity, finalBindLoginType_f, new CommonLoginManager.BindAccountListener() {
                                    @Override
                                    public void onBindSucceed() {
                                        Log.e("LManager", "l--3--s-bindAdditionAccount success");
                                    }

                                    @Override
                                    public void onBindFail(BranelinSDKError error) {
                                        Log.e("LManager", "l--3--f-bindAdditionAccount fail:"+error.toString());
                                    }

                                    @Override
                                    public void onBindCancel() {
                                        Log.e("LManager", "l--3--c-bindAdditionAccount cancel");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoginFail(BranelinSDKError error) {
                            Log.i("LManager", "ld--2--f");
                            helper.fail(error);
                        }

                        @Override
                        public void onLoginCancel() {
                            Log.i("LManager", "ld--2--c");
                            helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserCanceled)
                                    .setClientMessage("cancel")
                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                                    .build());
                        }
                    });
                }

                @Override
                public void onLoginCancel() {
                    Log.i("LManager", "l--1--c");
                    // Cancelling the first login still falls back to a device login, but unlike
                    // the failure path no bind follows.
                    CommonLoginManager.getInstance().loginWithDevice(activity, new CommonLoginManager.LoginListener() {
                        @Override
                        public void onLoginSucceed(CommonAccount account) {
                            helper.finish(account);
                        }

                        @Override
                        public void onLoginFail(BranelinSDKError error) {
                            helper.fail(error);
                        }

                        @Override
                        public void onLoginCancel() {
                            helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeUserCanceled)
                                    .setClientMessage("cancel")
                                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                                    .build());
                        }
                    });
                }
            });
        }else {
            helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeParamError)
                    .setClientMessage("contextError")
                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                    .build());

        }
    }

    @Override
    public String getTaskName() {
        return "CmdLogin";
    }

    @Override
    protected boolean onSdkinitError(LoginInfo startInfo, BranelinSDKError error) {
        // Returns false for every init error without inspecting it.
        return false;
    }
}
