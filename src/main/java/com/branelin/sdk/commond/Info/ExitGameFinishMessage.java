/*
 * Immutable text payload reported when the exit-game task finishes.
 */
package com.branelin.sdk.commond.Info;

public class ExitGameFinishMessage {
    private String message;

    public ExitGameFinishMessage(String msg) {
        this.message = msg;
    }
    public String getMessage() {
        return message;
    }
}
