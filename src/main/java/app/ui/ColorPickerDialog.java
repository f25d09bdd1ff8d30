/*
 * Shows a palette as a grid of coloured swatches inside a Dialog and reports the one tapped. The
 * constructor builds everything: an anonymous adapter turns each palette entry into a plain View
 * filled with that colour, made opaque. The click listener passes the opaque colour to the
 * listener and then dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Dialogo che mostra una tavolozza di colori come campioni: toccarne uno lo sceglie e chiude
 */
public class ColorPickerDialog extends Dialog
{
  public interface OnColorSelectedListener
  {
    void onColorSelected (int color);
  }


  /** Palette entries with alpha 0 count as opaque */
  private static int opaque (int color)
  {
    // Example: 0x1E88E5 has alpha 0, so it becomes 0xFF1E88E5, while 0x80FF0000 keeps its alpha. A
    // palette entry of 0x000000 thus yields opaque black, never a transparent swatch.
    return ((color & 0xFF000000) == 0) ? (color | 0xFF000000) : color;
  }


  /**
   * @param columns number of swatches per row: 1 gives a list of full-width strips
   */
  public ColorPickerDialog (Context ctx, final int initialColor, String title, final int[] palette, int columns,
                            final OnColorSelectedListener listener)
  {
    super (ctx);
    setTitle (title);

    final float dp = ctx.getResources ().getDisplayMetrics ().density;
    // 8 dp in pixels, truncated: at density 2.5 gap is 20 px, so the grid gets 40 px of padding on
    // three sides, 20 px below, and 10 px between swatches.
    final int gap = (int) (8 * dp);

    GridView grid = new GridView (ctx);
    grid.setPadding (gap * 2, gap * 2, gap * 2, gap);
    // Math.max keeps a zero or negative column count from reaching the GridView.
    grid.setNumColumns (Math.max (1, columns));
    grid.setHorizontalSpacing (gap / 2);
    grid.setVerticalSpacing (gap / 2);
    grid.setAdapter (new BaseAdapter ()
    {
      @Override
      public int getCount ()
      {
        return palette.length;
      }

      @Override
      public Object getItem (int position)
      {
        return palette [position];
      }

      @Override
      public long getItemId (int position)
      {
        return position;
      }

      @Override
      public View getView (int position, View convertView, ViewGroup parent)
      {
        View swatch = (convertView != null) ? convertView : new View (parent.getContext ());

        swatch.setLayoutParams (new AbsListView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp)));
        swatch.setBackgroundColor (opaque (palette [position]));
        return swatch;
      }
    });
    grid.setOnItemClickListener ((parent, view, position, id) -> {
      listener.onColorSelected (opaque (palette [position]));
      dismiss ();
    });
    setContentView (grid);
  }
}
