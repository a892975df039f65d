// Stand-in for androidx.core.content.res.ResourcesCompat (androidx.core AAR, not available here):
// only the member the SDK calls, done with the platform API it wraps.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) throws Resources.NotFoundException {
        return res.getDrawable(id, theme);
    }
}
