/*
 * Adapts a list of IconItem to rows of one layout, each row showing a title and an icon. getView
 * inflates the layout only when no recycled row is passed in, and keeps the row's title and icon
 * views in a ViewHolder stored as the row's tag. It then fills both views from the item at the
 * position. The icon is a resource of this app when the item has no package name, and otherwise a
 * resource of that installed package.
 */
package app.ui;

import res.IdRes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public final class IconAdapter extends ArrayAdapter<IconItem>
{
  private final Context context;
  private final int layoutRes;
  private final List<IconItem> items;
  private final LayoutInflater inflater;
  private final int textStyle;

  public IconAdapter(Context context, int layoutRes, List<IconItem> items, int textStyle)
  {
    super(context, layoutRes, items);

    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.items = items;
    this.layoutRes = layoutRes;
    this.textStyle = textStyle;
  }

  @Override
  public IconItem getItem (final int position)
  {
    return items.get (position);
  }

  @Override
  public int getCount ()
  {
    return items.size();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder;

    if (convertView == null)
    {
      // Passing false for attachToRoot lets the parent add the row itself while the layout still
      // gets the parent's layout parameters; storing the holder as the tag lets later reuse skip
      // the findViewById lookups.
      convertView = inflater.inflate (layoutRes, parent, false);

      final TextView title = convertView.findViewById (IdRes.title);
      final ImageView icon = convertView.findViewById (IdRes.icon);
      viewHolder = new ViewHolder (title, icon);
      convertView.setTag (viewHolder);
    }
    else
    {
      // A recycled row comes from an earlier call of this method, so its tag is the ViewHolder set
      // above.
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final IconItem item = getItem (position);
    viewHolder.title.setText (item.title);

    // A recycled row drops the previous item's icon.
    viewHolder.icon.setImageDrawable (null);

    try
    {
      Drawable drawable;

      // Senza package l'icona è una risorsa di questa app
      if (item.packageName == null) {
        drawable = ContextCompat.getDrawable (context, item.icon);
      }
      else
      {
        // This throws NameNotFoundException when no package of that name is installed; the catch
        // below handles it and the row keeps the empty icon.
        Resources res = context.getPackageManager().getResourcesForApplication (item.packageName);
        drawable = ResourcesCompat.getDrawable (res, item.icon, null);
      }

      // On a null drawable or a caught exception the row shows no icon.
      if (drawable != null) {
        viewHolder.icon.setImageDrawable (drawable);
      }
    }
    catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex)
    {
      // Package o risorsa non trovati: icona non cambiata
      ex.printStackTrace();
    }

    return convertView;
  }

  /**
   * Holds a row's two views, looked up once when the row is inflated.
   */
  static class ViewHolder
  {
    final TextView title;
    final ImageView icon;

    ViewHolder (final TextView title, final ImageView icon)
    {
      this.title = title;
      this.icon = icon;
    }
  }
}
