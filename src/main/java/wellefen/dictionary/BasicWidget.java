/*
 * Home-screen widget provider. Each widget shows a button that opens DictionaryWidget for its own
 * id and, when a language is known, the display name of that language. Languages are stored per
 * widget in the "wellefen.dictionary" preferences under "language_<id>". onUpdate reads them, with
 * a default, and redraws each widget; onDeleted removes the keys of widgets that were removed.
 */
package wellefen.dictionary;

import res.ArrayRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Locale;

public final class BasicWidget extends AppWidgetProvider {

   private static Locale parseLocale(String language) {
      // Splits at the first underscore, e.g. "en_US" gives language "en" and country "US"; with no
      // underscore the whole string becomes the language.
      int ix = language.indexOf('_');
      if (ix == -1)
         return new Locale(language);
      return new Locale(language.substring(0, ix), language.substring(ix + 1));
   }

   static void updateWidget(Context context, AppWidgetManager manager, int widgetId, String language) {
      Intent it = new Intent(context, DictionaryWidget.class);
      it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      // The widget id is also the request code, so each widget keeps its own PendingIntent instead
      // of FLAG_UPDATE_CURRENT overwriting the id extra of one shared intent.
      PendingIntent intent = PendingIntent.getActivity(context, widgetId, it, flags);
      RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutRes.basic_widget);
      rv.setOnClickPendingIntent(IdRes.widget_button, intent);
      if (language != null) {
         Locale lc = parseLocale(language);
         String lang = lc.getDisplayLanguage();
         rv.setTextViewText(IdRes.widget_language, lang);
      }
      manager.updateAppWidget(widgetId, rv);
   }

   @Override public void onDeleted(Context context, int[] appWidgetIds) {
      final int N = appWidgetIds.length;
      SharedPreferences prefs = context.getSharedPreferences("wellefen.dictionary", 0);
      SharedPreferences.Editor ed = prefs.edit();
      for (int appWidgetId : appWidgetIds)
         ed.remove("language_" + appWidgetId);
      ed.apply();
   }

   @Override public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
      super.onUpdate(context, manager, appWidgetIds);
      final int N = appWidgetIds.length;

      SharedPreferences prefs = context.getSharedPreferences("wellefen.dictionary", 0);
      String[] els = context.getResources().getStringArray(ArrayRes.languages);
      for (int appWidgetId : appWidgetIds) {
         String loadLang = "en_US";
         for (String lang : els) {
            // The default_language string is used only if it appears in the languages array;
            // otherwise loadLang stays "en_US".
            if (lang.equals(context.getString(StringRes.default_language))) {
               loadLang = lang;
               break;
            }
         }
         String language = prefs.getString("language_" + appWidgetId, loadLang);
         updateWidget(context, manager, appWidgetId, language);
      }
   }
}
