/*
 * Defines the activity lifecycle hooks, a result hook and a parameter-fetch hook that a payment
 * implementation receives. The nested UI interface routes its four default methods to the single
 * onUiEvent, so an implementer supplies only that one method.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface PaymentAction {
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityDestroy(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPaymentParamsFetch();

    interface PaymentUIAction {
        void onUiEvent();

        /**
         * Each default here just calls onUiEvent, so overriding onUiEvent changes all four at
         * once.
         */
        default void finishPayment() { onUiEvent(); }

        default void finishPaymentUI() { onUiEvent(); }

        default void closePage() { onUiEvent(); }

        default void onPaymentFinish() { onUiEvent(); }
    }

}
