// Stand-in for Tencent XG push (com.tencent.android.tpush): registration and account binding answer
// success; local notifications are kept in a list that a test (or a host's debug screen) can read.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class XGPushManager {
    private static String token;
    private static String account;
    private static final List<XGLocalMessage> localMessages = Collections.synchronizedList(new ArrayList<XGLocalMessage>());

    /** Registers the device; answers success with the device token (one per process). */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        // The token is made locally and the callback runs at once here, whereas the XG SDK gets
        // its token from its server and answers later.
        synchronized (XGPushManager.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void bindAccount(Context context, String accountName) {
        account = accountName;
    }

    /** Keeps the message; returns its id (its place in the list, from 1). */
    public static long addLocalNotification(Context context, XGLocalMessage message) {
        localMessages.add(message);
        return localMessages.size();
    }

    public static String getToken() {
        return token;
    }

    public static String getBoundAccount() {
        return account;
    }

    public static List<XGLocalMessage> getLocalMessages() {
        return new ArrayList<XGLocalMessage>(localMessages);
    }
}
