/*
 * Immutable text payload returned when a login task finishes.
 */
package com.branelin.sdk.commond.Info;

public class LoginFinishMessage {
    String message=null;

    public String getMessage() {
        return message;
    }


    public LoginFinishMessage(String message) {
        this.message = message;
    }
}
