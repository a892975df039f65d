/*
 * Immutable text payload handed back when app initialisation completes.
 */
package com.branelin.sdk.commond.Info;

public class AppinitFinishMessage {
    String message=null;

    public String getMessage() {
        return message;
    }


    public AppinitFinishMessage(String message) {
        this.message = message;
    }
}
