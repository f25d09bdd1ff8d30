// Stand-in for androidx.recyclerview.widget.DividerItemDecoration (AndroidX is not served here): the
// theme's android:listDivider, drawn between rows by the stand-in RecyclerView's framework ListView.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ListView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayout.VERTICAL;
    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    void applyTo(ListView rows) {
        // Only VERTICAL draws here; the library also draws HORIZONTAL dividers and throws for any
        // other orientation.
        if (orientation == VERTICAL && divider != null) {
            rows.setDivider(divider);
            rows.setDividerHeight(Math.max(1, divider.getIntrinsicHeight()));
        }
    }
}
