/*
 * Stand-in for the Oppo game center SDK's GameExitCallback (the Oppo SDK can't be had here).
 */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
