/*
 * Lets the JavaScript bridge ask its host to send SDK info to the page.
 */
package com.branelin.sdk.customer;

public interface CSerInternalCallback {
    void onSdkInfoRequest();
}
