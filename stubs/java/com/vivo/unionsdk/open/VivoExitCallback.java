/*
 * Stand-in for the Vivo union SDK's VivoExitCallback (the Vivo SDK can't be had here).
 */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
