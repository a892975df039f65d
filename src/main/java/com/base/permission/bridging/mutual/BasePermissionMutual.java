/*
 * Wraps one permission request of a given type around an IPermisionAction that shows the UI. The
 * constructor registers this instance with the action and either reuses the PermissionBean from
 * PermissionHelper when its type matches or builds a new one. askPermission drops a same-type
 * request repeated within one second, then calls the subclass's showView only when a permission is
 * missing and the type is not ignored; otherwise it finishes at once. loopRequestPermission
 * repeats the check without that filtering. The debounce state is static, so every instance of
 * every subclass shares it.
 */
package com.base.permission.bridging.mutual;

import android.content.Context;

import com.base.permission.PermissionBean;
import com.base.permission.PermissionHelper;
import com.base.permission.PermissionManager;
import com.base.permission.bridging.PermissionActionWithThreeWindow;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.permission.inteface.IPermisionAction;
import com.base.util.LogUtil;

public abstract class BasePermissionMutual{
    public static int step;
    private String[] permissions;
    private PermissionBean bean;
    private int askType;

    public PermissionBean getBean() {
        return bean;
    }

    public void setBean(PermissionBean bean) {
        this.bean = bean;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public IPermisionAction getPermisionAction() {
        return mPermisionAction;
    }

    protected IPermisionAction mPermisionAction;


    public int getAskType() {
        return askType;
    }

    /**
     * setMutual receives this instance before askType and bean are assigned, so both are still
     * unset during that call.
     */
    public BasePermissionMutual(IPermisionAction permisionAction, int type, String[] permissions) {
        this.permissions = permissions;
        this.mPermisionAction = permisionAction;
        this.mPermisionAction.setMutual(this);
        this.askType = type;
        bean = PermissionHelper.getPermissionBean();
        // A stored bean is kept only when it is non-null and has the same type; a stored type 2
        // with a requested type 3 gets a fresh bean.
        if (bean == null || (bean != null && bean.getType() != type)) {
            bean = new PermissionBean();
            bean.setPermissionName(permissions);
            // Only a PermissionActionWithThreeWindow turns off showing the SDK window first.
            if (permisionAction instanceof PermissionActionWithThreeWindow) {
                bean.setSdkWindowFirst(false);
            } else {
                bean.setSdkWindowFirst(true);
            }
            bean.setType(type);
        }

    }
    /**
     * Shared across all instances: a type-1 request at 1000 ms followed by another type-1 request
     * at 1500 ms gives a cost of 500, so the second one returns early, while a type-2 request at
     * 1500 ms goes ahead.
     */
    private static long lastAskTimeStamp = -1 ;
    private static long lastAskType = -1;
    public void askPermission(final Context context, final IPermRequestCallBack callBack) {
        long currentTime = System.currentTimeMillis();
        long cost = currentTime - lastAskTimeStamp;
        LogUtil.d("askPermission-costTime:"+cost);
        LogUtil.d("askPermission-askType:"+askType);
        LogUtil.d("askPermission-return111");
        // Ignore a repeated request of the same type within one second
        if (lastAskTimeStamp!=-1 && lastAskType == askType && cost < 1000 ) {
            LogUtil.d("askPermission-return222");
            return ;
        }
        LogUtil.d("askPermission-return333");
        // Only accepted requests refresh the timestamp, so ignored calls do not extend the
        // one-second window; an ignored call invokes neither callback.
        lastAskTimeStamp = System.currentTimeMillis();
        lastAskType = askType ;



        // The wrapper keeps the IPermRequestCallBackExt type when the caller supplied one, so code
        // that checks for onCancel further along still finds it.
        final IPermRequestCallBack cb;
        if (callBack instanceof IPermRequestCallBackExt) {
            cb = new IPermRequestCallBackExt() {
                @Override
                public void onCancel() {
                    ((IPermRequestCallBackExt)callBack).onCancel();
                }

                @Override
                public void onFinishPermissionAsk() {
                    callBack.onFinishPermissionAsk();
                }
            } ;
        } else {
            cb = new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    callBack.onFinishPermissionAsk();
                }
            };
        }
        try {
            if (!PermissionHelper.hasAllPermission(context, permissions) && !PermissionHelper.isRequestTypeShouldIgnored(context,askType) ) {
                // Resets the shared step counter to 0 before each new request reaches showView.
                PermissionManager.sStepAtomicInteger.set(0) ;
                showView(context, cb);
            } else {
                callBack.onFinishPermissionAsk();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Unlike askPermission, this path skips the one-second filter and the ignored-type check and
     * passes the caller's callback unwrapped.
     */
    public void loopRequestPermission(final Context context, final IPermRequestCallBack callBack) {
        try {
            if (PermissionHelper.hasAllPermission(context, permissions)) {
                callBack.onFinishPermissionAsk();
            } else {
                showView(context, callBack);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    abstract void showView(final Context context, final IPermRequestCallBack callBack) ;
}
