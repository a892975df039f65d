/*
 * Immutable text payload reported when role loading finishes.
 */
package com.branelin.sdk.commond.Info;

public class RoleLoadFinishMessage {
    private String message;

    public RoleLoadFinishMessage(String msg) {
        this.message = msg;
    }
    public String getMessage() {
        return message;
    }
}
