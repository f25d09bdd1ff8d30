// Stand-in for androidx.appcompat.content.res.AppCompatResources (AndroidX is not served here): loads the drawable through Context.getDrawable with the context's theme.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
