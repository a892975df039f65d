/*
 * Assembles a BasePermissionMutual by pairing a window-flow action with a force or non-force
 * mutual. The context-based create asks PermissionHelper for both the window flow and the force
 * mode. createLoopMutual always uses the two-window action, and the boolean create lets the caller
 * decide both choices. Builder checks that permissions and a type are set before delegating to the
 * boolean create. readPermissionFromManifest lists the permissions the app declares.
 */
package com.base.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.base.permission.bridging.PermissionActionWithThreeWindow;
import com.base.permission.bridging.PermissionActionWithTwoWindow;
import com.base.permission.bridging.PermissionActionWithWindow;
import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.bridging.mutual.ForcePermissionMutual;
import com.base.permission.bridging.mutual.NonForcePermissionMutual;
import com.base.permission.inteface.IPermisionAction;

public class PermissionFactory {

    public static BasePermissionMutual create(Context context, int type, String[] permissions) {
        IPermisionAction permissionAction;
        // PermissionHelper.isWithTwoWindow returns false for every context, so this always picks
        // the three-window action.
        if (PermissionHelper.isWithTwoWindow(context)) {
            permissionAction = new PermissionActionWithTwoWindow();
        } else {
            permissionAction = new PermissionActionWithThreeWindow();
        }

        return doCreate(permissionAction,context,type,permissions);
    }

    /**
     * 用于权限轮询检测协作者
     */
    public static BasePermissionMutual createLoopMutual(Context context, int type, String[] permissions){

        // Fixed to the two-window action whatever the context, so only the force mode comes from
        // PermissionHelper.
        PermissionActionWithTwoWindow permissionAction = new PermissionActionWithTwoWindow();
        return doCreate(permissionAction,context,type,permissions);
    }

    public static BasePermissionMutual doCreate(IPermisionAction permissionAction,Context context, int type, String[] permissions){
        BasePermissionMutual permissionMutual;
        // PermissionHelper.isForce returns false, so doCreate always yields a
        // NonForcePermissionMutual.
        if (PermissionHelper.isForce(context)) {
            permissionMutual = new ForcePermissionMutual(permissionAction, type, permissions);
        } else {
            permissionMutual = new NonForcePermissionMutual(permissionAction, type, permissions);
        }

        return permissionMutual;
    }

    /**
     * Unlike the context-based overload, this takes both choices explicitly and never reads the
     * context argument.
     */
    public static BasePermissionMutual create(
            Context context,
            boolean isWithTwoWindow,
            boolean isForce,
            int type,
            String[] permissions) {
        // Declared as PermissionActionWithWindow, which both window actions must extend or
        // implement for these assignments to compile.
        PermissionActionWithWindow permissionAction;
        BasePermissionMutual permissionMutual;
        if (isWithTwoWindow) {
            permissionAction = new PermissionActionWithTwoWindow();
        } else {
            permissionAction = new PermissionActionWithThreeWindow();
        }

        if (isForce) {
            permissionMutual = new ForcePermissionMutual(permissionAction, type, permissions);
        } else {
            permissionMutual = new NonForcePermissionMutual(permissionAction, type, permissions);
        }

        return permissionMutual;
    }

    public static class Builder {
        private Context mContext;
        private boolean isWithTwoWindow = false;
        private boolean isForce = false;
        private int type;
        private String[] permissions;

        /**
         * Package-private, so only code in this package can build one; type starts at -1 to mark
         * it as unset.
         */
        Builder(Context context) {
            this.mContext = context;
            type = -1;
        }

        Builder setIsForce(boolean isForce) {
            this.isForce = isForce;
            return this;
        }

        Builder setIsWithTwoWindow(boolean isWithTwoWindow) {
            this.isWithTwoWindow = isWithTwoWindow;
            return this;
        }

        Builder setType(int type) {
            this.type = type;
            return this;
        }

        Builder setPermission(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Throws a plain Exception when permissions is null or type is still -1; an empty
         * permissions array passes.
         */
        BasePermissionMutual create() throws Exception {
            if (permissions == null) {
                throw new Exception("must has permission");
            }

            if (type == -1) {
                throw new Exception("must has type");
            }

            return PermissionFactory.create(mContext, isWithTwoWindow, isForce, type, permissions);
        }
    }

    public static String[] readPermissionFromManifest(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo =
                    context.getPackageManager()
                            .getPackageInfo(
                                    packageName,
                                    PackageManager.GET_PERMISSIONS);
            // Null when the manifest requests no permissions.
            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and reported as null, so callers must handle a null
            // result.
            Log.e("LManager", e.getMessage());
            return null;
        }
    }
}
