// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX is not served here): a FrameLayout
// hosting a framework ListView whose BaseAdapter creates and binds this adapter's view holders.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerView extends FrameLayout {
    public static final int NO_POSITION = -1;

    private final ListView rows;
    private final State state = new State();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener touchTarget;
    private Bridge bridge;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new ListView(context);
        rows.setDivider(null);
        rows.setVerticalScrollBarEnabled(false);
        rows.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override public void onScroll(AbsListView view, int first, int visible, int total) {
                awakenScrollBars();
                invalidate();
            }
        });
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (bridge != null) bridge.adapter.unregisterAdapterDataObserver(bridge.observer);
        bridge = adapter == null ? null : new Bridge(adapter);
        rows.setAdapter(bridge);
    }

    public Adapter getAdapter() {
        return bridge == null ? null : bridge.adapter;
    }

    /** Rows are always stacked vertically by the inner ListView. */
    public void setLayoutManager(LayoutManager layout) {
    }

    public void scrollToPosition(int position) {
        rows.setSelection(position);
    }

    // The ListView moves less than its height a call: the rest follows, as far as the list goes.
    @Override public void scrollBy(int x, int y) {
        // x is ignored here; the library also scrolls horizontally when its layout manager allows
        // it.
        for (int step = y; step != 0 && rows.canScrollList(y); y -= step) {
            step = Math.max(1 - rows.getHeight(), Math.min(rows.getHeight() - 1, y));
            rows.scrollListBy(step);
        }
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        if (decor instanceof DividerItemDecoration) ((DividerItemDecoration) decor).applyTo(rows);
        invalidate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    @Override public void draw(Canvas c) {
        super.draw(c);
        // Only onDrawOver is called here; the library also calls each decoration's onDraw before
        // the rows and getItemOffsets to space them.
        for (ItemDecoration d : decorations) d.onDrawOver(c, this, state);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) touchTarget = null;
        for (int i = 0; touchTarget == null && i < touchListeners.size(); i++)
            if (touchListeners.get(i).onInterceptTouchEvent(this, e)) touchTarget = touchListeners.get(i);
        return touchTarget != null;
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        if (touchTarget == null) return super.onTouchEvent(e);
        touchTarget.onTouchEvent(this, e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touchTarget = null;
        return true;
    }

    @Override public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener l : touchListeners) l.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    // Pixel estimates from the rows laid out now (their mean height times the item count).
    private float rowHeight() {
        int n = rows.getChildCount();
        return n == 0 ? 0 : (rows.getChildAt(n - 1).getBottom() - rows.getChildAt(0).getTop()) / (float) n;
    }

    @Override public int computeVerticalScrollRange() {
        return Math.round(rowHeight() * rows.getCount());
    }

    @Override public int computeVerticalScrollOffset() {
        if (rows.getChildCount() == 0) return 0;
        return Math.round(rowHeight() * rows.getFirstVisiblePosition()) - rows.getChildAt(0).getTop();
    }

    @Override public int computeVerticalScrollExtent() {
        return Math.min(rows.getHeight(), Math.round(rowHeight() * rows.getChildCount()));
    }

    /** Shows the adapter's rows in the ListView: one holder per row view, bound by position. */
    private final class Bridge extends BaseAdapter {
        final Adapter adapter;
        final HashMap<View, ViewHolder> holders = new HashMap<>();
        final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override public void onChanged() {
                for (ViewHolder h : holders.values()) h.position = NO_POSITION;
                notifyDataSetChanged();
            }

            @Override public void onItemRangeChanged(int start, int count) {
                // Every shown row is rebound here, where the library rebinds only the changed
                // range.
                notifyDataSetChanged();
            }

            @Override public void onItemRangeRemoved(int start, int count) {
                for (ViewHolder h : holders.values())
                    if (h.position >= start + count) h.position -= count;
                    else if (h.position >= start) h.position = NO_POSITION;
                notifyDataSetChanged();
            }
        };

        Bridge(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(observer);
        }

        @Override public int getCount() {
            return adapter.getItemCount();
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = holders.get(convertView);
            if (holder == null) {
                // Every holder is made with viewType 0 and any returned row view is rebound; the
                // library passes getItemViewType(position) and reuses only holders of that type.
                holder = adapter.onCreateViewHolder(RecyclerView.this, 0);
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Duplicates are added and unknown observers removed silently here; the library's
         * observable throws IllegalStateException in both cases.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(position, 1);
        }

        public final void notifyItemRemoved(int position) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeRemoved(position, 1);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getBindingAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }

    public static class State {
    }

    public abstract static class ItemDecoration {
        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
