/*
 * Performs one-time app initialisation and records it in a static flag that the appinit-dependent
 * task bases check before running. onStart returns early if init is already done or if the start
 * info has no context. Otherwise it initialises the distributor's channel SDK, sets up the event,
 * analytics and header managers, reads the device uid and logs a launch event, then sets the flag
 * and finishes. getProcessName resolves the current process name, which chooses the event name.
 */
package com.branelin.sdk.commond.task;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.base.device.FingerInfo;
import com.base.log.config.AppContextHolder;
import com.base.log.store.EventManager;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AppinitFinishMessage;
import com.branelin.sdk.commond.Info.AppinitInfo;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.vivoNet.VivoNetAccount;
import com.branelin.sdk.task.SingleTask;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdAppinit extends SingleTask<AppinitInfo, AppinitFinishMessage> {


    @Override
    public String getTaskName() {
        return null;
    }

    /**
     * Set only at the end of a successful onStart and never reset in this class, so every later
     * call finishes at once with "alreadyInit".
     */
    static boolean hadInit=false;
    static boolean useOppoSdk=false;
    /**
     * Device uid read during init; it stays null if reading it throws.
     */
    public static String Puid;



    @Override
    protected void onStart(AppinitInfo startInfo, CallbackHelper helper) {
        Log.i("LManager", "CmdAppinit-onStart-1");
        // A repeat call finishes rather than fails, so callers may invoke init more than once.
        if (hadInit) {
            helper.finish(new AppinitFinishMessage("alreadyInit"));
            return;
        }
        Log.i("LManager", "CmdAppinit-onStart-2");

        Context context = startInfo.getContext();
        // Fails with the not-initialised code and leaves hadInit false, so a later call with a
        // context can run the whole init.
        if (null == context) {
            helper.fail(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeCoreHasNotAppInit).setClientMessage("Context empty").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build());
            return;
        }

        String distributor = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, startInfo.getContext());
        Log.e("LManager", "distributor:" + distributor);
        // Only the two recognised distributor values start a channel SDK; a missing or different
        // value goes straight to the shared setup.
        if (distributor != null) {
            if (distributor.equals("OPPO")) {
                String oppo_appappSecret = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_OPPO_APPAPPSECRET, startInfo.getContext());
                GameCenterSDK.init(oppo_appappSecret, context);
            } else if (distributor.equals("VIVO")) {
                String vivo_appid = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_VIVO_APPID, startInfo.getContext());
                VivoNetAccount.setAppId(vivo_appid);
                VivoUnionSDK.initSdk(startInfo.getContext() , vivo_appid, false);
            }
        }

        String gameId = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_GAMEID,
                context);

        // The events context, the analytics store and headers must be in place before logSDKInfo
        // below sends the launch event; the store keeps events until JMData.init gives the log settings.
        BranelinSDKEvents.setContextHolder(context);
        AppContextHolder.setContext(context);
        EventManager.getInstance().init(context);
        HeaderManager.getInstance().init(context, gameId);
        // The sdk_version header is always the string "1".
        HeaderManager.getInstance().putHeader("sdk_version", Integer.toString(1));

        // An exception while reading the uid is swallowed so init continues without it.
        try {
            Puid = FingerInfo.getFinger(context).getUid(context);
        } catch (Exception e) {
        }

        Map<String, Object> logParams = new HashMap<>();

        // Default event name for any process other than the main one.
        String eventName = "process_launch_client";
        //---上报进程信息---

        String processName = "unknow";
        // getProcessName already catches its own errors, so this catch mainly keeps a throwing
        // device-info or publisher lookup from stopping init. When that happens, any entries after
        // the failing lookup are missing from logParams.
        try {
            processName = getProcessName(startInfo.getContext(), "unknow");
            Log.i("LManager", "ProcessName:" + processName);
            logParams.put("process_name", processName);
            logParams.put("device_info", DeviceConfigManager.getInstance().collectDeviceInfo(context));
            logParams.put("pub_info", SDKConfigManager.getPublisherMap(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The main process is named after the package. With package com.example.game, the process
        // com.example.game logs game_launch_client, while com.example.game:remote keeps
        // process_launch_client; the "unknow" fallback also keeps the default.
        if (processName.equals(startInfo.getContext().getPackageName())) {
            eventName = "game_launch_client";
        }
        Log.i("LManager", "eventName:" + eventName);

        BranelinSDKEvents.logSDKInfo(eventName, logParams, new BranelinSDKModuleInfo("sdk", "appinit"));

        LogUtil.e("testLog CmdAppinit start:" + (startInfo == null ? "null" : startInfo.getInitParam()));

        // The flag is set only after the launch event is logged, so dependent tasks treat init as
        // done only once all setup has run.
        hadInit = true;

        helper.finish(new AppinitFinishMessage("testFinish"));
    }

    /**
     * Finds the running-process entry whose pid equals this process's pid and returns its name. It
     * returns def_name when the list is null, when no entry matches, or when any exception occurs.
     */
    public static String getProcessName(Context context, String def_name) {

        try {
            int pid = android.os.Process.myPid();

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();

            if (list == null) return def_name;

            for (ActivityManager.RunningAppProcessInfo process : list) {

                if (process.pid == pid) {

                    return process.processName;

                }

            }
            return def_name;
        } catch (Exception ex) {
            ex.printStackTrace();
            return def_name;
        }

    }

    /**
     * Read by AppinitDependentTask and AppinitDependentSingleTask to decide whether to run the
     * subclass or fail.
     */
    public static boolean isHadInit() {
        return hadInit;
    }
}
