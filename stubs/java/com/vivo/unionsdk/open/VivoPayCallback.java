/*
 * Stand-in for the Vivo union SDK's VivoPayCallback (the Vivo SDK can't be had here): result is the
 * Vivo order number (transNo) of the payment.
 */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String result, boolean isSuccess, String msg);
}
