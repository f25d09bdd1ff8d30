/*
 * Opened from a widget: reads the language saved for the widget id in the launch intent and, if
 * one is found, writes it to the activity preferences under "dictionary".
 */
package wellefen.dictionary;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Dictionary opened from a home screen widget; applies the language stored for that widget.
 */
public final class DictionaryWidget extends DictionaryView {

   @Override public void onCreate(Bundle savedInstanceState) {
      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      // Id 0 is used when there are no extras, and INVALID_APPWIDGET_ID when the extras lack the
      // id; in either case a missing "language_" key gives null and nothing is written.
      int appWidgetId = 0;
      if (extras != null) {
         appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
               AppWidgetManager.INVALID_APPWIDGET_ID);
      }
      SharedPreferences prefs = getSharedPreferences("wellefen.dictionary", 0);
      String language = prefs.getString("language_" + appWidgetId, null);
      super.onCreate(savedInstanceState);
      if (language != null) {
         // The inherited preferences field is used only after super.onCreate has run.
         SharedPreferences.Editor ed = preferences.edit();
         ed.putString("dictionary", language);
         ed.apply();
      }
   }
}
