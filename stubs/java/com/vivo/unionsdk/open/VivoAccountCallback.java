/*
 * Stand-in for the Vivo union SDK's VivoAccountCallback (the Vivo SDK can't be had here).
 */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String name, String openId, String authToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
