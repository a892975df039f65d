/*
 * Routes runtime permission requests through a headless delegate fragment attached to the
 * activity, and shows a dialog that sends the user to system settings when permissions have to be
 * granted there. goToSetting builds that dialog from the mutual's ask type and permissions. Its
 * positive button either finishes at once, when everything is already granted, or registers an
 * application-wide lifecycle listener and opens settings. When any activity later resumes with all
 * permissions held, the listener dismisses the dialog, calls back once and unregisters itself a
 * second later. Static fields carry state across calls: the OBB dialog and the flag that guards
 * the resume callback.
 */
package com.base.permission;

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

import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.permission.inteface.PermissionCallBack;
import com.base.permission.jump.IntentUtils;
import com.base.util.ResourceUtil;
import com.base.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class PermissionManager {

    /**
     * Lookup key for the delegate fragment, so repeated requests on one activity reuse the
     * fragment already added to its FragmentManager instead of adding another.
     */
    private static final String DELEGATE_FRAGMENT_TAG = "delegateFragment";
    public static AtomicInteger sStepAtomicInteger = new AtomicInteger(0);

    /**
     * Ask types are distinct powers of two (1, 2, 4, 8, 16, 32), but the shown code compares them
     * with == rather than masking bits.
     */
    public static final int ASK_PERMISSION_TYPE_VISITOR = 1;
    public static final int ASK_PERMISSION_TYPE_OBB = 2;
    public static final int ASK_PERMISSION_TYPE_IMG = 4;
    public static final int ASK_PERMISSION_TYPE_ACCOUNT = 8;
    public static final int ASK_PERMISSION_TYPE_SAVE_SHOOT = 16;
    /**
     * 强制更新
     */
    public static final int ASK_PERMISSION_TYPE_DOWNLOADFORCE = 32;

    /**
     * Holds the last dialog shown for ASK_PERMISSION_TYPE_OBB; it is assigned here and by the
     * forced branch of PermissionActionWithTwoWindow.
     */
    public static Dialog sObbDialog = null;
    public static Runnable sObbRunnable = null;
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }
    /**
     * Returns null for a null or finishing activity. commitAllowingStateLoss lets the fragment be
     * added even after the activity has saved its state.
     */
    private static PermissionDelegateFragment findDelegate(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionDelegateFragment fragment = (PermissionDelegateFragment) fm.findFragmentByTag(DELEGATE_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionDelegateFragment();
            fm.beginTransaction().add(fragment, DELEGATE_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * When no delegate can be obtained, the request is dropped and the callback is never invoked.
     */
    public static void requestPermission(Activity activity, PermissionCallBack callBack, String[] permissions) {
        PermissionDelegateFragment fragment = findDelegate(activity);
        if (fragment != null) {
            fragment.requestPermission(activity, callBack, permissions);
        }
    }

    /**
     * Uses the host activity, so a fragment that is not attached yields a null activity and the
     * request is dropped by findDelegate.
     */
    public static void requestPermission(Fragment fragment, PermissionCallBack callBack, String[] permissions) {
        requestPermission(fragment.getActivity(), callBack, permissions);
    }

    /**
     * Shared by every goToSetting call and reset at the start of each one; it stops the resume
     * listener from firing the callback more than once.
     */
    private static boolean isCallBackHasRunned = false;

    public static void goToSetting(final Context context, BasePermissionMutual mutual, final IPermRequestCallBack callBack) {
        isCallBackHasRunned = false;
        final String[] permissions = mutual.getPermissions();

        int type = mutual.getAskType();
        // Message is the type-specific text, a CRLF line break, then the generic settings hint.
        String content = PermissionHelper.getContent(context, type) + "\r\n" + ResourceUtil.getResourceString(context, "ads_permission_setting_content");
        String title = PermissionHelper.getTitle(context, permissions);
        String acceptText = ResourceUtil.getResourceString(context, "ads_permission_setting_deauthorize");
        String refuseText = ResourceUtil.getResourceString(context, "ads_permission_setting_cancel");
        // The key listener consumes every key, including Back, and the dialog is not cancelable.
        // Only the buttons or the resume listener can close it. Passing null as the positive
        // listener lets the button's click handler be replaced after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title).setMessage(content).setPositiveButton(acceptText, null).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        return true;
                    }
                }).setCancelable(false);
        if (PermissionHelper.isWithCancelButton(type)) {
            builder.setNegativeButton(refuseText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        if (type == ASK_PERMISSION_TYPE_OBB) {
            dialog.getWindow().getDecorView().bringToFront();
        }

        // Called only after show(), once the dialog has been built and displayed.
        PermissionHelper.enableMultiLineText(context, dialog);

        if (type == ASK_PERMISSION_TYPE_OBB) {
            sObbDialog = dialog;
        }
        // Registered on the Application only when the user is sent to settings, so it reacts when
        // any activity of the app resumes, normally on return from the settings screen.
        final Application.ActivityLifecycleCallbacks listener = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                if (isCallBackHasRunned) {
                    return;
                }
                // If some permission is still missing, nothing happens: the dialog stays up and
                // the listener stays registered for the next resume.
                if (PermissionHelper.hasAllPermission(context, permissions)) {
                    dialog.dismiss();
                    callBack.onFinishPermissionAsk();
                    final Application.ActivityLifecycleCallbacks inner = this;
                    // Unregistering is delayed by 1000 ms on the main thread. Meanwhile the flag
                    // set below makes further resumes return early.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(inner);
                        }
                    }, 1000);

                    isCallBackHasRunned = true;
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle bundle) {
            }
        };

        // getButton only yields a button after show(). Setting the View listener replaces
        // AlertDialog's default handler, which would dismiss the dialog, so the dialog stays open
        // while the user is in settings.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the permissions were granted elsewhere in the meantime, the request finishes
                // without opening settings.
                if (PermissionHelper.hasAllPermission(context, permissions)) {
                    if (dialog != null) {
                        dialog.dismiss();
                        callBack.onFinishPermissionAsk();
                    }
                } else {
                    // Removed first, so a second tap does not register the listener twice.
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(listener);
                    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(listener);
                    // Control returns to this flow through onActivityResumed once the user comes
                    // back.
                    IntentUtils.gotoPermissionSetting(context);
                }
            }
        });

        // The cancel button exists only for ask types that allow it. It also has its default
        // handler replaced, so it dismisses the dialog and removes the listener itself.
        if (PermissionHelper.isWithCancelButton(type)) {
            dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Callbacks that support it are told about the refusal through onCancel; other
                    // callbacks treat refusal as a finished ask.
                    if (callBack instanceof IPermRequestCallBackExt) {
                        ((IPermRequestCallBackExt) callBack).onCancel();
                    } else {
                        callBack.onFinishPermissionAsk();
                    }
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(listener);
                }
            });
        }
    }

}
