/*
 * Drives the choice of payment method for one purchase. showPaymentListUI stores the listener,
 * opens a loading UI, either the activity or the overlay depending on the static ACTIVITY_PAY, and
 * requests the available methods with fields taken from paymentInfo. On success it keeps the
 * returned order id, reports the load on the main thread, and then either selects the only method
 * directly or passes the list to refreshListUI, which opens the chooser in the same mode. On error
 * it closes both loading UIs and reports failure. Start, success and failure events are each
 * logged.
 */
package com.branelin.sdk.purchase.func;

import android.annotation.SuppressLint;
import android.content.Context;

import com.base.IPublic;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentListManager implements IPublic {
    /**
     * True selects the activity UI and false selects the overlay. It is read both when the loading
     * UI opens and when the list is shown.
     */
    public static boolean ACTIVITY_PAY = true;
    /**
     * Holds the order id returned by the most recent successful request, which refreshListUI
     * passes on to the chooser.
     */
    private String sdkOrderId;

    /**
     * The listener from the latest showPaymentListUI call; the chooser reports its selection to
     * this object.
     */
    private PaymentListAction action;

    public static PaymentListManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        static PaymentListManager instance = new PaymentListManager();
    }

    private PaymentListManager() {

    }

    /**
     * Must run before overlay mode is used, because the dialog creates its window and views in
     * init.
     */
    public void initPaymentList(Context context) {
        PaymentListDialog.getInstance().init(context);
    }

    public void showPaymentListUI(final Context context, final BranelinSDKPaymentItemDetails details, final BranelinSDKPaymentInfo paymentInfo, final PaymentListAction listener) {
        this.action = listener;
        if (!ACTIVITY_PAY) {
            PaymentListDialog.getInstance().show();
        } else {
            PaymentListActivity.startLoading(context);
        }
        // Price must be an integer string, since Long.parseLong accepts 600 but throws
        // NumberFormatException for 6.00. The item type likewise goes through Integer.parseInt.
        // Both are parsed before the request is sent.
        new CmdPurchaseGetPaymentMethods().getPaymentMethods(new CmdPurchaseGetPaymentMethods.GetPaymentMethodsListener() {
            @Override
            public void onSuccess(final String orderId, final List<BranelinSDKPaymentMethods> list) {
                sdkOrderId = orderId;
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFinished(true, null);
                        // With exactly one method no chooser is shown: the loading activity is
                        // closed and that method is reported at once. Any other size, including
                        // zero, goes to refreshListUI.
                        if (list.size() == 1) {
                            PaymentListActivity.finishIfShowing();
                            listener.onPaymentSelected(orderId, list.get(0));
                        } else {
                            refreshListUI(context, details, list);
                        }
                    }
                });
                BranelinSDKEvents.logSDKInfo(
                        "SDK_getPaymentMethodsSuc",
                        new HashMap() {{
                            // The double-brace initialiser creates an anonymous HashMap subclass
                            // holding one entry.
                            put("gameOrderID", orderId);
                        }},
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
            }

            @Override
            public void onError(final BranelinSDKError error) {
                PaymentListDialog.getInstance().dismiss();
                PaymentListActivity.finishIfShowing();
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFinished(false, error);
                    }
                });
                BranelinSDKEvents.logSDKError(
                        "SDK_getPaymentMethodsFailed",
                        new HashMap() {{
                            put("itemID", paymentInfo.getItemID());
                        }},
                        error,
                        new BranelinSDKModuleInfo("sdk", "purchase")
                );
            }

        },
                paymentInfo.getSdkOrderID(), paymentInfo.getCpOrderID(),
                paymentInfo.getItemID(),
                Long.parseLong(paymentInfo.getPrice()),
                paymentInfo.getCurrency(),
                Integer.parseInt(details.getType()),
                paymentInfo.getCharacterName(),
                paymentInfo.getCharacterID(),
                paymentInfo.getServerID(),
                paymentInfo.getServerName(),
                null
        );
        // Logged after the request has been issued, so it may be recorded after the callbacks if
        // they run first.
        BranelinSDKEvents.logSDKInfo(
                "SDK_startGetPaymentMethodsNetwork",
                new HashMap() {{
                    put("itemID", paymentInfo.getItemID());
                }},
                new BranelinSDKModuleInfo("sdk", "purchase")
        );
    }

    private void refreshListUI(Context context, BranelinSDKPaymentItemDetails details, List<BranelinSDKPaymentMethods> methods) {
        if (ACTIVITY_PAY) {
            // The cast requires the callback's list to actually be an ArrayList; any other List
            // type throws ClassCastException here.
            PaymentListActivity.startWithOrder(context, details, sdkOrderId, ((ArrayList<BranelinSDKPaymentMethods>) methods), action);
        } else {
            PaymentListDialog.getInstance().showList(context, sdkOrderId, methods, action);
        }
    }

    /**
     * onLoadFinished is called once per request with its outcome, and onPaymentSelected is called
     * when a method is chosen.
     */
    public interface PaymentListAction {
        void onPaymentSelected(final String orderID, final BranelinSDKPaymentMethods method);


        void onLoadFinished(boolean success, BranelinSDKError error);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 90dp at density 2.625
     * gives 236.25 + 0.5 = 236.75, which becomes 236.
     */
    static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
