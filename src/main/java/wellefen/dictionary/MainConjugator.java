/*
 * Shows the conjugation of one lemma as a list of tense titles and a scrolling list of conjugated
 * entries. Both fragments read "lang", "lemma" and "modifier" straight from the activity's Intent.
 * In the single-pane layout, the titles list sits in fragment_container, and picking a tense
 * replaces it with a Conjugation fragment scrolled to that tense, kept on the back stack. When a
 * conjugation_fragment is already present, onSelect just scrolls it. The static darkText and
 * ttsActive fields are set in onCreate and read by Conjugation when its view is built, so they
 * reflect the most recent activity creation.
 */
package wellefen.dictionary;

import resources.ArrayRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.MenuRes;
import resources.StringRes;

import app.dictionary.EntryClickListener;
import app.dictionary.ItemListAdapter;
import app.dictionary.TenseEntry;

import app.ui.ColorThemes;
import app.ui.NavigationCheck;

import conjugation.Conjugator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tools.TTSEngine;

public final class MainConjugator extends AppCompatActivity
  implements SelectionListener {

  /**
   * Static, so the value is shared by every instance and overwritten by each onCreate.
   */
  private static boolean darkText;
  private static boolean ttsActive;

  public static class TitlesFragment extends ListFragment {
    SelectionListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Activity activity = getActivity();
      var intent = activity.getIntent();
      String language = intent.getStringExtra("lang");
      String modifier = intent.getStringExtra("modifier");

      // A missing language, an unknown conjugator or a null tense array each finish the activity,
      // and the list is left without an adapter.
      String[] tenses = null;
      if (language != null) {
        var conj = Conjugator.forLanguage(language);
        if (conj != null) {
          tenses = conj.getTenses(modifier);
          if (tenses != null)
            setListAdapter(new ArrayAdapter<>(activity,
                                  android.R.layout.simple_list_item_activated_1,
                                  tenses));
          else activity.finish();
        } else activity.finish();
      } else activity.finish();

      // The host activity must implement SelectionListener; otherwise a ClassCastException naming
      // the activity is thrown.
      try {
        listener = (SelectionListener) activity;
      } catch (ClassCastException e) {
        throw new ClassCastException(activity +
                                     " must implement OnTitleSelectedListener");
      }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
      // The clicked index is passed on unchanged and is used as a row index in the conjugation
      // list, so the tense titles and the conjugated entries have to be in the same order.
      listener.onSelect(position);
      getListView().setItemChecked(position, true);
    }

    @Override
    public void onStart() {
      super.onStart();
      // Single choice mode when the conjugation pane is shown next to the list
      if (getParentFragmentManager().findFragmentById(IdRes.conjugation_fragment) != null)
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
  }

  public static class Conjugation extends Fragment
    implements EntryClickListener {
    TTSEngine tts;
    String lastSpokenLemma;
    SharedPreferences prefs;

    @Override
    public void onPause() {
      if (tts != null) tts.stop(true);
      super.onPause();
    }

    /**
     * The "dictionary" preference wins whenever it is set. Otherwise dictionary_code is used only
     * if it appears in the dictionaries array, else "en_US"; for example, a code missing from the
     * array falls back to "en_US".
     */
    String getDictionaryCode() {
      var languages = getResources().getStringArray(ArrayRes.dictionaries);
      String defaultDictionaryCode = "en_US";
      for (String lang : languages) {
        if (lang.equals(getString(StringRes.dictionary_code))) {
          defaultDictionaryCode = lang;
          break;
        }
      }
      return prefs.getString("dictionary", defaultDictionaryCode);
    }

    /**
     * Taps act as a toggle. A tap while speaking stops the speech; if it is on the entry that was
     * last spoken, it also clears lastSpokenLemma and returns, so a second tap only silences it. A
     * tap on another entry stops the speech and starts the new one.
     */
    @Override
    public void onEntrySelected(TenseEntry entry) {
      if (tts == null) return;
      if (tts.isSpeaking()) {
        try {
          tts.stop(false);
        } catch (IllegalStateException isex) {
          Log.e("MainConjugator", "speakpage: " + isex);
        }
        if (entry.title.equals(lastSpokenLemma)) {
          lastSpokenLemma = null;
          return;
        }
      }
      lastSpokenLemma = entry.title;
      // Slashes become spaces, and runs of newlines split the body into separate utterances; for
      // example "je suis\ntu es/t'es" gives ["je suis", "tu es t'es"]. A body of only newlines
      // yields no utterances, and nothing is spoken if setLanguage fails.
      String msg = entry.body.replaceAll("/", " ");
      String[] utterances = msg.split("\n+");
      if (utterances.length > 0 && tts.setLanguage(getDictionaryCode()))
        tts.speak(utterances);
    }

    /**
     * -1 means no tense has been chosen yet; the value is saved across recreation by
     * onSaveInstanceState.
     */
    int position = -1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("position", position);
    }

    /**
     * The position is recorded even when the list is missing, so the next onStart can scroll to
     * it.
     */
    void scrollToPosition(int position) {
      if (mRecList != null)
        mRecList.scrollToPosition(position);
      else Log.e("MainConjugator", "Conjugation, mRecList is null");
      this.position = position;
    }

    /**
     * A position passed in the arguments by onSelect takes precedence; without arguments, the last
     * recorded or restored position is reapplied unless it is still -1.
     */
    @Override
    public void onStart() {
      super.onStart();
      var args = getArguments();
      if (args != null)
        scrollToPosition(args.getInt("position"));
      else if (position != -1)
        scrollToPosition(position);
    }

    RecyclerView mRecList;

    @Override
    public View onCreateView(
                           LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
      // Restored before inflating so onStart can scroll to it.
      if (savedInstanceState != null)
        position = savedInstanceState.getInt("position");

      View content =
        inflater.inflate(LayoutRes.conjugation,
                         container, false);

      mRecList = content.findViewById(IdRes.conjugation_list);
      var llm = new LinearLayoutManager(inflater.getContext());
      llm.setOrientation(LinearLayoutManager.VERTICAL);
      mRecList.setLayoutManager(llm);

      Activity activity = getActivity();

      if (activity != null) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        var intent = activity.getIntent();
        String language = intent.getStringExtra("lang");
        String lemma = intent.getStringExtra("lemma");
        String modifier = intent.getStringExtra("modifier");

        // The rate preference is stored as a percentage: 100 gives 1.0f and 150 gives 1.5f.
        if (ttsActive) {
          tts = new TTSEngine(activity, null);
          tts.setSpeechRate(prefs.getInt("tts_rate", 100) / 100f);
        }

        var conj = Conjugator.forLanguage(language);
        if (conj != null) {
          // The adapter gets this fragment as its entry listener only when TTS is active, so taps
          // reach onEntrySelected only then.
          List<TenseEntry> items = conj.conjugate(lemma, modifier, false);
          if (items != null)
            mRecList.setAdapter(new ItemListAdapter(items, activity,
                                                    darkText,
                                                    ttsActive ? this : null));
        }
      } else Log.e("onCreateView", "parent activity is null!");
      return content;
    }

    @Override
    public void onDestroy() {
      // Stops any speech and shuts the engine down.
      if (tts != null) {
        tts.stop(false);
        tts.shutdown();
      }
      super.onDestroy();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // TTS stays on unless the caller passes "tts_active" as false.
    ttsActive = getIntent().getBooleanExtra("tts_active", true);
    setContentView(LayoutRes.conjugator);
    int colorIndex = SelectColors.getThemeIndex(PreferenceManager.getDefaultSharedPreferences(this), getResources());
    // darkText is true when the first color of the selected theme is not dark, so light themes get
    // dark text.
    darkText = !ColorThemes.isDark(ColorThemes.themeColors[colorIndex][0]);
    Toolbar activity_toolbar = findViewById(IdRes.toolbar);
    setSupportActionBar(activity_toolbar);
    var ab = getSupportActionBar();
    if (ab != null)
      ab.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this));
    String lemma = getIntent().getStringExtra("lemma");
    // The title becomes the conjugation_title string followed by the lemma in brackets.
    if (lemma != null)
      setTitle(getString(StringRes.conjugation_title) + " [" + getIntent().getStringExtra("lemma") + "]");

    // Only layouts with fragment_container get the titles fragment added here; other layouts get
    // no fragment from this method.
    if (findViewById(IdRes.fragment_container) != null) {
      // After recreation the fragment manager restores the existing fragments, and adding another
      // would duplicate it.
      if (savedInstanceState != null) return;

      if (getIntent().getStringExtra("lang") == null) finish();

      var firstFragment = new TitlesFragment();
      firstFragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(IdRes.fragment_container, firstFragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuRes.conjugator, menu);
    menu.findItem(IdRes.share)
      .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    } else if (id == IdRes.share) {
      // The text is rebuilt by conjugating again and joining each entry as title, newline, body,
      // newline, with the lemma as the subject. If no conjugator or entries are found, nothing is
      // shared, but the item still counts as handled.
      Intent intent = getIntent();
      String language = intent.getStringExtra("lang");
      String lemma = intent.getStringExtra("lemma");
      String modifier = intent.getStringExtra("modifier");
      var conj = Conjugator.forLanguage(language);
      if (conj != null) {
        List<TenseEntry> entries = conj.conjugate(lemma, modifier, false);
        if (entries != null) {
          StringBuilder sb = new StringBuilder(128);
          for (TenseEntry entry : entries) {
            sb.append(entry.title).append('\n').append(entry.body).append('\n');
          }
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
          sendIntent.putExtra(Intent.EXTRA_SUBJECT, lemma);
          sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
          Intent shareIntent = Intent.createChooser(sendIntent, getString(StringRes.share_via));
          startActivity(shareIntent);
        }
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSelect(int position) {
    Conjugation detailTextFragment =
      (Conjugation) getSupportFragmentManager().findFragmentById(IdRes.conjugation_fragment);

    if (detailTextFragment != null) {
      detailTextFragment.scrollToPosition(position);
    } else {
      var newFragment = new Conjugation();
      Bundle args = new Bundle();
      args.putInt("position", position);
      newFragment.setArguments(args);

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(IdRes.fragment_container, newFragment);
      transaction.addToBackStack(null);
      // commitAllowingStateLoss lets the replacement go through even after the activity state was
      // saved, at the cost of it not being restored if the activity is recreated.
      transaction.commitAllowingStateLoss();
    }
  }
}
