/*
 * Exposes one method to page JavaScript and relays each call to the callback; the relay posts to
 * the main thread because bridge methods run on a WebView background thread while the WebView may
 * only be used on the UI thread.
 */
package com.branelin.sdk.customer;

import android.webkit.JavascriptInterface;

import com.base.util.ThreadUtil;

public class CSerJSToAndroid {

    private CSerInternalCallback callback;

    public CSerJSToAndroid(CSerInternalCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void getSDKInfo(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSdkInfoRequest();
            }
        });
    }

}
