/*
 * Stand-in for the Oppo game center SDK's ApiCallback (the Oppo SDK can't be had here).
 */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String result, int resultCode);
}
