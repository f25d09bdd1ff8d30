/*
 * Shows the settings screen built from R.xml.preferences, with an up button on API 14 and later
 * that closes it. The "tts_play" entry is removed unless DictionaryBase.showSpeakPreference is
 * set, and enabled only when DictionaryBase.tts_play is also set. The "dictionary_language"
 * entry's summary shows the display name of the locale stored under "dictionary". Changing "theme"
 * sets RESULT_OK for the caller.
 */
package wellefen.dictionary;

import app.ui.AppUtils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import java.util.Locale;

public class PreferencesFromXML extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	PreferenceScreen mDictLanguage;
	SharedPreferences prefs;

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override    protected void onCreate(Bundle savedInstanceState)
    {  
        super.onCreate(savedInstanceState);
        // Must run before getPreferenceScreen, which returns the screen inflated here.
        addPreferencesFromResource(R.xml.preferences);
        if (Build.VERSION.SDK_INT >= 14)
        {
        	ActionBar ab = getActionBar();
        	if (ab != null)
        		ab.setDisplayHomeAsUpEnabled(true);
        }
        PreferenceScreen screen = getPreferenceScreen();
        prefs = screen.getSharedPreferences();
        if (DictionaryBase.showSpeakPreference)
        {
        	if (DictionaryBase.tts_play)
	            screen.findPreference("tts_play").setEnabled(true);
        }
        else
            screen.removePreference(screen.findPreference("tts_play"));
        // The cast needs the XML entry to be a PreferenceScreen.
        mDictLanguage = (PreferenceScreen)screen.findPreference("dictionary_language");
        setDictTitle();
        prefs = getPreferenceScreen().getSharedPreferences(); 
        prefs.registerOnSharedPreferenceChangeListener(this); 
    }
    
	private void setDictTitle()
	{
        // With no stored code the summary is left as it is.
        String dictionaryCode = prefs.getString("dictionary", null);
        if (dictionaryCode != null)
        {
	        Locale locale = AppUtils.parseLocale(dictionaryCode);
	        mDictLanguage.setSummary(locale.getDisplayName());
    	}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{ 
		// Other keys leave the activity's result untouched.
		if (key.equals("theme"))
			setResult(Activity.RESULT_OK);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the summary so a language chosen while this screen was hidden shows on return.
		setDictTitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	    case android.R.id.home:
	    	finish();
		    return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
}
