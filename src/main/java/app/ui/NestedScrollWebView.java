/*
 * A WebView that also works as a nested-scrolling child, so vertical drags are shared with a
 * scrolling parent. Every nested-scrolling method forwards to the one NestedScrollingChildHelper
 * built in the constructor. onTouchEvent copies each event and shifts the copy by how far the view
 * has moved in its window during the gesture. It offers each drag step to the parent before and
 * after the WebView scrolls itself. ACTION_DOWN resets the shift and starts a vertical nested
 * scroll, and UP or CANCEL stop it.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * Implementa una WebView che vede i gesti utente comuni e li usa
 * per scorrere il proprio contenuto e l'activity senza distinzione.
 * Solo lo scorrimento verticale viene propagato al contenitore.
 */
public final class NestedScrollWebView extends WebView implements NestedScrollingChild
{
  /**
   * Reused on every move; the helper fills index 1 with the vertical values.
   */
  private final int[] nestedScrollOffset = new int[2];
  private final int[] nestedScrollConsumed = new int[2];
  private final NestedScrollingChildHelper childHelper;

  /**
   * Total vertical shift of this view in its window since ACTION_DOWN, added to each event so the
   * WebView sees steady coordinates.
   */
  private int scrollOffset;
  private int lastMotionY;


  public NestedScrollWebView (Context ctx)
  {
    this (ctx, null);
  }


  private NestedScrollWebView(Context ctx, AttributeSet attrs)
  {
    this (ctx, attrs, android.R.attr.webViewStyle);
  }


  private NestedScrollWebView(Context ctx, AttributeSet attrs, int defStyle)
  {
    super (ctx, attrs, defStyle);
    // The helper must exist before the next call, which forwards to it.
    this.childHelper = new NestedScrollingChildHelper (this);
    setNestedScrollingEnabled (true);
  }


  @Override
  public boolean dispatchNestedFling (float velocityX, float velocityY, boolean consumed)
  {
    return this.childHelper.dispatchNestedFling (velocityX, velocityY, consumed);
  }


  @Override
  public boolean dispatchNestedPreFling (float velocityX, float velocityY)
  {
    return this.childHelper.dispatchNestedPreFling (velocityX, velocityY);
  }


  @Override
  public boolean dispatchNestedPreScroll (int dx, int dy, int[] consumed, int[] offsetInWindow)
  {
    return this.childHelper.dispatchNestedPreScroll (dx, dy, consumed, offsetInWindow);
  }


  @Override
  public boolean dispatchNestedScroll (int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
  {
    return this.childHelper.dispatchNestedScroll (dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }


  @Override
  public boolean hasNestedScrollingParent ()
  {
    return this.childHelper.hasNestedScrollingParent();
  }


  @Override
  public boolean isNestedScrollingEnabled ()
  {
    return this.childHelper.isNestedScrollingEnabled();
  }


  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent (MotionEvent e)
  {
    boolean consumed;
    // The copy is shifted with offsetLocation, so the caller's event stays unchanged.
    MotionEvent ev = MotionEvent.obtain (e);
    int action = ev.getAction() & MotionEvent.ACTION_MASK;

    if (action == MotionEvent.ACTION_DOWN)
    {
      this.scrollOffset = 0;
    }

    // Read before the shift, so deltas use the raw finger position.
    int eventY = (int) ev.getY();
    ev.offsetLocation (0, this.scrollOffset);

    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
      {
        consumed = super.onTouchEvent (ev);
        this.lastMotionY = eventY;
        startNestedScroll (View.SCROLL_AXIS_VERTICAL);
        break;
      }

      case MotionEvent.ACTION_MOVE:
      {
        // A positive value means the finger moved up: lastMotionY 500 and eventY 480 give deltaY
        // 20.
        int deltaY = this.lastMotionY - eventY;

        // The parent scrolls first. If it consumes 15 of 20, deltaY drops to 5, and its window
        // shift corrects lastMotionY, the event and scrollOffset.
        if (dispatchNestedPreScroll (0, deltaY, this.nestedScrollConsumed, this.nestedScrollOffset)) {
          deltaY -= this.nestedScrollConsumed [1];
          this.lastMotionY = eventY - this.nestedScrollOffset [1];
          ev.offsetLocation (0, - this.nestedScrollOffset [1]);
          this.scrollOffset += this.nestedScrollOffset [1];
        }

        consumed = super.onTouchEvent (ev);

        // Whatever the WebView leaves of deltaY goes to the parent as unconsumed; a window shift
        // from that parent is added in the same way.
        if (dispatchNestedScroll (0, this.nestedScrollOffset [1], 0, deltaY, this.nestedScrollOffset))
        {
          ev.offsetLocation (0, this.nestedScrollOffset [1]);
          this.scrollOffset += this.nestedScrollOffset [1];
          this.lastMotionY -= this.nestedScrollOffset [1];
        }
        break;
      }

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
      {
        consumed = super.onTouchEvent (ev);
        stopNestedScroll ();
        break;
      }

      // Other actions, such as a second finger going down, are not passed to the WebView and
      // report the event as not consumed.
      default:
        consumed = false;
        break;
    }

    return consumed;
  }


  @Override
  public void setNestedScrollingEnabled (boolean enabled)
  {
    this.childHelper.setNestedScrollingEnabled (enabled);
  }


  @Override
  public boolean startNestedScroll (int axes)
  {
    return this.childHelper.startNestedScroll (axes);
  }


  @Override
  public void stopNestedScroll()
  {
    this.childHelper.stopNestedScroll ();
  }
}
