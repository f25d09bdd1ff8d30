/*
 * Draws and drives a vertical fast-scroll bar. measure turns the RecyclerView's scroll range,
 * extent and offset into thumb bounds; onDrawOver paints the track and thumb from those figures on
 * every frame, and the touch callbacks use the same figures to turn finger movement into scrollBy.
 * The dragging flag links the two sides. A press on the thumb sets it, which switches the thumb to
 * its pressed state and keeps events routed here until the finger is released.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A draggable scroll bar drawn over a RecyclerView on its right edge, shown only when the content
 * is longer than the view and the view is at least minRange high. It attaches itself to the
 * RecyclerView. The lists it serves scroll only vertically, so the horizontal thumb and track are
 * accepted as in androidx's fast scroller but not drawn.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] EMPTY = {};

    private final RecyclerView recyclerView;
    private final StateListDrawable thumb;
    private final Drawable track;
    /**
     * All in pixels: width is the bar's thickness, minRange is the least view height that shows
     * the bar, and margin is the gap above and below the track.
     */
    private final int width, minRange, margin;
    private boolean dragging;
    private float lastY;

    public FastScroller(RecyclerView recyclerView, StateListDrawable verticalThumb, Drawable verticalTrack,
                        StateListDrawable horizontalThumb, Drawable horizontalTrack,
                        int width, int minRange, int margin) {
        this.recyclerView = recyclerView;
        this.thumb = verticalThumb;
        this.track = verticalTrack;
        this.width = width;
        this.minRange = minRange;
        this.margin = margin;
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    /**
     * Returns {thumb top, thumb bottom, scrollable content height, free track height}, or null
     * when the bar is not shown.
     */
    private int[] measure() {
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        int offset = recyclerView.computeVerticalScrollOffset();
        int height = recyclerView.getHeight();
        int trackLength = height - 2 * margin;
        // Requiring range to be greater than extent also keeps the divisor range - extent below
        // from being zero.
        if (range <= extent || height < minRange || trackLength <= 0)
            return null;
        // The thumb is as long as the visible share of the content, but at least twice its width.
        int thumbLength = Math.min(trackLength, Math.max(2 * width, (int) ((long) trackLength * extent / range)));
        // Continuing the example, offset 1500 out of 3000 scrollable, with 735 of free track, puts
        // the top at 10 + 367 = 377. The long casts keep the products from overflowing an int.
        int top = margin + (int) ((long) (trackLength - thumbLength) * offset / (range - extent));
        return new int[]{top, top + thumbLength, range - extent, trackLength - thumbLength};
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int[] bar = measure();
        if (bar == null)
            return;
        int right = parent.getWidth();
        track.setBounds(right - width, margin, right, parent.getHeight() - margin);
        track.draw(canvas);
        thumb.setState(dragging ? PRESSED : EMPTY);
        thumb.setBounds(right - width, bar[0], right, bar[1]);
        thumb.draw(canvas);
    }

    /** A touch on the thumb, within twice the bar width of the edge, starts a drag. */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int[] bar = measure();
            // The touch zone is twice as wide as the drawn bar, which makes the thumb easier to
            // grab.
            dragging = bar != null && event.getX() >= view.getWidth() - 2 * width
                    && event.getY() >= bar[0] && event.getY() <= bar[1];
            lastY = event.getY();
            if (dragging)
                view.invalidate();
        }
        // Returning true sends the events that follow to onTouchEvent.
        return dragging;
    }

    /** Moving the thumb by one pixel scrolls the content by its share of the free track. */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            int[] bar = measure();
            if (bar != null && bar[3] > 0)
                view.scrollBy(0, Math.round((event.getY() - lastY) * bar[2] / bar[3]));
            lastY = event.getY();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // Redraws so that the thumb leaves its pressed state.
            view.invalidate();
        }
    }

    /**
     * Left empty, so such a request does not reset dragging.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
