/*
 * Immutable text payload returned once SDK initialisation finishes.
 */
package com.branelin.sdk.commond.Info;

public class SdkinitFinishMessage {
    String message=null;

    public String getMessage() {
        return message;
    }


    public SdkinitFinishMessage(String message) {
        this.message = message;
    }
}
