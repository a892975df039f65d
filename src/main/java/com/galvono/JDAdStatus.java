/*
 * Lists the ad lifecycle states, each with a log label that toString returns instead of the
 * constant name; printSelf strips the "JDAdStatus " prefix from it.
 */
package com.galvono;

public enum JDAdStatus {
    AD_STATUS_IDLE("JDAdStatus idle"), AD_STATUS_LOAD_ING("JDAdStatus loading"), AD_STATUS_LOAD_SUCCESS("JDAdStatus successfully loaded"), AD_STATUS_LOAD_FAIL("JDAdStatus load fail"), AD_STATUS_SHOWING("JDAdStatus showing"), AD_STATUS_READY_TO_CLICK_OR_CLOSE("JDAdStatus waiting to click or close"), AD_STATUS_PLAYBACK_ERROR("JDAdStatus playback_error"), AD_STATUS_CLOSE_ADD("JDAdStatus status_close_add");

    private final String message;


     JDAdStatus(String message) {
        this.message = message;
    }
    @Override
    public String toString() {
        return message;
    }

}
