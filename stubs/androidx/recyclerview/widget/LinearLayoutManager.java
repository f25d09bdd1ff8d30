// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX is not served here): the
// stand-in RecyclerView's framework ListView always stacks rows vertically.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
    }
}
