/*
 * Hosts the app's settings, built from an XML preference hierarchy in SettingsFragment. Opening a
 * nested screen creates another SettingsFragment rooted at that screen's key and puts it on the
 * back stack. Each fragment hides or enables entries based on the "tts_ready" Intent extra and on
 * stored values. It then listens for preference changes: every change requests a backup, and
 * certain keys set RESULT_OK so the caller knows to refresh.
 */
package wellefen.dictionary;

import resources.BoolRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.XmlRes;

import app.ui.NavigationCheck;
import ui.SeekBarDialog;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import tools.SeekBarPreference;

public final class PreferencesFragXML extends AppCompatActivity
  implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

  public static class SettingsFragment extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences prefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      setPreferencesFromResource(XmlRes.preferences, rootKey);
      var screen = getPreferenceScreen();
      prefs = screen.getSharedPreferences();

      Preference aboutSetting = screen.findPreference("version_info");
      if (aboutSetting != null)
        aboutSetting.setSummary(DictionaryBase.getVersionName());

      Activity activity = getActivity();
      // TTS settings count as available only when the launching Intent carries "tts_ready" set to
      // true.
      boolean ttsEnable = activity != null && activity.getIntent().getBooleanExtra("tts_ready", false);
      if (!ttsEnable) screen.findPreference("tts_rate").setVisible(false);

      // When TTS is unavailable, tts_play is hidden only while it is off; if it is already on, it
      // stays visible and enabled so it can still be switched off.
      if (!ttsEnable && !prefs.getBoolean("tts_play", false))
        screen.findPreference("tts_play").setVisible(false);
      else
        screen.findPreference("tts_play").setEnabled(true);

      // backbutton_action is shown only while its stored value is "home"; with the default
      // "previous" it is hidden.
      if (!"home".equals(prefs.getString("backbutton_action", "previous")))
        screen.findPreference("backbutton_action").setVisible(false);

      // On API 26 and above, theme_auto defaults to true, and in that case the theme entry's
      // summary is replaced.
      if (Build.VERSION.SDK_INT >= 26) {
        boolean themeAuto = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("theme_auto", true);
        if (themeAuto)
          screen.findPreference("theme").setSummary(StringRes.theme_auto_summary);
      }

      updateFontSizeSummary();
      // The listener is registered only after the screen has been adjusted.
      prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View result = super.onCreateView(inflater, container, savedInstanceState);

      // On non-tablet wide layouts, 20% of the screen width is padded on each side; for example
      // 1000 px gives 200 px per side, leaving 600 px for the list.
      if (!NavigationCheck.isTablet()) {
        Resources rsrc = getResources();

        if (rsrc.getBoolean(BoolRes.wide_layout)) {
          int horizontalMargin = (int) (rsrc.getDisplayMetrics().widthPixels * 0.2);
          result.setPadding(horizontalMargin, 0, horizontalMargin, 0);
        }
      }

      return result;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
      // The tag check stops a second seek-bar dialog from opening while one is already showing,
      // for example on a double tap.
      if (getParentFragmentManager().findFragmentByTag("SeekBarDialogPreference") != null)
        return;

      if (preference instanceof SeekBarPreference) {
        SeekBarDialog seekBarDialog =
          SeekBarDialog.newInstance(preference.getKey());
        // The target fragment links the dialog back to this fragment.
        seekBarDialog.setTargetFragment(this, 0);
        seekBarDialog.show(getParentFragmentManager(), "SeekBarDialogPreference");
      } else {
        super.onDisplayPreferenceDialog(preference);
      }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
      // Without an activity there is neither a BackupManager context nor a result to set, so the
      // change is ignored.
      if (getActivity() == null) return;
      // Every change of any key requests a backup, including keys that the switch below does not
      // list.
      var backupManager = new BackupManager(getActivity());
      backupManager.dataChanged();

      // The listed keys set RESULT_OK for the caller. theme_auto only reapplies night mode. theme
      // sets RESULT_OK only when applyNightMode returns false. Keys not listed set nothing.
      switch (key) {
      case "bookmarked_color":
      case "lt_generic_color":
      case "lt_text_color":
      case "lt_hyperlink_color":
      case "dt_text_color":
      case "dt_generic_color":
      case "dt_hyperlink_color":
      case "automatic_search_text_clear":
      case "persistent_search":
      case "note_position":
        getActivity().setResult(RESULT_OK);
        break;

      case "shake_action":
        getActivity().setResult(RESULT_OK);
        break;

      case "theme_auto":
        SelectColors.applyNightMode(prefs);
        break;

      case "theme":
        if (!SelectColors.applyNightMode(prefs))
          getActivity().setResult(RESULT_OK);
        break;

      case "mainfab_action":
        getActivity().setResult(RESULT_OK);
        break;

      case "fontsize2":
        updateFontSizeSummary();
        getActivity().setResult(RESULT_OK);
        break;
      }
    }

    private void updateFontSizeSummary() {
      var fontpref = (SeekBarPreference) findPreference("fontsize2");
      fontpref.setSummaryProvider(pref -> {
        // Integer arithmetic with 16 as 100 %: 16 shows "100 %", 20 shows "125 %", and 13 shows
        // "81 %" (1300/16 truncated).
        int fontSizePercent = ((SeekBarPreference) pref).getValue() * 100 / 16;
        return fontSizePercent + " %";
      });
    }
  }

  @Override
  public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
    var fragment = new SettingsFragment();
    Bundle args = new Bundle(1);
    // This is the argument key that PreferenceFragmentCompat hands to onCreatePreferences as
    // rootKey, so the new fragment shows only the chosen sub-screen.
    args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", pref.getKey());
    fragment.setArguments(args);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(IdRes.settings_container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutRes.preferences);

    // On recreation the fragment manager restores the existing fragment, so one is added only on
    // first creation.
    if (savedInstanceState == null) {
      var transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(IdRes.settings_container, new SettingsFragment());
      transaction.commit();
    }
    // The counter is incremented on every onCreate, including after recreation.
    DictionaryBase.settingsOpens += 1;
    Toolbar activity_toolbar = (Toolbar) findViewById(IdRes.toolbar);
    setSupportActionBar(activity_toolbar);
    var ab = getSupportActionBar();
    if (ab != null)
      ab.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The help item is added in code rather than inflated from a menu resource.
    menu.add(0, IdRes.help, 0, StringRes.help);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      finish();
      return true;
    } else if (itemId == IdRes.help) {
      Intent startHelp = new Intent(this, ShowHelp.class);
      // ShowHelp receives "dict#settings" as its "help" extra.
      startHelp.putExtra("help", "dict#settings");
      startActivity(startHelp);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
