// Stand-in for Tencent XG push (com.tencent.android.tpush): the push settings; it only keeps them.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean fcmPushEnabled = false;
    static boolean debugEnabled = false;

    public static void enableFcmPush(Context context, boolean enable) {
        fcmPushEnabled = enable;
    }

    public static void enableDebug(Context context, boolean enable) {
        debugEnabled = enable;
    }
}
