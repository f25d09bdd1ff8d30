// Stand-in for com.google.android.material.snackbar.Snackbar (Material is not served here): show() adds
// a TextView bar at the bottom of the nearest content FrameLayout and removes it after the duration.
package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final Bar bar;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new Bar(parent.getContext());
        bar.setText(text);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(findSuitableParent(view), text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    // Like the real one: the android.R.id.content FrameLayout above the view, else the outermost FrameLayout.
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) return (ViewGroup) view;
                fallback = (ViewGroup) view;
            }
            ViewParent p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        if (fallback == null) throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        return fallback;
    }

    public void show() {
        // One bar at a time: a new one replaces the one still showing.
        for (int i = parent.getChildCount() - 1; i >= 0; i--)
            if (parent.getChildAt(i) instanceof Bar) parent.removeViewAt(i);
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        long ms = duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration;
        bar.postDelayed(() -> {
            ViewParent p = bar.getParent();
            if (p instanceof ViewGroup) ((ViewGroup) p).removeView(bar);
        }, ms);
    }

    private static final class Bar extends TextView {
        Bar(Context context) {
            super(context);
            int pad = Math.round(14 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setBackgroundColor(0xFF323232);
            setTextColor(Color.WHITE);
        }
    }
}
