// Stand-in for androidx.core.view.NestedScrollingChildHelper (AndroidX is not served here): keeps the
// child's nested-scroll state itself and talks to the framework ViewParent nested-scroll callbacks
// (it never calls the view's own nested methods, which the view overrides to come here).
package androidx.core.view;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingChildHelper {
    private final View view;
    /**
     * One parent only; the library keeps separate parents for touch and non-touch scrolls and has
     * type-taking overloads of these calls.
     */
    private ViewParent parent;
    private boolean enabled;
    private int[] tempConsumed;

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        // Calls this helper's stopNestedScroll directly; the library goes through the view's own
        // stopNestedScroll.
        if (this.enabled) stopNestedScroll();
        this.enabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return enabled;
    }

    public boolean hasNestedScrollingParent() {
        return parent != null;
    }

    public boolean startNestedScroll(int axes) {
        if (parent != null) return true;
        if (enabled) {
            View child = view;
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                if (p.onStartNestedScroll(child, view, axes)) {
                    parent = p;
                    p.onNestedScrollAccepted(child, view, axes);
                    return true;
                }
                if (p instanceof View) child = (View) p;
            }
        }
        return false;
    }

    public void stopNestedScroll() {
        if (parent != null) {
            ViewParent p = parent;
            parent = null;
            p.onStopNestedScroll(view);
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (enabled && parent != null) {
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int startX = 0, startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }
                parent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (enabled && parent != null) {
            if (dx != 0 || dy != 0) {
                int startX = 0, startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }
                if (consumed == null) consumed = tempConsumed == null ? tempConsumed = new int[2] : tempConsumed;
                consumed[0] = 0;
                consumed[1] = 0;
                parent.onNestedPreScroll(view, dx, dy, consumed);
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                return consumed[0] != 0 || consumed[1] != 0;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return enabled && parent != null && parent.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return enabled && parent != null && parent.onNestedPreFling(view, velocityX, velocityY);
    }
}
