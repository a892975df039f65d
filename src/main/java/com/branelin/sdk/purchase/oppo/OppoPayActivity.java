/*
 * Hosts an OPPO purchase in a title-less loading screen that keeps the display on. start stores
 * the listener in a static field and launches the activity with the order parcelled into the
 * intent. onCreate reads the order back, builds an OppoNativePayment with this activity as its UI
 * action, and forwards every lifecycle call to it. Because the listener is static, a second start
 * before the first finishes replaces the listener the first purchase reports to. onUiEvent clears
 * the listener and closes the screen.
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * Payment Activity
 */

public class OppoPayActivity extends Activity implements PaymentAction.PaymentUIAction {

    private PaymentAction payment;

    /**
     * Static because a listener cannot travel through the Intent. It is handed to the payment
     * object once in onCreate, so clearing this field later does not detach a payment that has
     * already been built.
     */
    private static OppoPayManager.OnOppoPayResultListener resultListener;

    public static void start(Context context, BranelinPayInfo payInfo,OppoPayManager.OnOppoPayResultListener listener) {
        resultListener = listener;

        Intent intent = new Intent(context, OppoPayActivity.class);
        // NEW_TASK lets start launch the screen from a non-activity Context, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BranelinPayInfo.KEY_PAY_INFO, payInfo);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.branelin_activity_loading_view);
        
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo payInfo = intent.getParcelableExtra(BranelinPayInfo.KEY_PAY_INFO);
            payment = new OppoNativePayment(payInfo, this,resultListener);
            payment.onActivityCreate(this, savedInstanceState);

            BranelinSDKEvents.logSDKInfo("OppoPayActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        payment.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payment.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payment.onActivityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payment.onActivityResult(this, requestCode, resultCode, data);
    }

    
    @Override
    public void onUiEvent() {
        resultListener = null;
        finish();
    }

}
