/*
 * Shows one explanatory dialog before asking for the mutual's permissions, in one of two variants
 * chosen by whether the mutual is a ForcePermissionMutual. In the forced variant, Allow runs
 * PermissionFix and any denial hands over to a loop mutual that keeps asking. Its refuse button
 * appears only when the ask type allows it, and an OBB dialog is published in
 * PermissionManager.sObbDialog. In the optional variant every outcome ends with
 * onFinishPermissionAsk, so the caller carries on with or without the permissions. Both dialogs
 * swallow all keys and are not cancelable, so a button is the only way out.
 */
package com.base.permission.bridging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.base.permission.PermissionFactory;
import com.base.permission.PermissionFix;
import com.base.permission.PermissionHelper;
import com.base.permission.PermissionManager;
import com.base.permission.bridging.mutual.ForcePermissionMutual;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.permission.inteface.PermissionCallBack;
import com.base.util.ResourceUtil;

import java.util.List;

public class PermissionActionWithTwoWindow extends PermissionActionWithWindow {
    @Override
    public void showView(final Context context, final IPermRequestCallBack callBack) {
        // The variant is decided by the runtime type of the mutual, not by its ask type.
        boolean isForcePermission = getMutual() instanceof ForcePermissionMutual;
        final int askType = getMutual().getAskType();
        String title = PermissionHelper.getTitle(context, getMutual().getPermissions());
        String content = PermissionHelper.getContent(context, askType);
        String acceptText = ResourceUtil.getResourceString(context, "ads_permission_allow");
        String refuseText = ResourceUtil.getResourceString(context, "ads_permission_refuse");

        if (isForcePermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title).setMessage(content).setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PermissionFix.fixPermission(context, getMutual().getPermissions(), new PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    callBack.onFinishPermissionAsk();
                                }

                                @Override
                                public void onDenied(List<String> list) {
                                    // The denied list is ignored; the loop mutual is rebuilt from
                                    // the captured ask type and the mutual's full permission
                                    // array.
                                    PermissionFactory.createLoopMutual(context, askType, getMutual().getPermissions()).loopRequestPermission(context, callBack);
                                }
                            });
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            return true;
                        }
                    }).setCancelable(false);
            // Without this button, Allow is the only exit from the forced dialog.
            if (PermissionHelper.isWithCancelButton(askType)) {
                builder.setNegativeButton(refuseText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Callbacks that support it learn about the refusal through onCancel;
                        // other callbacks simply see the ask as finished.
                        if (callBack instanceof IPermRequestCallBackExt) {
                            ((IPermRequestCallBackExt) callBack).onCancel();
                        } else {
                            callBack.onFinishPermissionAsk();
                        }
                    }
                });
            }
            Dialog dialog = builder.create();
            dialog.show();

            // Raised to the front after show() only for the OBB ask type.
            if (askType == PermissionManager.ASK_PERMISSION_TYPE_OBB) {
                dialog.getWindow().getDecorView().bringToFront();
            }
            PermissionHelper.enableMultiLineText(context, dialog);
            if (askType == PermissionManager.ASK_PERMISSION_TYPE_OBB) {
                // Only the forced OBB dialog is stored; the optional variant never updates
                // sObbDialog.
                PermissionManager.sObbDialog = dialog;
            }
        } else {
            Dialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title).setMessage(content).setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PermissionFix.fixPermission(context, getMutual().getPermissions(), new PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    callBack.onFinishPermissionAsk();
                                }

                                @Override
                                public void onDenied(List<String> list) {
                                    // A denial still finishes the request: the optional variant
                                    // never loops or re-asks.
                                    callBack.onFinishPermissionAsk();
                                }
                            });
                        }
                    }).setNegativeButton(refuseText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callBack.onFinishPermissionAsk();
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            return true;
                        }
                    }).setCancelable(false).create();
            dialog.show();

            if (askType == PermissionManager.ASK_PERMISSION_TYPE_OBB) {
                dialog.getWindow().getDecorView().bringToFront();
            }
            PermissionHelper.enableMultiLineText(context, dialog);
        }
    }
}
