// Stand-in for androidx.core.content.ContextCompat (AndroidX is not served here): Context.getDrawable, which applies the context's theme.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        // Calls Context.getDrawable with no fallback below API 21, unlike the library, which loads
        // through Resources there.
        return context.getDrawable(id);
    }
}
