// Stand-in for androidx.core.view.ViewCompat (androidx.core AAR, not available here):
// only the member the SDK calls, done with the platform API it wraps.
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
