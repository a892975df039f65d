/*
 * Hosts a Google payment session inside a loading-screen activity, forwarding its lifecycle
 * callbacks and activity results to a GoogleNativePayment. The static start methods keep the
 * caller's listener in a static field, while the intent carries only flags and the parcelable pay
 * info; onCreate reads the flags back to build either a purchase session or a restore session. The
 * session closes the screen through onUiEvent.
 */
package com.branelin.sdk.purchase.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class GooglePayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {
    private PaymentAction paymentAction;
    /**
     * Static so the listener is still there when onCreate runs; a later start call replaces it.
     */
    private static GooglePayManager.OnGooglePayResultListener purchaseListener;
    private static GooglePayManager.OnRestoreSubsResultListener restoreListener;

    private static final String EXTRA_IS_FROM_INIT = "isFromInit";
    private static final String EXTRA_IS_IN_APP = "isInApp";
    private static final String EXTRA_RETURN_SUBS = "returnSubs";

    /**
     * fromInit is passed through to the session; GooglePayManager.startPayment always passes
     * false.
     */
    public static void start(Context context,
                             BranelinPayInfo payInfo,
                             boolean inApp,
                             boolean fromInit,
                             GooglePayManager.OnGooglePayResultListener resultListener) {
        purchaseListener = resultListener;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(EXTRA_IS_FROM_INIT, fromInit);
        intent.putExtra(EXTRA_IS_IN_APP, inApp);
        intent.putExtra(BranelinPayInfo.KEY_PAY_INFO, payInfo);
        context.startActivity(intent);
    }

    public static void startRestore(Context context,
                                    GooglePayManager.OnRestoreSubsResultListener resultListener){
        restoreListener = resultListener;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(EXTRA_RETURN_SUBS,true);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo payInfo = intent.getParcelableExtra(BranelinPayInfo.KEY_PAY_INFO);
            boolean fromInit = intent.getBooleanExtra(EXTRA_IS_FROM_INIT, false);
            boolean inApp = intent.getBooleanExtra(EXTRA_IS_IN_APP, false);
            // A restore intent carries only this flag, so the other extras fall back to their
            // defaults and are not used.
            boolean returnSubs = intent.getBooleanExtra(EXTRA_RETURN_SUBS, false);
            if (!returnSubs) {
                paymentAction = new GoogleNativePayment(payInfo, inApp, this, fromInit, purchaseListener);
            }else{
                paymentAction = new GoogleNativePayment(this,restoreListener);
            }
            paymentAction.onActivityCreate(this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("GooglePayActivityCreated",new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paymentAction.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paymentAction.onActivityPause(this);
    }

    /**
     * Forwards every result whatever its request code; the helper acts only on
     * REQUEST_CODE_PURCHASE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentAction.onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentAction.onActivityDestroy(this);
    }

    /**
     * Back presses do nothing, since the default handling that would finish the activity is not
     * invoked.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onUiEvent() {
        // Clears the static listeners so the activity does not keep them alive.
        purchaseListener = null;
        restoreListener = null;
        finish();
    }
}
