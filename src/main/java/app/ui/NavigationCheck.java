/*
 * Reads system state to tell whether the system draws a back control and whether the screen is
 * tablet-sized.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * Decide se serve la freccia "su" nella barra dell'app
 */
public abstract class NavigationCheck
{
  /**
   * True when the system shows its own back button, that is with 3-button or 2-button
   * navigation ("navigation_mode" 0 or 1); gesture navigation (2) has none.
   */
  public static boolean hasBackButton (Context ctx)
  {
    // A missing setting reads as 0, so devices without it count as having a back button.
    return Settings.Secure.getInt (ctx.getContentResolver (), "navigation_mode", 0) != 2;
  }


  /** A screen at least 600 dp wide on its shorter side */
  public static boolean isTablet ()
  {
    return Resources.getSystem ().getConfiguration ().smallestScreenWidthDp >= 600;
  }
}
