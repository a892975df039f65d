/*
 * Runs permission requests through one tagged delegate fragment per activity and shows the dialog
 * that sends the user to system settings. requestPermissions finds or adds the fragment, then
 * hands it the request; because the add is committed asynchronously, a new fragment queues the
 * request until it attaches. showSettingDialog builds a non-cancellable alert whose buttons,
 * together with an application-wide lifecycle listener, decide when to call onFinish or onRefuse
 * on the caller's callback. The static handled flag is shared by all showSettingDialog calls and
 * reset by each one, and settingDialog keeps the last load-game dialog.
 */
package com.branelin.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.base.util.ResourceUtil;
import com.base.util.ThreadUtil;
import com.branelin.sdk.permission.bridging.mutual.BasePermissionMutual;
import com.branelin.sdk.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.permission.inteface.IPermRequestCallBackExt;
import com.branelin.sdk.permission.inteface.PermissionCallBack;
import com.branelin.sdk.permission.jump.IntentUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class PermissionManager {
    /**
     * Type codes are single bits; PermissionHelper maps them to dialog text, and type 2 gets the
     * dialog that cannot be dismissed.
     */
    public static final int TYPE_VISITOR_LOGIN = 1;
    public static final int TYPE_LOAD_GAME = 2;
    public static final int TYPE_SEND_PIC = 4;
    public static final int TYPE_SELECT_ACCOUNT = 8;
    public static final int TYPE_SAVE_SHOOT = 16;
    public static final int TYPE_FORCE_UPDATE = 32;
    private static final String DELEGATE_FRAGMENT_TAG = "delegateFragment";
    public static AtomicInteger requestCounter = new AtomicInteger(0);
    public static Dialog settingDialog = null;
    public static Runnable pendingAction = null;
    /**
     * Set once the resume listener has seen the permission granted, so later resumes before
     * unregistration do nothing.
     */
    private static boolean handled = false;

    /**
     * Returns null for a null or finishing activity, and the request is then dropped with no
     * callback. An existing fragment is found by its tag, so repeated calls reuse one fragment per
     * activity.
     */
    private static PermissionDelegateFragment getDelegateFragment(Activity activity) {
        PermissionDelegateFragment fragment = null;
        if(activity != null && !activity.isFinishing()) {
            FragmentManager manager = activity.getFragmentManager();
            fragment = (PermissionDelegateFragment)manager.findFragmentByTag(DELEGATE_FRAGMENT_TAG);
            if(fragment == null) {
                fragment = new PermissionDelegateFragment();
                manager.beginTransaction().add(fragment, DELEGATE_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }

        return fragment;
    }

    public static void requestPermissions(Activity activity, PermissionCallBack callBack, String[] permissions) {
        PermissionDelegateFragment fragment = getDelegateFragment(activity);
        if(fragment != null) {
            fragment.request(activity, callBack, permissions);
        }

    }

    /**
     * Uses the fragment's host activity; a detached fragment gives null, and the request is
     * dropped.
     */
    public static void requestPermissions(Fragment fragment, PermissionCallBack callBack, String[] permissions) {
        requestPermissions(fragment.getActivity(), callBack, permissions);
    }

    public static void showSettingDialog(final Context context, BasePermissionMutual mutual, final IPermRequestCallBack callback) {
        handled = false;
        final String permissionName = mutual.getPermissionName();
        int type = mutual.getType();
        mutual.isForce();
        String message = PermissionHelper.getPermissionMessage(context, type) + "\r\n" + ResourceUtil.getResourceString(context, "branelin_permission_setting_content");
        String title = PermissionHelper.getPermissionTitle(context, permissionName);
        String setting = ResourceUtil.getResourceString(context, "branelin_permission_setting_deauthorize");
        String close = ResourceUtil.getResourceString(context, "branelin_permission_setting_cancel");
        // The key listener consumes every key, including back, and setCancelable(false) blocks
        // outside taps, so only the buttons close the dialog. The buttons get null listeners here
        // and their real listeners after show().
        AlertDialog.Builder builder = (new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)).setTitle(title).setMessage(message).setPositiveButton(setting, null).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        }).setCancelable(false);
        if(PermissionHelper.isDismissible(type)) {
            builder.setNegativeButton(close, null);
        }

        final AlertDialog dialog = builder.create();
        dialog.show();
        if(type == 2) {
            dialog.getWindow().getDecorView().bringToFront();
        }

        PermissionHelper.enableMultiLineDialog(context, dialog);
        if(type == 2) {
            // Only type 2 dialogs are stored, so settingDialog keeps the most recent load-game
            // dialog even after it is dismissed.
            settingDialog = dialog;
        }

        // Registered when the user is sent to settings; on each resume of any activity it rechecks
        // the permission. Once the permission is granted, it dismisses the dialog, calls onFinish
        // and sets handled, then posts its own unregistration to the main thread after 1000 ms.
        // Resumes within that second are ignored because of the handled flag.
        final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(final Activity activity) {
                if(PermissionManager.handled) {
                    return;
                }

                boolean hasPermission = PermissionHelper.checkPermission2(context, permissionName);
                if(hasPermission) {
                    dialog.dismiss();
                    callback.onFinish();
                    final Application.ActivityLifecycleCallbacks self = this;
                    ThreadUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(self);
                        }
                    }, 1000L);
                    PermissionManager.handled = true;
                }

            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        };
        // getButton works only after show(). Setting the listener on the button itself replaces
        // the default auto-dismiss, so the dialog stays open while the user is in settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            // If the permission was granted some other way, the dialog closes and onFinish runs
            // without opening settings.
            public void onClick(View v) {
                boolean hasPermission = PermissionHelper.checkPermission2(context, permissionName);
                if(hasPermission) {
                    if(dialog != null) {
                        dialog.dismiss();
                        callback.onFinish();
                    }
                } else {
                    // Removed first, so a second tap does not register the listener twice.
                    ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    // The dialog stays open; completion is left to the resume listener or a later
                    // tap.
                    IntentUtils.openPermissionSettings(context);
                }

            }
        });
        if(PermissionHelper.isDismissible(type)) {
            // The cancel button exists only for dismissible types. It closes the dialog, calls
            // onRefuse when the callback supports it or onFinish otherwise, and removes the resume
            // listener so that returning later does nothing.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if(callback instanceof IPermRequestCallBackExt) {
                        ((IPermRequestCallBackExt)callback).onRefuse();
                    } else {
                        callback.onFinish();
                    }

                    ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            });
        }

    }

    /**
     * Does nothing with the result it is given.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

}
