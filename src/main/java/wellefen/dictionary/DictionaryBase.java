/*
 * Runs the main dictionary screen. A query typed, spoken, scanned, tapped as a link or restored
 * from history goes through lookWord, which tries the in-memory page cache, then a per-language
 * content provider, then a background web request; handleResponse shows that request's answer only
 * if requestSeq still matches. Results are wrapped by buildPage with theme CSS and loaded into a
 * WebView, and a 'lang|word' tag on the word bar drives the speak, bookmark, note and share
 * buttons. Static state (the UserDB, the page cache, the usage counters) outlives each activity
 * instance: onCreate loads it, onStop saves the cache and onDestroy writes the counters. Links
 * inside the page, FAB taps, shakes and home-screen buttons all end in handleUrl or
 * dispatchAction, and speech runs on one replaceable background thread coordinated through the
 * pendingTts slot.
 */
package wellefen.dictionary;

import app.dictionary.PreferencesBackup;
import wellefen.dictionary.backend.UserDB;

import resources.ArrayRes;
import resources.BoolRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.MenuRes;
import resources.MipmapRes;
import resources.StringRes;

import app.ui.AppUtils;
import app.ui.BackupHelper;
import app.ui.BackupHost;
import app.ui.ColorThemes;
import app.ui.CrashReporter;
import app.ui.NavigationCheck;
import app.ui.NestedScrollWebView;
import app.ui.WebClient;
import app.ui.WebResponse;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import wellefen.dictionary.backend.SQLiteDowngradeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ShareToClipboardActivity;
import tools.TTSEngine;

/**
 * Abstract activity whose four interfaces let it host backups for BackupHelper, stop speech when
 * audio focus is lost, detect shakes from the accelerometer, and receive clicks from the
 * text-selection menu items it builds in onActionModeStarted.
 */
public abstract class DictionaryBase extends AppCompatActivity implements BackupHost, AudioManager.OnAudioFocusChangeListener, SensorEventListener, MenuItem.OnMenuItemClickListener {
    /**
     * Usage counters kept in statics so they survive re-creation. onCreate reads them from the
     * 'stats' preference and onDestroy writes them back as eleven '|'-separated fields, so the
     * field order in those two places must stay the same.
     */
    private static int savedStatA;
    private static int savedStatB;
    private static int webHitCount;
    public static int launchCount;
    public static int settingsOpens;
    private static int bookmarkOpens;
    private static int historyOpens;
    private static int notesOpens;
    public static int savedStatI;
    /**
     * Shared by every instance and by static helpers such as openNoteEditor, shareWord and
     * buildDiagnosticsReport. checkDatabaseVersion sets it to null when it finds a downgrade.
     */
    public static UserDB database;
    static boolean showSpeakPreference;
    static boolean tts_play;
    /**
     * Maps 'lang|word' keys to the HTML of a looked-up page. loadPageCache replaces it, saveCache
     * prunes it and writes it to cache1.ser, and the page speech command, note redraws and sharing
     * read from it.
     */
    public static ConcurrentHashMap pageCache;
    private static boolean firstRun;
    /**
     * Largest squared acceleration seen since the process started; only the diagnostics report
     * shows it.
     */
    private static double maxShakeAccel;
    /**
     * Once a hashed debug command sets this, lookWord skips the content-provider query, leaves the
     * cursor null and so falls through to the web lookup.
     */
    private static boolean skipProvider;
    private static int lookupCount;
    private static int localHitCount;
    /**
     * Up to API 29 backups go to a wellefen/dictionary folder, and after that to Downloads.
     */
    static final String backupDirectory = Build.VERSION.SDK_INT <= 29 ? "wellefen" + File.separator + "dictionary" : Environment.DIRECTORY_DOWNLOADS;
    /**
     * Latest speech worker; doTTS interrupts it before it starts the next one.
     */
    static Thread ttsThread = null;
    /**
     * Holds the cache-writing thread while it runs. saveCacheAsync starts a new writer only when
     * this is null, and saveCache clears it in its finally block, so at most one save runs at a
     * time.
     */
    static final AtomicReference cacheSaveThread = new AtomicReference<>();
    private static int tickCount = 0;
    /**
     * Latest web lookup worker; doWebLookup interrupts it before starting a replacement, and an
     * interrupted worker posts no result.
     */
    static Thread lookupThread = null;
    /**
     * Low-pass estimate of gravity on three axes. The first accelerometer sample seeds it while
     * gravityReady is false.
     */
    private static final float[] gravity = {0.0f, 0.0f, 0.0f};
    private static boolean gravityReady = false;
    /**
     * Accepts 'letters|anything|digits', for example 'en_US|ice cream|42'. bindBookmark splits at
     * the last '|', so the middle part may itself contain '|'.
     */
    static final Pattern bookmarkPattern = Pattern.compile("[\\p{L}_]+\\|.+?\\|[\\p{N}]+");
    private TTSEngine ttsEngine;
    private boolean keyboardShown;
    /**
     * Sequence number of web lookups. Each request takes the next value, and handleResponse shows
     * only the response that carries the current value.
     */
    private final AtomicInteger requestSeq = new AtomicInteger();
    /**
     * Back stack of 'lang|word' entries, with null marking the home screen; the head is the page
     * on screen. Background history threads and the UI thread both change it, so changes go
     * through synchronized blocks.
     */
    private LinkedList navStack;
    private WebView webView;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    private ActionMode actionMode;
    /**
     * Query waiting for onResume. It is set by search intents that arrive while paused, by results
     * from history, bookmarks, notes and OCR, and by a restored instance state.
     */
    private String pendingQuery;
    /**
     * URL returned by a list screen. onResume handles it before pendingQuery, and a query still
     * waiting is left for a later resume.
     */
    private String pendingUrl;
    private boolean resumed;
    /**
     * Notice queued by the remote-config thread or a debug command; onStop posts it as a
     * notification and clears it.
     */
    private RemoteNotice pendingNotice;
    private LinearLayout bottomBar;
    /**
     * Right-to-left layout flag for generated pages. It starts from the configuration's layout
     * direction, and showRawPage clears it.
     */
    private boolean rtl;
    /**
     * Its tag holds the current 'lang|word' string, or null on the home page and on error or
     * message pages. Speak, share, note, bookmark and list actions all read the word from this
     * tag.
     */
    protected LinearLayout wordBar;
    public SharedPreferences preferences;
    /**
     * Set in onCreate when backup.z is missing or older than a week; onDestroy then runs an
     * automatic backup.
     */
    private boolean backupDue;
    /**
     * HTML last passed to loadHtml, or the body part of a raw page. onResume reloads it after a
     * theme change so the new colors apply.
     */
    private String lastContent;
    /**
     * Trimmed text of the last lookWord call; showLookupError uses it to find a note for a failed
     * lookup.
     */
    private String lastQuery;
    /**
     * Chosen on a fresh start from the installed language packs and otherwise restored from the
     * saved state.
     */
    boolean autocomplete;
    private Handler randomHandler;
    private Spinner languageSpinner;
    AutoCompleteTextView autoCompleteView;
    SearchView searchView;
    MenuItem searchItem;
    /**
     * Accelerometer registered in onResume only when shake_action is set, and unregistered and
     * cleared in onPause.
     */
    private Sensor shakeSensor;
    boolean openSearch = false;
    /**
     * Slot for the speech command in progress; null means idle. stopTts and checkTtsFailure clear
     * it, and a worker reads it again just before speaking, so clearing the slot cancels speech
     * that has not started yet.
     */
    private final AtomicReference pendingTts = new AtomicReference<>();
    /**
     * lookWord sets this to true when the provider query gives no cursor, for example with no
     * language pack installed; showLookupError then shows a full error page instead of a short
     * snackbar.
     */
    private boolean notFound = false;
    /**
     * Duration in milliseconds of the last successful web request, or -1 when there is none.
     * fetchWebPage resets it before each request, and buildLookupUrl sends the previous value as
     * qt.
     */
    private long lookupMillis = -1L;
    /**
     * When true, onResume repaints the backgrounds and reloads lastContent. It is set on creation
     * and whenever the settings screen returns.
     */
    private boolean themeChanged = true;
    /**
     * Backup helper for this activity, saving into backupDirectory; performBackup and the backup
     * hint dialog use it through the host activity.
     */
    final BackupHelper backupHelper = new BackupHelper(this, this, true, backupDirectory);
    /**
     * Each launcher passes its result to onActivityResult under a fixed request code: 44 for
     * exportLauncher, 42 import, 43 saf, 100 speech, 101 ocr, 1 settings, 2 history, 3 bookmarks,
     * 7 notes and 5 ttsCheck. The routing there depends on these numbers, and onDestroy
     * unregisters all ten.
     */
    private final ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(44, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(42, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> safLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(43, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(100, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> ocrLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(101, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(1, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> historyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(2, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> bookmarksLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(3, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> notesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(7, result.getResultCode(), result.getData()));
    private final ActivityResultLauncher<Intent> ttsCheckLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(5, result.getResultCode(), result.getData()));
    /**
     * Drives the one-in-twenty chance in onResume of considering the backup hint.
     */
    final Random randomSource = new Random();

    /**
     * Repeating task started by a hashed debug command. Each run looks up a random word and posts
     * itself again one second later; every eighth run first switches to a random dictionary.
     * onPause removes it from randomHandler.
     */
    private final Runnable randomWordTask = new Runnable() {

        @Override
        public void run() {
            Log.i("DictionaryBase", "running..." + tickCount++);
            // tickCount was already incremented in the log line above, so the switch happens when
            // it reaches 8, 16, 24 and so on.
            if (((tickCount % 8) == 0)) {
                List dictionaries = Arrays.asList(getResources().getStringArray(ArrayRes.dictionaries));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dictionary", (String) dictionaries.get(new Random().nextInt(dictionaries.size())));
                editor.apply();
            }
            lookWord("@random@", false);
            randomHandler.postDelayed(this, 1000L);
        }
    };
    private long lastShakeMillis = 0L;
    private int shakeCount = 0;

    /**
     * Mirrors a 'lang|word' tag into the word bar: the tag, the visible word, the speak button
     * (shown only while the TTS engine is not closed), the bookmark and note tints read from the
     * database, and the bottom bar. A non-null word must contain '|'. Null clears the word and
     * hides the bar, the stop button and the bottom-bar actions.
     */
    private void updateWordBar(String word) {
        preferences.getString("mainfab_action", "null").equals("null");
        wordBar.setTag(word);
        if (word != null) {
            int sep = word.indexOf('|');
            String lang = word.substring(0, sep);
            String text = word.substring(sep + 1);
            ((TextView) findViewById(IdRes.word)).setText(text);
            ImageButton button = findViewById(IdRes.imageButtonSpeak);
            if (ttsEngine.getState() != TTSEngine.TtsState.closed) {
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(text);
                showSpeakButton();
            } else {
                button.setVisibility(View.GONE);
                hideSpeakButton();
            }
            wordBar.setVisibility(View.VISIBLE);
            ImageButton bookmarkButton = findViewById(IdRes.action_star_filled);
            // Bookmarks are keyed by the whole 'lang|word' string, notes by language and word
            // separately; both are looked up again on every page shown.
            if (database.hasBookmark(word)) {
                bookmarkButton.setColorFilter(preferences.getInt("bookmarked_color", Color.YELLOW));
            } else {
                // A white tint marks the not-set state.
                bookmarkButton.setColorFilter(Color.WHITE);
            }
            ImageButton noteButton = findViewById(IdRes.action_edit_note);
            if (database.hasNote(lang, text))
                noteButton.setColorFilter(Color.YELLOW);
            else noteButton.setColorFilter(Color.WHITE);
            if (bottomBar != null) {
                findViewById(IdRes.action_share).setVisibility(View.VISIBLE);
                findViewById(IdRes.action_edit_note).setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView) findViewById(IdRes.word)).setText("");
            wordBar.setVisibility(View.GONE);
            hideSpeakButton();
            if (bottomBar != null) {
                findViewById(IdRes.action_share).setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                findViewById(IdRes.action_edit_note).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the view tree depth-first so TextViews nested at any depth on the home screen take the
     * theme text color.
     */
    private void setTextColorRecursive(ViewGroup container, int color) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup)
                setTextColorRecursive((ViewGroup) child, color);
            else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Asks the system recognizer for free-form speech in the current dictionary language. The
     * result returns as request code 100 and is sent back to this app as an ACTION_SEARCH intent;
     * with no recognizer installed a snackbar appears instead.
     */
    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, currentLanguage(preferences, this));
        intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[0]);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(StringRes.speak_now));
        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(findViewById(android.R.id.content), StringRes.speech_error, Snackbar.LENGTH_SHORT).show();
            Log.w("DictionaryBase", "speech recognition activity not found");
        }
    }

    private void showWordOfDay() {
        lookWord("@wotd@", false);
    }

    /**
     * Reading the version is what reveals a downgrade. On SQLiteDowngradeException the shared
     * database is dropped and the activity hands over to Redirect.
     */
    private void checkDatabaseVersion() {
        try {
            Log.d("DictionaryBase", "userDB version: " + database.getDatabaseVersion());
        } catch (SQLiteDowngradeException e) {
            database = null;
            finish();
            startActivity(new Intent(this, Redirect.class));
        }
    }

    /**
     * Speaks only the word part of the tag; the snackbar appears when the engine is not ready yet,
     * and the command is queued anyway.
     */
    private void speakWord(View view) {
        Object tag = wordBar.getTag();
        if (tag instanceof String) {
            String word = (String) tag;
            word = word.substring(word.indexOf('|') + 1);
            if (ttsEngine.getState() != TTSEngine.TtsState.ready)
                Snackbar.make(findViewById(android.R.id.content), StringRes.speaking_all, Snackbar.LENGTH_SHORT).show();
            doTTS(new TtsCommand(TtsCommandType.word, word));
        }
    }

    /**
     * Flips the bookmark for the current tag in the database and retints the star. The timestamp
     * is stored in seconds (milliseconds divided by 1000).
     */
    private void toggleBookmark(ImageButton bookmarkButton, View view) {
        Object bookmarkData = wordBar.getTag();
        if (bookmarkData instanceof String) {
            if (database.hasBookmark((String) bookmarkData)) {
                database.deleteBookmark((String) bookmarkData);
                bookmarkButton.setColorFilter(Color.WHITE);
            } else {
                database.insertBookmark((String) bookmarkData, System.currentTimeMillis() / 1000L);
                bookmarkButton.setColorFilter(preferences.getInt("bookmarked_color", Color.YELLOW));
            }
        }
    }

    /**
     * The menu item id is the index that showFabMenu gave it, which points into menu_commands, so
     * the titles and commands arrays must stay aligned.
     */
    private boolean onFabMenuSelected(List commands, MenuItem menuItem) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mainfab_action", (String) commands.get(menuItem.getItemId()));
        editor.apply();
        configureFab(fab);
        return true;
    }

    /**
     * Posts a notice with a fixed notification id of 1, so a newer notice replaces one still
     * showing. A notice whose msgId equals the one stored under msg_id is dropped, so a server
     * message is shown once; notices without an id always post.
     */
    private void postNotification(RemoteNotice notice) {
        if (notice.msgId != null) {
            String lastId = preferences.getString("msg_id", null);
            if (notice.msgId.equals(lastId)) {
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("msg_id", notice.msgId);
            editor.apply();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(DrawableRes.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), MipmapRes.ic_launcher))
                .setContentTitle(notice.title).setContentText(notice.message).setAutoCancel(true);
        // On API 26 and later the notice uses the info_channel that createNotificationChannel
        // registered when the notice was queued.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("info_channel");
        }
        // Tapping opens the notice URL when there is one; otherwise the content intent is an empty
        // Intent.
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                notice.url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(notice.url)) : new Intent(),
                PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

    /**
     * Shown on long press of the FAB to choose its action. Each item's id is its index in the
     * resource arrays, skipping 'words_index' always and 'camera' for Russian when no back camera
     * exists.
     */
    private boolean showFabMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        List options = Arrays.asList(getResources().getStringArray(ArrayRes.menu_titles));
        List commands = Arrays.asList(getResources().getStringArray(ArrayRes.menu_commands));
        for (int i = 0; i < options.size(); i++) {
            if (((String) commands.get(i)).equals("camera") &&
                    currentLanguage(preferences, this).startsWith("ru")) {
                if (!AppUtils.isBackCameraAvailable(this))
                    continue;
            }
            if (((String) commands.get(i)).equals("words_index"))
                continue;
            menu.add(Menu.NONE, i, Menu.NONE, (CharSequence) options.get(i));
        }
        popup.setOnMenuItemClickListener(menuItem -> onFabMenuSelected(commands, menuItem));
        popup.show();
        return true;
    }

    /**
     * Turns page HTML into plain text for sharing and speech. Script, math and silence blocks are
     * cut before htmlToText. Then '*' and '|' become spaces, text between slashes is removed, and
     * with skipTts text in parentheses and brackets goes as well. Runs of three or more newlines
     * shrink to one blank line. For example, 'go (verb) [x]' with skipTts true keeps only 'go' and
     * spaces.
     */
    public static String cleanText(String src, boolean skipTts) {
        String removedPattern = skipTts ? "(\\(.+?\\))|(\\[.+?])|(/.+?/)" : "(/.+?/)";
        return AppUtils.htmlToText(src
                        .replaceAll("<script.+?</script>", "")
                        .replaceAll("<math.+?</math>", "")
                        .replaceAll("<silence.+?</silence>", ""), skipTts)
                .replaceAll("[*|]", " ")
                .replaceAll(removedPattern, "")
                .replaceAll("(\\n{3,})", "\n\n");
    }

    /**
     * Called on every global layout. The keyboard counts as open when the root view is more than
     * 150 dp taller than the content: with densityDpi 480 a 500 px gap gives 500*160 = 80000 >
     * 150*480 = 72000. While it is open the FAB hides; otherwise the FAB is inflated from its stub
     * the first time and configured from mainfab_action, or hidden when that is 'null'.
     */
    private void updateFabVisibility(View rootView) {
        if ((rootView.getRootView().getHeight() - rootView.getHeight()) * 160
                > 150 * getResources().getConfiguration().densityDpi) {
            // keyboard is shown
            keyboardShown = true;
            if (fab != null)
                fab.setVisibility(View.GONE);
        } else {
            // keyboard is not shown
            keyboardShown = false;
            if (!preferences.getString("mainfab_action", "null").equals("null")) {
                if (fab == null) {
                    ViewStub stub = findViewById(IdRes.stubFab);
                    if (stub != null) {
                        fab = (FloatingActionButton) stub.inflate();
                    } else {
                        fab = findViewById(IdRes.mainfab);
                    }
                }
                // A long press opens the chooser for the FAB action; a short press is wired in
                // configureFab.
                fab.setOnLongClickListener(v -> showFabMenu(v));
                configureFab(fab);
            } else {
                if (fab != null)
                    fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only on a fresh create. When the stored client_version already equals this build and no
     * fetch has happened today, a background thread asks the server for configuration. Otherwise
     * it records the version and, on the first install, shows the About dialog, so the first fetch
     * waits for a later launch.
     */
    private void fetchRemoteConfig() {
        String lastVersion = preferences.getString("client_version", null);
        String fetchDate = preferences.getString("config_date", null);
        if (lastVersion != null && lastVersion.equals("7.0-16cwo")) {
            if (fetchDate == null || !fetchDate.equals(AppUtils.getDate())) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            WebClient client = new WebClient();
                            SharedPreferences.Editor editor = preferences.edit();
                            // The date is saved before the request, so a failed fetch is not tried
                            // again on the same day.
                            editor.putString("config_date", AppUtils.getDate());
                            editor.apply();
                            String lang = Locale.getDefault().getLanguage();
                            String installId = getInstallId();
                            final int apilevel = Build.VERSION.SDK_INT;
                            WebResponse respData = client.fetch("https://thesaurus.example/wikiservice.php?getconfig=json&s=wellefen.dictionary-7.0-16cwo&l="
                                    + lang + "&uid=" + installId + "&al=" + apilevel, 0);
                            if (respData != null && respData.responseCode == 200) {
                                JSONObject jObj = new JSONObject(respData.content.toString());
                                String response = jObj.getString("response");
                                // The response is accepted only if its 'check' field equals the
                                // first 3 bytes of an MD5 digest of the salted response text,
                                // encoded as URL-safe Base64 without padding, which gives 4
                                // characters.
                                MessageDigest md = MessageDigest.getInstance("MD5");
                                md.update(("SALT_PREFIX" + response + "SALT_SUFFIX").getBytes());
                                String myCheck = Base64.encodeToString(md.digest(), 0, 3,
                                        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                                if (jObj.getString("check").equals(myCheck)) {
                                    JSONObject config = new JSONArray(response).getJSONObject(0);
                                    // Notices are queued only up to API 32, and onStop posts them
                                    // only up to API 32.
                                    if (config.has("msg") && apilevel <= 32) {
                                        boolean hasId = config.has("msgid");
                                        String url = null;
                                        String id = hasId ? config.getString("msgid") : null;
                                        if (config.has("url")) {
                                            url = config.getString("url");
                                        }
                                        if (apilevel >= 26)
                                            createNotificationChannel();
                                        pendingNotice = new RemoteNotice(getString(StringRes.app_name), config.getString("msg"), id, url);
                                    }
                                    // A non-empty 'languages' value replaces the stored
                                    // 'dictionaries' preference.
                                    if (config.has("languages")) {
                                        String dictionaries = config.getString("languages");
                                        if (!dictionaries.isEmpty()) {
                                            editor.putString("dictionaries", dictionaries);
                                            editor.apply();
                                        }
                                    }
                                } else Log.w("onCreate", "check failed");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }.start();
            }
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("client_version", "7.0-16cwo");
            if (lastVersion == null) {
                firstRun = true;
                new AboutDialog().show(getSupportFragmentManager(), "first");
            }
            editor.apply();
        }
    }

    /**
     * Receives the result of the selection script, which the WebView returns as a JSON string
     * literal. '"cat"' loses its quotes and is unescaped to cat, then goes to lookup, copy, web
     * search, speech or a PROCESS_TEXT app depending on the menu item. The action mode is closed
     * first, whatever the outcome.
     */
    private void handleSelectedText(MenuItem menuItem, String text) {
        if (actionMode != null) actionMode.finish();
        if (text == null) return;
        if (text.startsWith("\"")) text = text.substring(1);
        if (text.endsWith("\"")) text = text.substring(0, text.length() - 1);
        if (!text.isEmpty()) {
            String item = AppUtils.unescapeJava(text);
            int itemId = menuItem.getItemId();
            if (itemId == IdRes.action_lookup) {
                lookWord(item, true);
            } else if (itemId == IdRes.action_copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    try {
                        // A NullPointerException from setPrimaryClip shows an error toast instead
                        // of the copied message.
                        clipboard.setPrimaryClip(ClipData.newPlainText(item, item));
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), getString(StringRes.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(getApplicationContext(), getString(StringRes.copied), Toast.LENGTH_SHORT).show();
            } else if (itemId == IdRes.action_web_search) {
                Intent intentSearch = new Intent(Intent.ACTION_SEND);
                intentSearch.setType("text/plain");
                intentSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intentSearch.putExtra(Intent.EXTRA_SUBJECT, item);
                intentSearch.putExtra(Intent.EXTRA_TEXT, item);
                try {
                    startActivity(Intent.createChooser(intentSearch, getString(StringRes.share)));
                } catch (ActivityNotFoundException e) {
                    Log.d("DictionaryBase", "Intent.createChooser() not found");
                }
            } else if (itemId == IdRes.action_tts) {
                speakSegment(item);
            } else {
                // Items added by addProcessTextItems carry their own intent; the selected text is
                // put into it before that activity starts.
                if (menuItem.getGroupId() == IdRes.group_process_text) {
                    try {
                        menuItem.getIntent().putExtra(Intent.EXTRA_PROCESS_TEXT, item);
                        startActivity(menuItem.getIntent());
                    } catch (ActivityNotFoundException e) {
                        Log.d("DictionaryBase", "onMenuItemClick, item.getIntent() not found");
                    }
                    return;
                }
                Log.d("DictionaryBase", "onMenuItemClick, unexpected menu item:" + menuItem);
            }
        } else Log.d("DictionaryBase", "onMenuItemClick: nothing to process");
    }

    /**
     * Builds the web lookup URL. The trimmed word is Base64-encoded as URL-safe without padding,
     * and qc carries the first 2 bytes of an MD5 digest of the salted encoding, 3 characters once
     * encoded. The current dictionary, device language, install id, screen size and API level are
     * appended, then the optional parts below.
     */
    private String buildLookupUrl(String word) throws NoSuchAlgorithmException {
        String lang = currentLanguage(preferences, this);
        String deviceLanguage = Locale.getDefault().getLanguage();
        String encodedWord = Base64.encodeToString(word.trim().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(("SALT_PREFIX" + encodedWord + "SALT_SUFFIX").getBytes());
        String cookie = Base64.encodeToString(md.digest(), 0, 2,
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        String url = "https://thesaurus.example/wikiservice.php?v=2&q=" + encodedWord + "&qc=" + cookie +
                "&language=" + lang + "&s=wellefen.dictionary-7.0-16cwo&l=" + deviceLanguage +
                "&uid=" + getInstallId() + "&h=" + displayMetrics.heightPixels + "&w=" + displayMetrics.widthPixels +
                "&al=" + Build.VERSION.SDK_INT;
        String promoDate = preferences.getString("promo_date", null);
        if (!notFound)
            url += "&reason=notfound";
        if (promoDate != null)
            url += "&dz=" + promoDate;
        // lookupMillis still holds the time of the previous web request, because fetchWebPage
        // resets it only once the new request starts.
        if (lookupMillis != -1L)
            url += "&qt=" + lookupMillis;
        return url + "&cap=wn";
    }

    /**
     * Runs the action captured when configureFab wired the click, even if mainfab_action has
     * changed since.
     */
    private void runFabAction(String fabAction, View v) {
        dispatchAction(fabAction);
    }

    /**
     * Registers the info_channel used by postNotification. It needs API 26, and both callers check
     * the version first.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("info_channel", getString(StringRes.channel_description),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Opens the OCR plugin's store page from the install prompt; with no store app the failure is
     * only logged.
     */
    private void openOcrStorePage(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=wellefen.plugin.ocr"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
        }
    }

    /**
     * Base PROCESS_TEXT intent, used both to query apps that handle selected text and to build
     * their menu intents.
     */
    private Intent newProcessTextIntent() {
        return new Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Points the intent at the exact activity found by the query and marks the text as read-only
     * for the receiving activity.
     */
    private Intent buildProcessTextIntent(ResolveInfo resolveInfo) {
        Intent intent = newProcessTextIntent().putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        return intent.setClassName(activityInfo.packageName, activityInfo.name);
    }

    /**
     * Returns a fresh home ScrollView. On first use it inflates the stub. Later it empties the
     * container and destroys the WebView, so the next page load creates a new one through
     * makePage.
     */
    private ScrollView inflateResultView(boolean initializing) {
        if (initializing) {
            ViewStub stub = findViewById(IdRes.stubHomeview);
            stub.setLayoutResource(LayoutRes.scroller);
            return (ScrollView) stub.inflate();
        }
        ViewGroup container = findViewById(IdRes.framelayout_scroller);
        container.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        ScrollView scroller = (ScrollView) LayoutInflater.from(this).inflate(LayoutRes.scroller, container, false);
        container.addView(scroller);
        return scroller;
    }

    /**
     * Pulls the headword out of the page and removes its span from buf. 19 is the length of '<span
     * class="word">' and 7 the length of "</span>"; the closing tag is the first one after the
     * word span.
     */
    private String extractWord(StringBuilder buf) {
        int spanStart = buf.indexOf("<span class=\"word\">");
        if (spanStart != -1) {
            int spanEnd = buf.indexOf("</span>", spanStart);
            if (spanEnd != -1) {
                String word = buf.substring(spanStart + 19, spanEnd);
                buf.delete(spanStart, spanEnd + 7);
                // A '<hr>' that starts right where the span was is removed too, so the page does
                // not open with a rule.
                if (buf.indexOf("<hr>", spanStart) == spanStart)
                    buf.delete(spanStart, spanStart + 4);
                return word;
            }
        }
        return null;
    }

    /**
     * Loads an external page, here the mobile Wiktionary page for a word with ':', and scrolls to
     * the top. It returns quietly when no WebView could be made.
     */
    private void loadPageUrl(String url) {
        if (webView == null)
            makePage();
        if (webView == null) return;
        webView.loadUrl(url);
        NestedScrollView scroller = findViewById(IdRes.framelayout_scroller);
        if (scroller != null) scroller.scrollTo(0, 0);
    }

    /**
     * Speech callbacks arrive off the UI thread, so the icon reset is posted to it.
     */
    private void postSpeakReset() {
        runOnUiThread(this::resetSpeakIcon);
    }

    /**
     * Creates the WebView on demand inside the scroller frame. If the platform has no usable
     * WebView, the activity finishes and opens Redirect with a message; other runtime errors are
     * rethrown. Callers check webView for null afterwards, because the redirect path leaves it
     * unset.
     */
    private void makePage() {
        if (webView == null) {
            ViewGroup layout = findViewById(IdRes.framelayout_scroller);
            layout.removeAllViews();
            try {
                webView = new NestedScrollWebView(this);
            } catch (UnsupportedOperationException ignored) {
                Intent intent = new Intent(this, Redirect.class);
                intent.putExtra("message", getString(StringRes.exception_main_trwebview));
                finish();
                startActivity(intent);
                return;
            } catch (RuntimeException ex) {
                String msg = ex.getMessage();
                // Only the exception message separates a missing WebView package from other
                // RuntimeExceptions here.
                if (msg != null && (msg.contains("MissingWebViewPackageException") || msg.contains("android.webkit.WebView"))) {
                    Log.e("DictionaryBase", msg);
                    Intent intent = new Intent(this, Redirect.class);
                    intent.putExtra("message", getString(StringRes.exception_main_trwebview));
                    finish();
                    startActivity(intent);
                } else
                    throw ex;
                return;
            }
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(webView);

            // An alpha of 1 out of 255 makes the page almost fully transparent, so the container's
            // background shows through until onResume sets the theme color.
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

            bottomBar = findViewById(IdRes.bottombar);

            WebSettings webviewSettings = webView.getSettings();
            // JavaScript is needed for the selection script in onMenuItemClick and for the math
            // script that buildPage adds.
            webviewSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new DictionaryWebViewClient());
        }
    }

    /**
     * Shared router for FAB taps, shakes, 'action:' links and the home-screen buttons through
     * doAction. Unknown names, such as the 'null' default of the preferences, do nothing.
     */
    private void dispatchAction(String action) {
        switch (action) {
            case "favorites":
                openBookmarks();
                break;
            case "camera":
                // Camera capture needs a back camera; without one a snackbar explains this
                // instead.
                if (AppUtils.isBackCameraAvailable(this)) {
                    startOcrCapture();
                    break;
                }
                Snackbar.make(findViewById(android.R.id.content), StringRes.unsupported_ru, Snackbar.LENGTH_LONG).show();
                break;
            case "random":
                lookupRandom();
                break;
            case "search":
                // Does nothing until searchItem has been set; the query text is cleared after the
                // view expands.
                if (searchItem != null) {
                    searchItem.expandActionView();
                    if (searchView != null) searchView.setQuery("", false);
                }
                break;
            case "wod":
                showWordOfDay();
                break;
            case "home":
                showHome();
                break;
            case "notes":
                openNotes();
                break;
            case "share":
                // shareWord falls back to sharing the app itself when the tag is not a word.
                shareWord(wordBar.getTag(), this);
                break;
            case "history":
                openHistory();
                break;
            case "settings":
                openSettings();
                break;
            case "vocalsearch":
                startSpeechRecognition();
                break;
            case "editnote":
                openNoteEditor(wordBar.getTag(), this);
                break;
            case "help":
                Intent helpIntent = new Intent(this, ShowHelp.class);
                helpIntent.putExtra("help", "dict");
                startActivity(helpIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Exports dictionary.backup only when no folder access is needed: always up to API 29, and
     * later only when needsFolderAccess returns false.
     */
    public static void performBackup(SharedPreferences preferences, BackupHelper backupHelper, Resources resources) {
        if (Build.VERSION.SDK_INT <= 29 || !backupHelper.needsFolderAccess("dictionary.backup")) {
            int theme = SelectColors.getThemeIndex(preferences, resources);
            // The color is white on dark themes and black otherwise.
            backupHelper.exportBackup(ColorThemes.isDark(ColorThemes.themeColors[theme][0]) ? Color.WHITE : Color.BLACK, "dictionary.backup", "backup.z",
                    "wellefen.dictionary.FileProvider", MipmapRes.ic_launcher);
        }
    }

    /**
     * Runs the shake_action preference through the same router as the FAB; the time argument is
     * not used.
     */
    private void onShake(long now) {
        dispatchAction(preferences.getString("shake_action", "null"));
    }

    /**
     * Handles every URL the WebView tries to open. Returning true keeps the WebView from loading
     * it; false lets it load, which happens for https pages outside wiktionary.org wiki paths and
     * for the wiki cases noted below. Custom schemes trigger app actions, plain http opens an
     * external app, and anything else is read as a word link whose last path segment is looked up.
     */
    private boolean handleUrl(WebView webView, String url) {
        url = url.trim();
        // Following a store link records today's date as promo_date, which later lookup URLs send
        // as dz.
        if (url.startsWith("market:")) {
            try {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("promo_date", AppUtils.getDate());
                editor.apply();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        } else if (url.startsWith("tts:")) {
            Toast.makeText(this, StringRes.speaking_all, Toast.LENGTH_SHORT).show();
            stopTts(false);
            try {
                if (ttsEngine.setLanguage(currentLanguage(preferences, this))) {
                    ttsEngine.setSpeechRate(preferences.getInt("tts_rate",
                            100) / 100.f);
                    if (ttsEngine.speak(URLDecoder.decode(url.substring(4), "UTF-8"))
                            == TextToSpeech.ERROR)
                        Log.i("DictionaryBase", "overrideUrlLoading: TextToSpeech.ERROR");
                }
            } catch (UnsupportedEncodingException ignored) {
            }
            return true;
        } else if (url.startsWith("action:")) {
            try {
                dispatchAction(URLDecoder.decode(url.substring(7), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
            return true;
        } else if (url.startsWith("conj://")) {
            try {
                String[] params = URLDecoder.decode(url.substring(7), "UTF-8").split("/");
                Intent intent = new Intent(this, MainConjugator.class);
                int theme = SelectColors.getThemeIndex(preferences, getResources());
                intent.putExtra("light_theme", !ColorThemes.isDark(ColorThemes.themeColors[theme][0]));
                intent.putExtra("lang", params[0]);
                intent.putExtra("lemma", params[1]);
                intent.putExtra("modifier", params[2]);
                if (Build.VERSION.SDK_INT >= 24) {
                    if (isInMultiWindowMode())
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
            } catch (ActivityNotFoundException | UnsupportedEncodingException ignored) {
            }
            return true;
        } else if (url.startsWith("wikt://")) {
            try {
                url = URLDecoder.decode(url.substring(7), "UTF-8");
                int k = url.indexOf('/');
                if (k != -1) {
                    String tag = url.substring(0, k);
                    List languages = Arrays.asList(getResources().getStringArray(ArrayRes.dictionaries));
                    Iterator langIt = languages.iterator();
                    while (langIt.hasNext()) {
                        String lang = (String) langIt.next();
                        if (lang.startsWith(tag)) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("dictionary", lang);
                            editor.apply();
                            if (languageSpinner != null) {
                                String language = currentLanguage(preferences, this);
                                for (int i = 0; i < languages.size(); i++) {
                                    if (((String) languages.get(i)).equals(language)) {
                                        languageSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            } else
                                setTitle(AppUtils.parseLocale(currentLanguage(preferences, this)).getDisplayLanguage());
                            String word = url.substring(k + 1);
                            if (searchView != null
                                    && !preferences.getBoolean("automatic_search_text_clear", false))
                                searchView.setQuery(word, false);
                            lookWord(word, false);
                            break;
                        }
                    }
                }
            } catch (UnsupportedEncodingException ignored) {
            }
            return true;
        } else {
            boolean partial_url = false;
            if (url.startsWith("http:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
                }
                return true;
            } else if (url.startsWith("https:")) {
                // Only wiktionary.org wiki links are taken over; pages with ':' such as
                // namespaces, and URLs with a query, load in the WebView.
                int k = url.indexOf("wiktionary.org/wiki/");
                if (k != -1) {
                    url = url.substring(k);
                    if (url.contains(":") || url.contains("?"))
                        return false;
                    partial_url = true;
                } else return false;
            }
            if (url.startsWith("wi:"))
                url = url.substring(3);
            int k = url.lastIndexOf('/') + 1;
            if (k == url.length()) return true;
            String word;
            try {
                word = URLDecoder.decode(url.substring(k).replace('_', ' '), "UTF-8");
                // For wiktionary links the WebView loads the page itself when no word is shown, or
                // when the link names the word already shown.
                if (partial_url) {
                    Object tag;
                    if ((tag = wordBar.getTag()) == null)
                        return false;
                    if (tag instanceof String) {
                        String theWord = (String) tag;
                        int sep = theWord.indexOf('|');
                        if (sep != -1) theWord = theWord.substring(sep + 1);
                        if (theWord.equals(word)) return false;
                    }
                }
                int sep = word.indexOf('#');
                if (sep != -1) word = word.substring(0, sep);
                if (searchView != null && !preferences.getBoolean("automatic_search_text_clear", false))
                    searchView.setQuery(word, false);
                lookWord(word, false);
            } catch (UnsupportedEncodingException ignored) {
            }
            return true;
        }
    }

    /**
     * Wraps a result page for loadHtml. A note, if any, is stripped of tags, has its line breaks
     * turned into '<br>' and is framed in a fieldset placed before or after the text according to
     * note_position. A per-language Wiktionary attribution is formatted with the base language and
     * the word, spaces turned into underscores. A null text shows only these parts, and the word
     * bar gets 'lang|word'.
     */
    private void showLookupResult(String text, boolean fromHistory, String lang, String word, String note) {
        if (text == null)
            text = "";
        String header = null;
        String footer;
        if (note != null) {
            boolean noteAtFooter = preferences.getString("note_position", "footer").equals("footer");
            footer = "<fieldset><legend>" + getString(StringRes.note) + "</legend>" +
                    note.replaceAll("<.+?>", "").replace("\n", "<br>") + "</fieldset><br>";
            if (!noteAtFooter) {
                header = footer;
                footer = null;
            }
        } else {
            footer = null;
        }
        if (header != null) text = header + text;
        String template;
        switch (AppUtils.getBaseLanguage(lang)) {
            case "de":
                template = getString(StringRes.wiktionary_de);
                break;
            case "es":
                template = getString(StringRes.wiktionary_es);
                break;
            case "fr":
                template = getString(StringRes.wiktionary_fr);
                break;
            case "it":
                template = getString(StringRes.wiktionary_it);
                break;
            case "pt":
                template = getString(StringRes.wiktionary_pt);
                break;
            case "ru":
                template = getString(StringRes.wiktionary_ru);
                break;
            default:
                template = getString(StringRes.wiktionary);
                break;
        }
        if (template != null)
            text += "<small>" + String.format(template, AppUtils.getBaseLanguage(lang), word.replaceAll(" ", "_"))
                    + "</small><br><br>";
        loadHtml(footer != null ? text + footer : text, fromHistory, "text/html", "utf-8", lang + "|" + word);
    }

    /**
     * Opens the note editor for whatever the word bar currently holds.
     */
    private void editNoteClick(View view) {
        openNoteEditor(wordBar.getTag(), this);
    }

    /**
     * Builds an error page from the error icon asset and the message, adding the note when there
     * is one. Through showHtml it also clears the word bar.
     */
    private void showError(String message, String note) {
        String errMsg = "<img src=\"file:///android_asset/error_mark.png\" align='left' bgcolor='ff0000'>" +
                getString(StringRes.error) + "<hr><i>" + message + "</i>";
        if (note != null) {
            String noteText = "<fieldset><legend>" + getString(StringRes.note) + "</legend>" +
                    note.replaceAll("<.+?>", "").replace("\n", "<br>") + "</fieldset><br>";
            errMsg += noteText;
        }
        showHtml(errMsg, rtl);
    }

    /**
     * Static so other screens can open the editor for a 'lang|word' tag with its current note.
     * When this activity is the caller, the result returns as request code 6, which saves or
     * deletes the note and redraws the page.
     */
    public static void openNoteEditor(Object wordTag, Activity activity) {
        if (wordTag instanceof String) {
            try {
                Intent intent = new Intent(activity, EditNote.class);
                int sep = ((String) wordTag).indexOf('|');
                String language = ((String) wordTag).substring(0, sep);
                String term = ((String) wordTag).substring(sep + 1);
                intent.putExtra("note", database.getNote(language, term));
                intent.putExtra("lang", language);
                intent.putExtra("word", term);
                activity.startActivityForResult(intent, 6);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Shows a server 404 HTML page as sent. lastContent keeps only the part from '<body>' on, and
     * the theme CSS is inserted before the page's first '</style>' so its colors still match. The
     * empty base URL differs from loadHtml's asset base.
     */
    private void showRawPage(StringBuilder buf, String mime, String encoding) {
        updateWordBar(null);
        int start = buf.indexOf("<body>");
        if (start != -1) {
            int end = buf.indexOf("</body>");
            if (end != -1)
                lastContent = buf.substring(start, end);
            else lastContent = buf.substring(start);
        } else lastContent = buf.toString();
        rtl = false;
        int stylePos = buf.indexOf("</style>");
        if (stylePos != -1)
            buf.insert(stylePos, buildCss(preferences, getResources()));
        View scroll = findViewById(IdRes.framelayout_scroller);
        if (scroll != null) scroll.scrollTo(0, 0);
        if (webView == null) makePage();
        if (webView == null) return;
        webView.loadDataWithBaseURL("", buf.toString(), mime, encoding, null);
    }

    /**
     * Database health lines for a hashed debug command; separator is '<br>' when the result is
     * shown as HTML.
     */
    private static void appendDiagnostics(StringBuilder sb, String separator) {
        sb.append("Database integrity: ");
        sb.append(database.isIntegrityOk());
        sb.append(separator);
        sb.append("Database version: ");
        sb.append(database.getDatabaseVersion());
        sb.append(separator);
        sb.append("History count: ");
        sb.append(database.getHistoryCount());
        sb.append(separator);
        sb.append("Bookmarks count: ");
        sb.append(database.getBookmarksCount(null));
        sb.append(separator);
        sb.append("Notes count: ");
        sb.append(database.getNotesCount(null));
    }

    /**
     * Pages shown through here carry no word, so the word bar hides.
     */
    private void showHtml(String msg, boolean rightToLeft) {
        loadHtml(msg, rightToLeft, "text/html", "utf-8", null);
    }

    /**
     * Random 64-bit id created once and kept in preferences, then sent as uid. Long.toHexString
     * writes negative values in two's complement, so -1 becomes 'ffffffffffffffff'.
     */
    private String getInstallId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long id;
        if (!prefs.contains("briciola")) {
            id = new SecureRandom().nextLong();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("briciola", id);
            editor.apply();
        } else {
            id = prefs.getLong("briciola", 0L);
        }
        return Long.toHexString(id);
    }

    private void reloadContent(String content, boolean rtl, String word) {
        loadHtml(content, rtl, "text/html", "utf-8", word);
    }

    /**
     * Returns the stored dictionary code. The fallback is default_dictionary when that string
     * appears in the dictionaries array, else 'en_US'.
     */
    public static String currentLanguage(SharedPreferences preferences, Context context) {
        String fallback = "en_US";
        for (String each : context.getResources().getStringArray(ArrayRes.dictionaries)) {
            if (each.equals(context.getString(StringRes.default_dictionary))) {
                fallback = each;
                break;
            }
        }
        return preferences.getString("dictionary", fallback);
    }

    /**
     * Central page loader. It updates the word bar, keeps the raw HTML for theme reloads, wraps it
     * with buildPage and loads it against the asset folder, so relative files such as math.css and
     * error_mark.png resolve.
     */
    private void loadHtml(String html, boolean rightToLeft, String mime, String encoding, String word) {
        updateWordBar(word);
        lastContent = html;
        if (webView == null) makePage();
        if (webView == null) return;
        webView.loadDataWithBaseURL("file:///android_asset/", buildPage(html, rightToLeft, preferences, this), mime, encoding, null);
        NestedScrollView scroller = findViewById(IdRes.framelayout_scroller);
        if (scroller != null) scroller.scrollTo(0, 0);
    }

    /**
     * Dumps every stored preference as key=value lines for a hashed debug command.
     */
    private static void appendPreferences(StringBuilder sb, String separator, SharedPreferences preferences) {
        Map all = preferences.getAll();
        if (all != null) {
            for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
                sb.append(separator);
                sb.append((String) entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
        }
    }

    /**
     * notFound separates two failures. With no provider cursor, a full error page shows the status
     * code and message when known, or else a could-not-connect message, together with any note for
     * lastQuery. When a language pack answered, only a short not-found snackbar appears.
     */
    private void showLookupError(WebResponse resp) {
        if (notFound) {
            String note = database.getNote(currentLanguage(preferences, this), lastQuery);
            if (resp != null && resp.errorMessage != null)
                showError(getString(StringRes.error) + " " + resp.responseCode + " " + resp.errorMessage, note);
            else showError(getString(StringRes.could_not_connect), note);
        } else
            Snackbar.make(findViewById(android.R.id.content), getString(StringRes.not_found),
                    Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Masking with 0xffffff drops the alpha byte so each color fits #rrggbb. fontsize2 becomes em
     * in tenths: 16 gives round(16/1.6) = 10, so 1.0em, and 20 gives round(12.5) = 13, so 1.3em.
     */
    private static String buildCss(SharedPreferences sharedPref, Resources resources) {
        String css = "";
        int[] themeColors = SelectColors.loadColors(sharedPref, resources);
        int backgroundColor = themeColors[0];
        int textColor = themeColors[1];
        int linkColor = themeColors[2];
        int secondaryColor = themeColors[3];
        css += String.format(" A{color:#%06x;} body{background-color:#%06x;color:#%06x;margin-right:32px} hr{background-color:#%06x;color:#%06x;height:1px;border:0px;}",
                linkColor & 0xffffff, backgroundColor & 0xffffff, textColor & 0xffffff,
                secondaryColor & 0xffffff, secondaryColor & 0xffffff);
        // List-item line height is set only when it differs from the 100% default.
        String interlinea = sharedPref.getString("interlinea", "100%");
        if (!"100%".equals(interlinea)) {
            css += " li {line-height: " + interlinea + ";}";
        }
        int fontsize = sharedPref.getInt("fontsize2", 16);
        css += " body {" + (sharedPref.getBoolean("uppercase", false) ? "font-variant: small-caps;" : "") +
                "font-size:" + (Math.round(fontsize / 1.6) / 10.) + "em;padding:.6em;font-family:'RobotoRegular','Droid Sans',sans-serif}";
        return css;
    }

    /**
     * Runs on a background thread after each page shown. A history_size of 0 or less skips the
     * database; otherwise the entry is added with a timestamp in seconds and the history is
     * trimmed. The nav stack gets the entry unless it is already on top, so Back re-showing the
     * top entry does not stack a duplicate. putCache stores the HTML under the same 'lang|word'
     * key.
     */
    private void recordHistory(String word, String html, boolean putCache) {
        final String setRef = currentLanguage(preferences, this) + "|" + word;
        int size = Integer.parseInt(preferences.getString("history_size", "100"));
        if (size > 0) {
            database.insertHistory(currentLanguage(preferences, this) + "|" + word, System.currentTimeMillis() / 1000L);
            database.trimHistory(size);
        }
        // The UI thread pops and clears the same stack, under the same lock.
        synchronized (navStack) {
            String top = (String) navStack.peek();
            if (top == null || !top.equals(setRef))
                navStack.addFirst(setRef);
        }
        if (putCache)
            pageCache.put(currentLanguage(preferences, this) + "|" + word, html);
    }

    static StringBuilder buildDiagnosticsReport(Context context, String separator, TTSEngine.TtsState ttsState) {
        Runtime runtime = Runtime.getRuntime();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        int nightMode = resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        PackageManager packageManager = context.getPackageManager();
        StringBuilder sb = new StringBuilder(32);
        sb.append("wellefen.dictionary");
        sb.append("-");
        sb.append("7.0-16cwo");
        sb.append(separator);
        sb.append("Device: ");
        sb.append(Build.MANUFACTURER);
        sb.append(" ");
        sb.append(Build.MODEL);
        sb.append(separator);
        sb.append("Hardware: ");
        sb.append(Build.HARDWARE);
        sb.append(separator);
        sb.append("Android sdk: ");
        sb.append(Build.VERSION.SDK_INT);
        sb.append(", android release: ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(separator);
        sb.append("Width: ");
        sb.append(displayMetrics.widthPixels);
        sb.append(", height: ");
        sb.append(displayMetrics.heightPixels);
        sb.append(separator);
        sb.append("Dpi: ");
        sb.append(displayMetrics.densityDpi);
        sb.append(", is_tablet: ");
        sb.append(resources.getBoolean(BoolRes.is_tablet));
        sb.append(separator);
        sb.append("Theme: ");
        sb.append(preferences.contains("theme_auto") ? (Object) preferences.getBoolean("theme_auto", true) : "-");
        sb.append(':');
        sb.append(preferences.getString("theme", null));
        sb.append("|");
        sb.append(AppCompatDelegate.getDefaultNightMode());
        sb.append(':');
        sb.append(nightMode);
        sb.append(separator);
        sb.append("Locale: ");
        sb.append(Locale.getDefault());
        sb.append(separator);
        sb.append("Current heap size: ");
        sb.append(runtime.totalMemory() / 1024L);
        sb.append(" KB");
        sb.append(separator);
        sb.append("Used memory: ");
        sb.append((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
        sb.append(" KB");
        sb.append(separator);
        sb.append("TTS state: ");
        sb.append(ttsState);
        sb.append(separator);
        sb.append("Installer: ");
        // getInstallerPackageName names the package that installed the app, or null when it is
        // unknown.
        sb.append(packageManager.getInstallerPackageName("wellefen.dictionary"));
        sb.append(separator);
        sb.append("External storage: ");
        sb.append(Environment.getExternalStorageState());
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sb.append(separator);
        sb.append("Shake sensor available: ");
        sb.append(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
        sb.append(", max accel: ");
        sb.append(maxShakeAccel);
        String debugInfo = BackupHelper.getDebugInfo();
        if (debugInfo != null) {
            sb.append(separator);
            sb.append("Debug info: ");
            sb.append(debugInfo);
        }
        sb.append(separator);
        sb.append("Cache: ");
        sb.append(pageCache.size());
        sb.append(separator);
        sb.append("History: ");
        sb.append(database.getHistoryCount());
        sb.append(separator);
        sb.append("Bookmarks: ");
        sb.append(database.getBookmarksCount(null));
        sb.append(separator);
        sb.append("Notes: ");
        sb.append(database.getNotesCount(null));
        // The age of backup.z in seconds, the same file onCreate checks to set backupDue.
        File ext = context.getExternalFilesDir(null);
        if (ext != null) {
            File last = new File(ext, "backup.z");
            if (last.exists()) {
                long age = System.currentTimeMillis() - last.lastModified();
                sb.append(separator);
                sb.append("Auto-backup file is ");
                sb.append(age / 1000L);
                sb.append(" seconds old");
            }
        }
        return sb;
    }

    // replaces attribute text inside the opening tags of the given elements
    private static void replaceInTags(StringBuilder html, String[] tags, String[] targets, String[] replacements) {
        // For each tag name, scans every '<tag' occurrence and edits it only when its next '>'
        // comes before any further '<'. Only the text between the tag name and '>' changes, and
        // pos moves by the length change so the scan resumes at that same '>'. Example: '<td
        // bgcolor=#eee>' becomes '<td dummy1=#eee>'.
        for (String tag : tags) {
            int tagLength = tag.length();
            String opening = "<" + tag;
            int pos = 0;
            while (pos < html.length()) {
                int start = html.indexOf(opening, pos);
                if (start == -1) {
                    break;
                }
                // start + tagLength points at the last letter of the tag name, so the searches for
                // '>' and '<' cannot hit the opening '<' itself.
                int afterTag = start + tagLength;
                int close = html.indexOf(">", afterTag);
                if (close == -1) {
                    break;
                }
                int nextOpen = html.indexOf("<", afterTag);
                if (nextOpen == -1 || nextOpen > close) {
                    int attrStart = start + 1 + tagLength;
                    if (attrStart < close) {
                        String attributes = html.substring(attrStart, close);
                        int oldLength = attributes.length();
                        for (int i = 0; i < targets.length; i++) {
                            attributes = attributes.replace(targets[i], replacements[i]);
                        }
                        html.replace(attrStart, close, attributes);
                        pos = close + attributes.length() - oldLength;
                        continue;
                    }
                }
                // An opening with no attributes, or with a '<' before its '>', is skipped by
                // moving past its name.
                pos = start + opening.length();
            }
        }
    }

    public static String getVersionName() {
        return "7.0";
    }

    private void lookupRandom() {
        lookWord("@random@", false);
    }

    /**
     * Takes intents from onCreate and onNewIntent. A search query with a 'language' extra switches
     * the dictionary first; while resumed the query is looked up at once, otherwise it waits in
     * pendingQuery for onResume. The OPENSEARCH action only sets openSearch. Any other intent on a
     * fresh create with an empty stack pushes the null home marker, which gives Back a bottom
     * entry. Arriving while resumed also sends a 'resumed trap' report.
     */
    private void handleIntent(Intent intent, boolean oncreate) {
        String action = intent.getAction();
        if (resumed)
            CrashReporter.sendReport(this, "wellefen.dictionary-7.0-16cwo", "resumed trap, oncreate: " + oncreate
                    + ", action: " + action, true, getClass().getName());
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                String lang = intent.getStringExtra("language");
                if (lang != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("dictionary", lang);
                    editor.apply();
                }
                if (resumed) {
                    lookWord(query, true);
                } else pendingQuery = query;
            }
        } else if ("wellefen.intent.action.OPENSEARCH".equals(action)) {
            openSearch = true;
        } else if (oncreate && navStack.isEmpty())
            navStack.addFirst(null);
    }

    /**
     * Wraps a fragment in a full HTML page with theme CSS. On dark themes, table background
     * attributes are renamed to dummy names so tables lose their light backgrounds; for Portuguese
     * and Italian only table and th tags change, so td and tr keep their colors. Math markup
     * becomes spans that jsMath from the assets processes.
     */
    public static String buildPage(String html, boolean rtl, SharedPreferences preferences, Context context) {
        int theme = SelectColors.getThemeIndex(preferences, context.getResources());
        if (ColorThemes.isDark(ColorThemes.themeColors[theme][0]) && html.contains("<table")) {
            StringBuilder tables = new StringBuilder(html);
            String language = currentLanguage(preferences, context);
            if (!language.startsWith("pt") && !language.startsWith("it")) {
                replaceInTags(tables, new String[]{"table", "td", "th", "tr"}, new String[]{"background:", "bgcolor="},
                        new String[]{"dummy0:", "dummy1="});
            } else {
                replaceInTags(tables, new String[]{"table", "th"}, new String[]{"background:", "bgcolor="},
                        new String[]{"dummy0:", "dummy1="});
            }
            html = tables.toString();
        }
        boolean hasMath = html.contains("<math");
        StringBuilder page = new StringBuilder(128);
        page.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        if (rtl) {
            page.append("<html dir ='rtl'>");
        } else {
            page.append("<html>");
        }
        page.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        page.append("<style type=\"text/css\">");
        String css = buildCss(preferences, context.getResources());
        // The three-step swap exchanges 'left' and 'right' without clashing: 'left' first becomes
        // NUL, 'right' then becomes 'left', and NUL finally becomes 'right', so
        // 'margin-right:32px' turns into 'margin-left:32px'.
        page.append(rtl ? css.replaceAll("left", "\0").replaceAll("right", "left").replaceAll("\0", "right") : css);
        String style = " dt{font-weight:bold;margin-bottom:.1em} dl{margin-top:.2em} dd{line-height:1.5em;margin-left:1.6em;margin-bottom:.1em} ul,ol{margin-top:.5em}.head{line-height:140%;font-weight:bold;font-size:115%;font-style:italic} .expand{display:none;}.softbtnline{border-style:solid;border-width:2px;border-radius:1em;font-size:1em;padding:0.2em 0.4em 0.2em 0.4em;text-decoration:none;}table,th,td{border:1px solid;border-collapse:collapse;}th,td{padding:4px;} .noborder{border:0px}A{text-decoration:none}";
        page.append(rtl ? style.replaceAll("left", "\0").replaceAll("right", "left").replaceAll("\0", "right") : style);
        page.append("</style>");
        if (hasMath) {
            page.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/math.css\"><script src=\"file:///android_asset/jsMathc.js\" type=\"text/javascript\"></script>");
        }
        page.append("</head><body>");
        if (hasMath) {
            page.append(html.replace("<math", "<span class=\"math\"").replace("</math>", "</span>"));
        } else {
            page.append(html);
        }
        if (hasMath) {
            page.append("<script>jsMath.Process(document,120,'");
            page.append(context.getString(StringRes.speaking_all));
            page.append("');</script>");
        }
        // The trailing breaks leave space below the last line of the page.
        return page.append("<br><br></body></html>").toString();
    }

    /**
     * Hides the stop/speak button in the bottom bar, which some layouts do not have.
     */
    private void hideSpeakButton() {
        ImageButton button = findViewById(IdRes.imageButtonStopSpeaking);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a non-fatal report tagged with this build and class name.
     */
    private void reportError(String message) {
        CrashReporter.sendReport(this, "wellefen.dictionary-7.0-16cwo", message, false, getClass().getName());
    }

    // Adds context menu entries using PROCESS_TEXT intents
    private void addProcessTextItems(Menu menu) {
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(newProcessTextIntent(), 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Only activities from packages whose name contains 'google' are added. The position
            // in the query result is the item's order, and every item routes its click back
            // through onMenuItemClick.
            if (activityInfo != null && activityInfo.packageName.contains("google")) {
                CharSequence label = resolveInfo.loadLabel(getPackageManager());
                menu.add(IdRes.group_process_text, 0, i, label).setIntent(buildProcessTextIntent(resolveInfo))
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                        .setOnMenuItemClickListener(this);
            }
        }
    }

    /**
     * Posting the recreate with a 1 ms delay lets the current callback, such as the settings
     * result, finish first.
     */
    private void recreateActivity() {
        new Handler().postDelayed(this::recreate, 1L);
    }

    /**
     * Checks one bookmark string from a backup and binds it. 'en_US|cat|42' gives key 'en_US|cat'
     * and time 42, and times later than now are lowered to now. Strings that do not match
     * bookmarkPattern are logged and give false.
     */
    private static boolean bindBookmark(long now, SQLiteStatement stmt, String value) {
        if (bookmarkPattern.matcher(value).matches()) {
            int sep = value.lastIndexOf('|');
            String key = value.substring(0, sep);
            long timestamp = Long.parseLong(value.substring(sep + 1));
            long clamped = timestamp <= now ? timestamp : now;
            stmt.bindString(1, key);
            stmt.bindLong(2, clamped);
            return true;
        }
        Log.w("DictionaryBase", "decodeBackup, invalid bookmark found: " + value);
        return false;
    }

    /**
     * Always starts from a new empty map, so a missing, unreadable or unexpected cache file leaves
     * an empty cache rather than the old one.
     */
    public static ConcurrentHashMap loadPageCache(Context context) {
        pageCache = new ConcurrentHashMap<>();
        try (FileInputStream inFile = context.openFileInput("cache1.ser");
             ObjectInputStream inStream = new ObjectInputStream(inFile)) {
            Object obj = inStream.readObject();
            if (obj instanceof ConcurrentHashMap)
                pageCache = (ConcurrentHashMap) obj;
        } catch (FileNotFoundException ignored) {
        } catch (IOException | ClassNotFoundException e) {
            Log.d("DictionaryBase", "Unable to unserialize cache: " + e.getMessage());
        }
        return pageCache;
    }

    /**
     * Binds statement columns 1 to 6 from array positions 0 to 5, with position 2 parsed as the
     * long timestamp. Any missing or bad value is logged and gives false.
     */
    private static boolean bindNote(SQLiteStatement stmt, JSONArray line) {
        try {
            final long timestamp = Long.parseLong(line.getString(2));
            stmt.bindString(1, line.getString(0));
            stmt.bindString(2, line.getString(1));
            stmt.bindLong(3, timestamp);
            stmt.bindString(4, line.getString(3));
            stmt.bindString(5, line.getString(4));
            stmt.bindString(6, line.getString(5));
            return true;
        } catch (Exception ex) {
            Log.w("DictionaryBase", ex);
            return false;
        }
    }

    /**
     * setDisplayOptions replaces all options. Away from home, when NavigationCheck reports no back
     * button, it uses 4 (DISPLAY_HOME_AS_UP); otherwise it uses 2 (DISPLAY_SHOW_HOME).
     */
    private void setHomeButton(boolean atHome) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!atHome && !NavigationCheck.hasBackButton(this))
                actionBar.setDisplayOptions(4);
            else
                actionBar.setDisplayOptions(2);
        }
    }

    /**
     * Restores the speaker icon when speech ends or stops.
     */
    private void resetSpeakIcon() {
        ImageButton button = findViewById(IdRes.imageButtonStopSpeaking);
        if (button != null) {
            button.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_volume_24dp));
        }
    }

    /**
     * Themed home screen. The notes shortcut appears only after the notes list has been opened at
     * least once, the camera shortcut only when the OCR plugin is installed, and the search
     * shortcut only with persistent_search.
     */
    private void showHomeView(boolean isInitializing) {
        ScrollView scroll = inflateResultView(isInitializing);
        int[] themeColors = SelectColors.loadColors(preferences, getResources());
        scroll.setBackgroundColor(themeColors[0]);
        setTextColorRecursive(scroll, themeColors[1]);
        if (!preferences.getBoolean("persistent_search", false)) {
            scroll.findViewById(IdRes.search1).setVisibility(View.GONE);
        }
        if (notesOpens > 0) {
            scroll.findViewById(IdRes.notes).setVisibility(View.VISIBLE);
        }
        if (AppUtils.isPackageInstalled("wellefen.plugin.ocr", getPackageManager())) {
            scroll.findViewById(IdRes.camera).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps only pages whose keys appear in history, bookmarks or notes, then serializes the map
     * to cache1.ser in private app storage. Errors are logged and the write abandoned, and the
     * finally block frees cacheSaveThread so the next save can start.
     */
    private void saveCache() {
        HashSet keep = new HashSet<>();
        keep.addAll(database.getHistory(false));
        keep.addAll(database.getBookmarks(false, null));
        keep.addAll(database.getNotes(false, null));
        pageCache.keySet().retainAll(keep);
        try (FileOutputStream outFile = openFileOutput("cache1.ser", Context.MODE_PRIVATE)) {
            new ObjectOutputStream(outFile).writeObject(pageCache);
        } catch (InterruptedIOException e) {
            Log.d("DictionaryBase", "doFileWrite.InterruptedIOException", e);
        } catch (IOException ex) {
            Log.d("DictionaryBase", "Unable to serialize cache: " + ex.getMessage());
        } catch (NullPointerException ex) {
            Log.d("DictionaryBase", "NullPointer exception: " + ex.getMessage());
        } finally {
            cacheSaveThread.lazySet(null);
        }
    }

    /**
     * Inflates the progress bar from its stub the first time it is shown; hiding before that does
     * nothing.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            if (progressBar == null) {
                ViewStub stub = findViewById(IdRes.stubProgressBar);
                progressBar = (ProgressBar) stub.inflate();
            }
            progressBar.setVisibility(View.VISIBLE);
        } else if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the UI thread after a worker finishes. If a command was still pending and the engine
     * is failed or closed, a dialog offers the system speech settings; the slot is cleared either
     * way.
     */
    private void checkTtsFailure() {
        boolean wasFailure = pendingTts.get() != null &&
                (ttsEngine.getState() == TTSEngine.TtsState.failed ||
                        ttsEngine.getState() == TTSEngine.TtsState.closed);
        pendingTts.set(null);
        if (wasFailure) {
            new TtsFailureDialog().show(getSupportFragmentManager(), "tts_failure");
        }
    }

    /**
     * Sets the FAB icon and label for mainfab_action. Actions without an icon here, such as 'wod',
     * 'settings' or 'help', hide the FAB instead.
     */
    private void configureFab(FloatingActionButton fab) {
        String fabAction = preferences.getString("mainfab_action", "null");
        switch (fabAction) {
            case "favorites":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_star_white_36dp));
                fab.setContentDescription(getString(StringRes.bookmarks));
                break;
            case "camera":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_camera_24dp));
                fab.setContentDescription(getString(StringRes.camera));
                break;
            case "random":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_shuffle_white_24dp));
                fab.setContentDescription(getString(StringRes.random_word));
                break;
            case "search":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_search_white_24dp));
                fab.setContentDescription(getString(StringRes.lookup));
                break;
            case "home":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_home_white_48dp));
                fab.setContentDescription(getString(StringRes.action_home));
                break;
            case "notes":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_note_white_48dp));
                fab.setContentDescription(getString(StringRes.notes));
                break;
            case "share":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_share_white_24dp));
                fab.setContentDescription(getString(StringRes.share));
                break;
            case "history":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_history_white_48dp));
                fab.setContentDescription(getString(StringRes.history));
                break;
            case "vocalsearch":
                fab.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_mic_white_24dp));
                fab.setContentDescription(getString(StringRes.lookup));
                break;
            case "editnote":
                fab.setImageDrawable(AppCompatResources.getDrawable(this, DrawableRes.ic_create_white_24dp));
                fab.setContentDescription(getString(StringRes.edit_note));
                break;
            default:
                fab.hide();
                return;
        }
        fab.setOnClickListener(v -> runFabAction(fabAction, v));
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Body of the worker that doTTS starts. getAndSet lets the first worker take the slot; a
     * worker arriving while it is set puts its own command there and only logs. 'word' and
     * 'segment' set the current language and speak the text, re-reading the slot so a stopTts in
     * between cancels. 'page' uses the text as a 'lang|word' cache key and speaks the cached page
     * with its note.
     */
    private void runTtsCommand(TtsCommand command) {
        if (pendingTts.getAndSet(command) == null) {
            switch (((TtsCommand) pendingTts.get()).type) {
                case word:
                    if (ttsEngine.setLanguage(currentLanguage(preferences, this))) {
                        if (pendingTts.get() != null)
                            if (ttsEngine.speak(((TtsCommand) pendingTts.get()).text)
                                    == TextToSpeech.ERROR)
                                Log.i("DictionaryBase", "DoTTS.Thread(TtsCommandType.word): " +
                                        "TextToSpeech.ERROR");
                    }
                    break;
                case page:
                    String text = ((TtsCommand) pendingTts.get()).text;
                    int separator = text.indexOf('|');
                    String lang = text.substring(0, separator);
                    String word = text.substring((separator + 1));
                    String html = (String) pageCache.get(text);
                    if (html != null
                            && ttsEngine.setLanguage(lang)) {
                        speakText(word, html, database.getNote(lang, word));
                    }
                    break;
                case segment:
                    if (ttsEngine.setLanguage(currentLanguage(preferences, this))) {
                        if (pendingTts.get() != null)
                            if (ttsEngine.speak(((TtsCommand) pendingTts.get()).text)
                                    == TextToSpeech.ERROR)
                                Log.i("DictionaryBase", "DoTTS.Thread(TtsCommandType.segment)" +
                                        ": TextToSpeech.ERROR");
                    }
                    break;
                default:
                    Log.d("DictionaryBase", "DoTTS.Thread, unexpected tts: " + pendingTts.get());
            }
            // An interrupted worker was replaced, so it clears the slot and skips the failure
            // dialog.
            if (!Thread.currentThread().isInterrupted())
                runOnUiThread(this::checkTtsFailure);
            else pendingTts.set(null);
        } else {
            Log.d("DictionaryBase", "DoTTS.Thread, already running");
        }
    }

    /**
     * Share button handler for the current word-bar tag.
     */
    private void shareCurrent(View view) {
        shareWord(wordBar.getTag(), this);
    }

    /**
     * Called on a background thread after a web result, so the new page is stored in the cache as
     * well as in history.
     */
    private void recordWebLookup(String word, String html) {
        recordHistory(word, html, true);
    }

    /**
     * Shares a 'lang|word' tag as a Wiktionary link built from the first two letters of the
     * language, followed by the cached page as plain text and any note; 'en_US|ice cream' links to
     * the en Wiktionary page for ice_cream. A tag that is not a word, or a missing chooser, falls
     * through to sharing the app's store page.
     */
    private static void shareWord(Object text, Activity activity) {
        Context app = activity.getApplicationContext();
        if (text instanceof String) {
            String word, lang;
            String entry = (String) text;
            int sep = entry.indexOf('|');
            lang = entry.substring(0, sep);
            word = entry.substring(sep + 1);
            String content = (String) pageCache.get(text);
            try {
                String note = database.getNote(lang, word);
                if (content != null && note != null)
                    content += "\n\n" + app.getString(StringRes.note) + "\n" + note;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra(Intent.EXTRA_SUBJECT, word);
                String msg = "http://" + lang.substring(0, 2) + ".wiktionary.org/wiki/" +
                        URLEncoder.encode(word.replaceAll(" ", "_"), "UTF-8") +
                        (content != null ? "\n" + cleanText(content, false) : "");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                Intent chooser = Intent.createChooser(intent, app.getString(StringRes.share));

                // offers a copy-to-clipboard target unless Google Drive is installed
                if (!AppUtils.isPackageInstalled("com.google.android.apps.docs", activity.getPackageManager()))
                {
                    Intent clipboardIntent = new Intent(activity, ShareToClipboardActivity.class);
                    clipboardIntent.putExtra(Intent.EXTRA_SUBJECT, word);
                    clipboardIntent.putExtra(Intent.EXTRA_TEXT, word +
                            (content != null ? "\n\n" + cleanText(content, false) : ""));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{clipboardIntent});
                }

                activity.startActivity(chooser);
                return;
            } catch (ActivityNotFoundException e) {
                Log.d("DictionaryBase", "Intent.createChooser() not found");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_SUBJECT, app.getString(StringRes.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, app.getString(StringRes.app_share_with) + "\n\nhttps://play.google.com/store/apps/details?id=wellefen.dictionary");
        activity.startActivity(Intent.createChooser(intent, app.getString(StringRes.share)));
    }

    /**
     * Runs on the UI thread. A response is dropped unless its id, with the sign that marks user
     * lookups removed, equals requestSeq: after lookups 1 and 2, a late reply for 1 finds
     * requestSeq at 2 and is ignored. On 200 the text between the two marker comments is cut out
     * (14 is a marker's length) and shown, spoken when tts_play is on, and recorded on a
     * background thread.
     */
    private void handleResponse(final WebResponse resp, boolean userLookup, final String word) {
        setProgressVisible(false);
        if (requestSeq.get() == Math.abs(resp.requestId)) {
            final int respCode = resp.responseCode;
            if (respCode == 200) {
                webHitCount++;
                int start = resp.content.indexOf("<!--YhCrAnA-->");
                int end = resp.content.indexOf("<!--yHcRaNa-->");
                if (start != -1 && end != -1) {
                    StringBuilder text = new StringBuilder(resp.content.substring(start + 14, end));
                    // A page without a word span is shown under the word that was looked up.
                    final String found = extractWord(text);
                    final String outWord = found != null ? found : word;
                    final String body = text.toString();
                    String note = database.getNote(currentLanguage(preferences, this), outWord);
                    showLookupResult(body, false, currentLanguage(preferences, this), outWord, note);
                    if (preferences.getBoolean("tts_play", false) && ttsEngine.setLanguage(currentLanguage(preferences, this)))
                        speakText(outWord, text.toString(), note);
                    new Thread(() -> recordWebLookup(outWord, body)).start();
                } else {
                    showLookupError(null);
                    Log.d("DictionaryBase", "debug=" + resp.content);
                }
            } else if (respCode == 404) {
                if (resp.content != null && resp.content.length() > 0 && resp.mimeType.equals("text/html"))
                    showRawPage(resp.content, resp.mimeType, resp.encoding);
                else if (userLookup) {
                    if (word.contains(":")) {
                        String lang = currentLanguage(preferences, this);
                        try {
                            loadPageUrl("https://" + lang.substring(0, 2) + ".m.wiktionary.org/wiki/" +
                                    URLEncoder.encode(word, "UTF-8"));
                            return;
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    }
                    Snackbar.make(findViewById(android.R.id.content), getString(StringRes.not_found), Snackbar.LENGTH_SHORT).show();
                } else Log.i("DictionaryBase", "!up: not found");
            } else if (respCode >= 500 && respCode < 600) {
                Snackbar.make(findViewById(android.R.id.content), getString(StringRes.server_unavailable), Snackbar.LENGTH_SHORT).show();
            } else {
                if (userLookup) showLookupError(resp);
                else Log.i("DictionaryBase", "!up: rc = " + resp.responseCode);
            }
        }
    }

    /**
     * Posted when the request itself failed; with no response the generic error path is used.
     */
    private void handleNetworkError(IOException e) {
        setProgressVisible(false);
        showLookupError(null);
    }

    /**
     * Runs on the lookup thread. The user-lookup flag travels as a negative request id, and the
     * stats header is built from counters and database counts and left out if any count throws. A
     * newer lookup interrupts this thread, and an interrupted thread posts nothing back.
     */
    private void fetchWebPage(boolean userLookup, final String url, final String word) {
        try {
            WebClient client = new WebClient();
            lookupMillis = -1L;
            long startMillis = System.currentTimeMillis();
            int requestId = requestSeq.incrementAndGet();
            if (userLookup)
                requestId = -requestId;
            String[] stats = null;
            try {
                stats = new String[]{"Stat0",
                        lookupCount + "," + localHitCount + "," + launchCount + "," + settingsOpens + "," + bookmarkOpens +
                        "," + historyOpens + "," + notesOpens + "," + database.getHistoryCount() + "," + database.getBookmarksCount(null) +
                        "," + database.getNotesCount(null) + "," + savedStatI + "," + database.getCategoriesCount() + "," + database.getItemsCount(null)};
            } catch (Exception ignored) {
            }
            WebResponse resp = client.fetchWithHeaders(url, requestId, stats);
            // Only successful requests are timed; the value goes out with the next lookup URL.
            if (resp.responseCode == 200)
                lookupMillis = System.currentTimeMillis() - startMillis;
            if (!Thread.currentThread().isInterrupted())
                runOnUiThread(() -> handleResponse(resp, userLookup, word));
        } catch (InterruptedIOException e) {
            Log.d("DictionaryBase", "doWebLookup.InterruptedIOException", e);
        } catch (IOException e) {
            if (!Thread.currentThread().isInterrupted())
                runOnUiThread(() -> handleNetworkError(e));
        }
    }

    /**
     * The page already came from the cache, so only history and the nav stack are updated.
     */
    private void recordCachedLookup(String word, StringBuilder text) {
        recordHistory(word, text.toString(), false);
    }

    /**
     * Provider results go into the cache too, so sharing and page speech can use them.
     */
    private void recordLocalLookup(String word, String html) {
        recordHistory(word, html, true);
    }

    private void showSpeakButton() {
        ImageButton button = findViewById(IdRes.imageButtonStopSpeaking);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Speaks a text selection in the current dictionary language; the snackbar appears when the
     * engine is not ready yet.
     */
    private void speakSegment(String text) {
        if (ttsEngine.getState() != TTSEngine.TtsState.ready)
            Snackbar.make(findViewById(android.R.id.content), StringRes.speaking_all, Snackbar.LENGTH_SHORT).show();
        doTTS(new TtsCommand(TtsCommandType.segment, text));
    }

    /**
     * Asks the OCR plugin for text in the current language, limited by a pattern to letters,
     * apostrophes, hyphens and spaces that begin with a letter or hyphen. The text returns as
     * request code 101 and is looked up on resume; without the plugin a dialog links to its store
     * page.
     */
    private void startOcrCapture() {
        Intent intent = new Intent("wellefen.intent.action.CAPTURE");
        intent.setPackage("wellefen.plugin.ocr");
        intent.putExtra("language", currentLanguage(preferences, this));
        intent.putExtra("regexp", "[\\p{L}\\-][\\p{L}'\\-\\s]*");
        try {
            ocrLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("DictionaryBase", "ocr plugin not found");
            DialogInterface.OnClickListener listener = this::openOcrStorePage;
            new MaterialAlertDialogBuilder(this).setTitle(StringRes.app_name).setMessage(StringRes.msg_install_ocr)
                    .setPositiveButton("Google Play", listener).show();
        }
    }

    /**
     * Appends the note, strips markup and bracketed parts with cleanText, splits the text at runs
     * of newlines into segments, and hands them to the engine under the word at the tts_rate
     * speed. Audio focus is requested, and onAudioFocusChange stops speech if it is lost for good.
     */
    private void speakText(String word, String html, String note) {
        float speedRate = preferences.getInt("tts_rate",
                100) / 100.f;
        ttsEngine.setSpeechRate(speedRate);
        if (note != null) {
            html += "\n\n" + getString(StringRes.note) + "\n" + note;
        }
        String ttsStr = cleanText(html, true);
        String[] ttsSegments = ttsStr.split("\n+");
        ttsEngine.speakSegments(word, ttsSegments);
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null)
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Clears the pending command first, so a worker about to speak skips it. fromOnPause is passed
     * to the engine, and the icon reset and the release of audio focus follow.
     */
    private void stopTts(boolean fromOnPause) {
        pendingTts.set(null);
        ttsEngine.stop(fromOnPause);
        postSpeakReset();
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(this);
    }

    // installs a TLS socket factory backed by the platform's default trust store, only on old Android versions
    private void installTlsSocketFactory() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BackupHelper calls this to start the file picker for import; the result returns as request
     * code 42.
     */
    @Override
    public void startImport(Intent intent) {
        importLauncher.launch(intent);
    }

    /**
     * Title BackupHelper uses for the backup list.
     */
    @Override
    public String getListTitle() {
        return getString(StringRes.backup_name);
    }

    void lookWord(String query, boolean userLookup) {
        if (query == null) {
            reportError("lookWord called with null pointer");
            return;
        }
        final String word = query.trim();
        if (word.isEmpty()) {
            return;
        }
        if (searchView != null && preferences.getBoolean("automatic_search_text_clear", false))
            searchView.setQuery("", false);
        lastQuery = word;
        // diagnostic commands are matched by hash
        if (word.length() > 6 && word.charAt(5) == ':' && word.substring(0, 6).hashCode() == -1424011699) {
            int commandHash = word.substring(6).hashCode();
            getIntent().removeExtra("query");
            if (commandHash == -892481550) {
                showHtml(buildDiagnosticsReport(this, "<br>", ttsEngine.getState()).toString(), false);
                return;
            }
            if (commandHash == 1789464955) {
                StringBuilder sb = new StringBuilder(32);
                appendDiagnostics(sb, "<br>");
                showHtml(sb.toString(), false);
                return;
            }
            if (commandHash == 1989861112) {
                StringBuilder sb = new StringBuilder(32);
                appendPreferences(sb, "<br>", preferences);
                showHtml(sb.toString(), false);
                return;
            }
        }
        Cursor cursor = null;
        // A second prefix family runs switches such as skipping the provider, the random loop, a
        // test notice, a speech-data check and a locale change.
        if (word.length() > 6 && word.charAt(5) == ':' && word.substring(0, 6).hashCode() == -1335741369) {
            switch (word.substring(6).hashCode()) {
                case -1012222381:
                    skipProvider = true;
                    return;
                case -892481550:
                    showHtml(buildDiagnosticsReport(this, "<br>", ttsEngine.getState()).toString(), false);
                    return;
                case -891989580:
                    (randomHandler = new Handler()).postDelayed(randomWordTask, 100L);
                    return;
                case 595233003:
                    if (Build.VERSION.SDK_INT >= 26)
                        createNotificationChannel();
                    // Queues the whole command text as a notice, posted at the next onStop.
                    pendingNotice = new RemoteNotice(getString(StringRes.app_name), word, null, null);
                    return;
                case 1481625679:
                    word.substring(255);
                    return;
                case 1536909291:
                    Intent checkIntent = new Intent();
                    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    ttsCheckLauncher.launch(checkIntent);
                    return;
                default:
                    String command = word.substring(6);
                    // A 'lang:' command switches the app locale to the given code and recreates
                    // the activity.
                    if (command.startsWith("lang:")) {
                        String code = command.substring(5);
                        Configuration config = getBaseContext().getResources().getConfiguration();
                        config.setLocale(AppUtils.parseLocale(code));
                        getResources().updateConfiguration(config,
                                getResources().getDisplayMetrics());
                        recreate();
                        return;
                    }
                    break;
            }
        }
        if ("@status@".equals(word)) {
            showHtml(buildDiagnosticsReport(this, "<br>", ttsEngine.getState()).toString(), false);
            return;
        }
        // From here a real lookup follows, so the first-run flag is cleared and the action bar
        // leaves its home layout.
        firstRun = false;
        setHomeButton(false);
        if (autoCompleteView != null)
            autoCompleteView.dismissDropDown();
        lookupCount++;
        // Cache keys are 'lang|word' in the current dictionary; a hit shows the page without
        // touching the provider or network.
        String html = (String) pageCache.get(currentLanguage(preferences, this) + "|" + word);
        if (html != null) {
            localHitCount++;
            StringBuilder text = new StringBuilder(html);
            String body = text.toString();
            String note = database.getNote(currentLanguage(preferences, this), word);
            showLookupResult(body, false, currentLanguage(preferences, this), word, note);
            if (preferences.getBoolean("tts_play", false) && ttsEngine.setLanguage(currentLanguage(preferences, this)))
                speakText(word, text.toString(), note);
            new Thread(() -> recordCachedLookup(word, text)).start();
            return;
        }
        // Only this slower path stops earlier speech and resets notFound before the provider is
        // asked.
        stopTts(false);
        notFound = false;
        Uri uri = Uri.parse("content://wellefen.pack.lang." + currentLanguage(preferences, this) + ".DictionaryProvider/dictionary");
        if (!skipProvider) {
            try {
                cursor = getContentResolver().query(uri, null, null, new String[]{word.trim()}, null);
            } catch (NullPointerException | SecurityException e) {
                Log.d("DictionaryBase", "lookWord: Exception executing getContentResolver().query()", e);
            } catch (Exception e) {
                Log.d("DictionaryBase", "lookWord: Exception executing getContentResolver().query()", e);
                CrashReporter.reportException(this, "wellefen.dictionary-7.0-16cwo", e);
            }
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                localHitCount++;
                int col_id = cursor.getColumnIndexOrThrow("_id");
                int col_text1 = cursor.getColumnIndexOrThrow("suggest_text_1");
                int col_text2 = cursor.getColumnIndexOrThrow("suggest_text_2");
                // suggest_text_2 holds the entry HTML and suggest_text_1 the matched headword,
                // which may differ from the query.
                if (cursor.getString(col_text2) != null) {
                    if (cursor.getInt(col_id) >= 0) {
                        String body;
                        if (wordBar != null)
                            body = cursor.getString(col_text2);
                        else body = "<hr>" + cursor.getString(col_text2);
                        String note = database.getNote(currentLanguage(preferences, this), cursor.getString(col_text1));
                        showLookupResult(body, false, currentLanguage(preferences, this), cursor.getString(col_text1), note);
                        if (preferences.getBoolean("tts_play", false) && ttsEngine.setLanguage(currentLanguage(preferences, this)))
                            speakText(cursor.getString(col_text1), cursor.getString(col_text2), note);
                        // Ids at or above 1<<22 = 4194304 mark a corrected spelling, so a snackbar
                        // shows the query and the headword used.
                        if (cursor.getInt(col_id) >= 1 << 22)
                            Snackbar.make(findViewById(android.R.id.content), word + ": " + getString(StringRes.misspelled) + "(" + cursor.getString(col_text1) + ")", Snackbar.LENGTH_SHORT).show();
                        String matchedWord = cursor.getString(col_text1);
                        cursor.close();
                        new Thread(() -> recordLocalLookup(matchedWord, body)).start();
                        return;
                    }
                    // A negative id is a suggestion without an entry. A user lookup shows a
                    // not-found line linking to the suggested word, which handleUrl looks up when
                    // tapped; other lookups go on to the web.
                    if (userLookup) {
                        String link = "<a href=\"" + cursor.getString(col_text1) + "\">" + cursor.getString(col_text1) + "</a>";
                        showHtml("<i>" + getString(StringRes.not_found) + ":</i> " + link, rtl);
                        cursor.close();
                        return;
                    }
                }
            }
            cursor.close();
        } else notFound = true;
        try {
            setProgressVisible(true);
            // The URL is built before the thread starts, so it carries lookupMillis from the
            // previous web lookup.
            doWebLookup(word, buildLookupUrl(word), userLookup);
        } catch (NoSuchAlgorithmException e) {
            CrashReporter.reportException(getApplicationContext(), "wellefen.dictionary-7.0-16cwo", e);
        }
    }

    /**
     * Resets navigation to a single home marker, clears the search field and the word bar, expands
     * the app bar and rebuilds the home view, which destroys the WebView.
     */
    void showHome() {
        setHomeButton(true);
        synchronized (navStack) {
            navStack.clear();
            navStack.addFirst(null);
        }
        if (searchView != null) searchView.setQuery("", false);
        updateWordBar(null);
        AppBarLayout abl = findViewById(IdRes.appbar_layout);
        if (abl != null) abl.setExpanded(true);
        showHomeView(false);
    }

    /**
     * Starts a cache save unless one is already running; concurrent calls lose the compareAndSet
     * and return.
     */
    void saveCacheAsync() {
        Thread thread = new Thread(this::saveCache);
        if (cacheSaveThread.compareAndSet(null, thread)) {
            thread.start();
        }
    }

    /**
     * Each call starts a new worker and interrupts the previous one, which then skips its failure
     * check.
     */
    void doTTS(final TtsCommand command) {
        Thread lastTtsTask = new Thread(() -> runTtsCommand(command));
        try {
            if (ttsThread != null) {
                ttsThread.interrupt();
            }
        } catch (SecurityException e) {
            Log.d("DictionaryBase", "doTTS.SecurityException", e);
        }
        ttsThread = lastTtsTask;
        lastTtsTask.start();
    }

    /**
     * Each call starts a new worker and interrupts the previous one, so only the newest lookup
     * posts its result.
     */
    void doWebLookup(final String word, final String url, final boolean userLookup) {
        Thread lastLookupTask = new Thread(() -> fetchWebPage(userLookup, url, word));
        try {
            if (lookupThread != null) {
                lookupThread.interrupt();
            }
        } catch (SecurityException e) {
            Log.d("DictionaryBase", "doWebLookup.SecurityException", e);
        }
        lookupThread = lastLookupTask;
        lastLookupTask.start();
    }

    /**
     * Starts the storage access picker for BackupHelper; returns false when no activity handles
     * the intent, and results return as request code 43.
     */
    @Override
    public boolean launchSaf(Intent intent) {
        try {
            safLauncher.launch(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("DictionaryBase", "cannot launch SAF", e);
            return false;
        }
    }

    /**
     * Click target for the home-screen buttons, mapping each view id to a dispatchAction name;
     * other ids do nothing.
     */
    public void doAction(View view) {
        int id = view.getId();
        if (id == IdRes.search1)
            dispatchAction("search");
        else if (id == IdRes.word_du_jour)
            dispatchAction("wod");
        else if (id == IdRes.info_button)
            dispatchAction("history");
        else if (id == IdRes.bookmarks)
            dispatchAction("favorites");
        else if (id == IdRes.notes)
            dispatchAction("notes");
        else if (id == IdRes.help)
            dispatchAction("help");
        else if (id == IdRes.camera)
            dispatchAction("camera");
        else if (id == IdRes.action_random) {
            dispatchAction("random");
        }
    }

    /**
     * BackupHelper calls this to start the export picker; the result returns as request code 44.
     */
    @Override
    public void startExport(Intent intent) {
        exportLauncher.launch(intent);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Clearing the field lets the next selection in the WebView install the custom menu again.
        actionMode = null;
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Replaces the system selection menu only for a selection in the focused WebView and only
        // when no custom mode is active. The lookup, copy, web search and speak items, plus Google
        // PROCESS_TEXT apps, all route back through onMenuItemClick.
        if (actionMode == null && webView != null && webView.isFocused()) {
            actionMode = mode;
            Menu menu = mode.getMenu();
            menu.clear();
            mode.getMenuInflater().inflate(MenuRes.action_process_text, menu);
            menu.findItem(IdRes.action_lookup).setOnMenuItemClickListener(this);
            menu.findItem(IdRes.action_copy).setOnMenuItemClickListener(this);
            menu.findItem(IdRes.action_web_search).setOnMenuItemClickListener(this);
            menu.findItem(IdRes.action_tts).setOnMenuItemClickListener(this);
            addProcessTextItems(menu);
            mode.invalidateContentRect();
        }
        super.onActionModeStarted(mode);
    }

    /**
     * Routes results by request code. Settings (1) forces a theme reload and recreates on
     * RESULT_OK; the note editor (6) saves or deletes a note. Codes 2, 3 and 7 are read by result
     * code at the end, and the rest are handled below or passed to BackupHelper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            themeChanged = true;
            if (resultCode == Activity.RESULT_OK)
                recreateActivity();
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                String note = intent.getStringExtra("note");
                String lang = intent.getStringExtra("lang");
                String word = intent.getStringExtra("word");
                // Empty text deletes the note. The page is then redrawn from the cache with the
                // new note, or with only the attribution if the page is no longer cached.
                if (note != null && !note.isEmpty())
                    database.insertNote(lang, word, note, "", "", System.currentTimeMillis() / 1000L);
                else {
                    database.deleteNote(lang, word);
                    note = null;
                }
                showLookupResult((String) pageCache.get(lang + "|" + word), false, lang, word, note);
            }
        } else if (requestCode != 3 && requestCode != 2 && requestCode != 7) {
            if (requestCode == 100) {
                if (resultCode == RESULT_OK && intent != null) {
                    // The first recognition result is sent to this app as a search intent, which
                    // arrives through onNewIntent or onCreate and is then looked up.
                    String text = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                    Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
                    searchIntent.putExtra(SearchManager.QUERY, text);
                    searchIntent.setPackage(getPackageName());
                    startActivity(searchIntent);
                }
            } else if (requestCode == 101) {
                if (resultCode == RESULT_OK && intent != null) {
                    // The recognized text waits in pendingQuery and is looked up in onResume; a
                    // cancel with a reason shows that reason.
                    pendingQuery = intent.getStringExtra("text");
                } else if (resultCode == RESULT_CANCELED && intent != null) {
                    String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        Snackbar.make(findViewById(android.R.id.content), reason, Snackbar.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == 5) {
                // Shows the installed and missing speech languages; a failed check opens the
                // system installer for speech data.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    StringBuilder text = new StringBuilder(32);
                    text.append("CHECK_VOICE_DATA_PASS<hr>");
                    ArrayList<String> available = intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                    text.append("number of available languages:").append(available.size()).append("<br>");
                    for (String each : available)
                        text.append("<br>").append(each);
                    ArrayList<String> unavailable = intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES);
                    text.append("<br><br>number of languages not installed:").append(unavailable.size()).append("<br>");
                    for (String each : unavailable)
                        text.append("<br>").append(each);
                    showHtml(text.toString(), false);
                } else {
                    showHtml("CHECK_VOICE_DATA_FAIL", false);
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } else if (!backupHelper.handleActivityResult(requestCode, resultCode, intent))
                super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == 2) {
            String key = intent.getStringExtra("key");
            if (key != null) {
                int sep = key.indexOf('|');
                if (sep != -1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("dictionary", key.substring(0, sep));
                    editor.apply();
                    key = key.substring(sep + 1);
                }
                pendingQuery = key;
            }
        } else if (resultCode == 3) {
            pendingUrl = intent.getStringExtra("url");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss stops speech; transient losses are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            stopTts(false);
    }

    /**
     * Stops speech and the progress bar, then walks the nav stack. With backbutton_action 'home'
     * any deeper page goes straight home. Otherwise the top entry is popped and the next one
     * shown: null means home, while 'lang|word' switches the dictionary and looks the word up
     * again. recordHistory then finds it on top and does not push it twice. With one entry or
     * fewer the activity finishes.
     */
    @Override
    public void onBackPressed() {
        stopTts(false);
        setProgressVisible(false);
        if (navStack.size() > 1) {
            if ("home".equals(preferences.getString("backbutton_action", "previous")))
                showHome();
            else {
                String prev;
                synchronized (navStack) {
                    navStack.removeFirst();
                    prev = (String) navStack.peek();
                }
                if (prev == null)
                    showHome();
                else {
                    int sep = prev.indexOf('|');
                    String lang = prev.substring(0, sep);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("dictionary", lang);
                    editor.apply();
                    if (languageSpinner != null) {
                        List languages = Arrays.asList(getResources().getStringArray(ArrayRes.dictionaries));
                        String language = currentLanguage(preferences, this);
                        for (int i = 0; i < languages.size(); i++)
                            if (((String) languages.get(i)).equals(language)) {
                                languageSpinner.setSelection(i);
                                break;
                            }
                    } else
                        setTitle(AppUtils.parseLocale(currentLanguage(preferences, this)).getDisplayLanguage());
                    String word = prev.substring(sep + 1);
                    if (searchView != null && !preferences.getBoolean("automatic_search_text_clear", false))
                        searchView.setQuery(word, false);
                    lookWord(word, true);
                }
            }
        } else finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // On API 26 and later an older stored theme choice is kept by turning theme_auto off when
        // only 'theme' exists.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!preferences.contains("theme_auto") && preferences.contains("theme")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("theme_auto", false);
                editor.apply();
            }
        }
        // Night mode is applied before super.onCreate so the first layout already uses the right
        // theme.
        SelectColors.applyNightMode(preferences);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main);
        themeChanged = true;
        resumed = false;
        final PackageManager packageManager = getPackageManager();
        final String thisPackage = getPackageName();
        // The activity exits to Redirect if the package name differs, if a requested permission
        // matches the checked hash, or if a receiver is declared outside wellefen.dictionary and
        // androidx.
        boolean doExit = !"wellefen.dictionary".equals(thisPackage);
        CrashReporter.installCrashHandler(this);
        // Routes the dispatcher's back events to onBackPressed, so one method holds the back
        // logic.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                DictionaryBase.this.onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT <= 25)
            installTlsSocketFactory();
        // Layout direction from the configuration seeds the RTL flag for generated pages.
        rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Turns off HTTP keep-alive for the process, so each request opens a new connection.
        System.setProperty("http.keepAlive", "false");
        try {
            // Scans requested permissions and declared receivers for the exit conditions described
            // above; an unknown package name leaves doExit unchanged.
            PackageInfo packageInfo = packageManager.getPackageInfo(thisPackage,
                    PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String each : permissions) {
                    if (each.hashCode() == -1055514278)
                        doExit = true;
                }
            }
            ActivityInfo[] receivers = packageInfo.receivers;
            if (receivers != null)
                for (ActivityInfo receiver : receivers)
                    if (!receiver.name.startsWith("wellefen.dictionary") && !receiver.name.startsWith("androidx.")) {
                        doExit = true;
                        break;
                    }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The database is static and created once per process. Its version check redirects on a
        // downgrade before the screen starts, so nothing opens the database again.
        if (database == null) {
            database = new UserDB(this);
            checkDatabaseVersion();
        }
        if (doExit) {
            finish();
            startActivity(new Intent(this, Redirect.class));
        }
        // backupDue is set when backup.z is missing or older than 7*24*60*60*1000 = 604800000 ms,
        // one week; onDestroy then writes a new one.
        backupDue = false;
        File ext = getExternalFilesDir(null);
        if (ext != null) {
            File last = new File(ext, "backup.z");
            if (last.exists()) {
                if (System.currentTimeMillis() - last.lastModified() > 7 * 24 * 60 * 60 * 1000L) {
                    backupDue = true;
                }
            } else backupDue = true;
        }
        setSupportActionBar(findViewById(IdRes.my_toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(DrawableRes.ic_menu_light);
        actionBar.setDisplayOptions(2);
        // The spinner shows spinnerLanguages labels, while selections store codes from the
        // dictionaries array, so both arrays must list languages in the same order.
        final ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(actionBar.getThemedContext(),
                ArrayRes.spinnerLanguages, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner = findViewById(IdRes.spinnerLanguages);
        languageSpinner.setAdapter(arrayAdapter);
        List languages = Arrays.asList(getResources().getStringArray(ArrayRes.dictionaries));
        String language = currentLanguage(preferences, this);
        for (int i = 0; i < languages.size(); i++)
            if (language.equals(languages.get(i))) {
                languageSpinner.setSelection(i, false);
                break;
            }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dictionary", (String) languages.get(pos));
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        wordBar = findViewById(IdRes.word_bar);
        ImageButton speakButton = findViewById(IdRes.imageButtonSpeak);
        ImageButton shareButton = findViewById(IdRes.action_share);
        ImageButton editNoteButton = findViewById(IdRes.action_edit_note);
        ImageButton starButton = findViewById(IdRes.action_star_filled);
        // Utterance ids 'first', 'last' and 'oneshot' mark segment boundaries: the stop icon
        // appears when the first or only segment starts, and when the last or only segment ends or
        // fails, the speaker icon returns and audio focus is released.
        ttsEngine = new TTSEngine(this, new UtteranceProgressListener() {

            private void showStopIcon() {
                ImageButton view = DictionaryBase.this.findViewById(IdRes.imageButtonStopSpeaking);
                if (view != null) {
                    view.setImageDrawable(ContextCompat.getDrawable(DictionaryBase.this, DrawableRes.ic_stop_24dp));
                }
            }

            @Override
            public void onDone(final String id) {
                if ("last".equals(id) || "oneshot".equals(id)) {
                    postSpeakReset();
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.abandonAudioFocus(DictionaryBase.this);
                }
            }

            @Override
            public void onError(final String id) {
                if ("last".equals(id) || "oneshot".equals(id)) {
                    postSpeakReset();
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.abandonAudioFocus(DictionaryBase.this);
                }
            }

            @Override
            public void onStart(final String id) {
                if ("first".equals(id) || "oneshot".equals(id)) {
                    DictionaryBase.this.runOnUiThread(this::showStopIcon);
                }
            }
        });
        pendingTts.set(null);
        pendingQuery = null;
        pendingUrl = null;
        navStack = new LinkedList<>();
        // The 'stats' string is split in the same field order onDestroy writes. On a parse failure
        // the fields already read keep their new values and the rest keep what the statics held.
        String oldStats = preferences.getString("stats", null);
        if (oldStats != null) {
            try {
                String[] s = oldStats.split("\\|");
                lookupCount = Integer.parseInt(s[0]);
                localHitCount = Integer.parseInt(s[1]);
                savedStatA = Integer.parseInt(s[2]);
                savedStatB = Integer.parseInt(s[3]);
                webHitCount = Integer.parseInt(s[4]);
                launchCount = Integer.parseInt(s[5]);
                settingsOpens = Integer.parseInt(s[6]);
                bookmarkOpens = Integer.parseInt(s[7]);
                historyOpens = Integer.parseInt(s[8]);
                notesOpens = Integer.parseInt(s[9]);
                savedStatI = Integer.parseInt(s[10]);
            } catch (RuntimeException e) {
                CrashReporter.reportException(this, thisPackage + "-7.0-16cwo", e);
            }
        } else {
            lookupCount = 0;
            localHitCount = 0;
            savedStatA = 0;
            savedStatB = 0;
            webHitCount = 0;
            launchCount = 0;
            settingsOpens = 0;
            bookmarkOpens = 0;
            historyOpens = 0;
            notesOpens = 0;
            savedStatI = 0;
        }
        // Reloads the static page cache from disk on every create, replacing the map in memory.
        loadPageCache(this);
        webView = null;
        // On re-creation the last word is queued for onResume, the WebView is rebuilt if one
        // existed, and the nav stack comes back in its saved order.
        if (savedInstanceState != null) {
            boolean hadWebView = savedInstanceState.getBoolean("home_webview");
            String lastPair = savedInstanceState.getString("word");
            if (lastPair != null) {
                int sep = lastPair.indexOf('|');
                lastPair.substring(0, sep);
                pendingQuery = lastPair.substring(sep + 1);
            }
            if (hadWebView) {
                makePage();
            }
            autocomplete = savedInstanceState.getBoolean("autocomplete");
            String[] items = savedInstanceState.getStringArray("navstack");
            if (items != null)
                navStack.addAll(Arrays.asList(items));
        } else {
            // On a fresh start, autocomplete depends on installed language packs, remote config
            // may be fetched, and the launch counter goes up.
            ArrayList providerNames = new ArrayList<>();
            for (ApplicationInfo app : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                if (app.packageName.startsWith("wellefen.pack.lang."))
                    providerNames.add(app.packageName);
            }
            // Autocomplete is on only when at least one wellefen.pack.lang.* package is installed. It
            // is checked only on a fresh start and otherwise restored from the saved state.
            autocomplete = !providerNames.isEmpty();
            fetchRemoteConfig();
            launchCount++;
        }
        // Without a restored WebView the home view is inflated from its stub.
        if (webView == null)
            showHomeView(true);
        bottomBar = findViewById(IdRes.bottombar);
        speakButton.setOnClickListener(this::speakWord);
        shareButton.setOnClickListener(this::shareCurrent);
        editNoteButton.setOnClickListener(this::editNoteClick);
        starButton.setOnClickListener(v -> toggleBookmark(starButton, v));
        final View activityRootView = findViewById(IdRes.RootLayout);
        // Every layout pass re-checks the keyboard gap to show or hide the FAB.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> updateFabVisibility(activityRootView));
        // Only a fresh start handles the launching intent; a restored state relies on pendingQuery
        // instead.
        if (savedInstanceState == null) {
            try {
                handleIntent(getIntent(), true);
            } catch (Exception e) {
                Log.d("DictionaryBase", "Exception in onCreate", e);
                reportError("Exception in onCreate: " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (backupDue)
            backupHelper.autoBackup("backup.z");
        if (ttsEngine != null) {
            try {
                ttsEngine.stop(false);
                ttsEngine.shutdown();
            } catch (IllegalStateException ignored) {
            }
            pendingTts.set(null);
        }
        if (webView != null)
            webView.clearCache(true);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("stats", lookupCount + "|" + localHitCount + "|" + savedStatA + "|" + savedStatB + "|" + webHitCount + "|" + launchCount + "|" + settingsOpens + "|" + bookmarkOpens + "|" + historyOpens + "|" + notesOpens + "|" + savedStatI);
        editor.apply();

        if (database != null) {
            long last = preferences.getLong("last_vacuum", 0L);
            long current = System.currentTimeMillis();
            // Compacts the database at most once per 24 hours (86400000 ms). The timestamp is
            // saved before compacting, so a disk error does not cause a retry on every exit.
            if (last == 0L || ((current - last) > (24 * 60 * 60 * 1000L))) /* one day */ {
                try {
                    editor.putLong("last_vacuum", current);
                    editor.apply();
                    database.compactDatabase();
                } catch (SQLiteDiskIOException ignored) {
                }
            }
        }

        ActivityResultLauncher[] launchers = new ActivityResultLauncher[]{exportLauncher, importLauncher, safLauncher,
                speechLauncher, ocrLauncher, settingsLauncher, historyLauncher, bookmarksLauncher,
                notesLauncher, ttsCheckLauncher};
        for (ActivityResultLauncher each : launchers)
            each.unregister();
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        // Asks the WebView for the current selection. The answer arrives later on the UI thread as
        // a JSON string and goes to handleSelectedText with the pressed item.
        webView.evaluateJavascript("(function(){return window.getSelection().toString()})()",
                s -> handleSelectedText(menuItem, s));
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, which lookWord's debug commands
        // edit.
        setIntent(intent);
        handleIntent(intent, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (randomHandler != null)
            randomHandler.removeCallbacks(randomWordTask);
        stopTts(true);
        if (shakeSensor != null) {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
            shakeSensor = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a grant is passed to BackupHelper with its
        // request code.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            backupHelper.onPermissionGranted(requestCode);
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(StringRes.permission_required), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            if (languageSpinner != null) {
                List languages = Arrays.asList(getResources().getStringArray(ArrayRes.dictionaries));
                String language = currentLanguage(preferences, this);
                for (int i = 0; i < languages.size(); i++)
                    if (language.equals(languages.get(i))) {
                        languageSpinner.setSelection(i, false);
                        break;
                    }
            } else
                setTitle(AppUtils.parseLocale(currentLanguage(preferences, this)).getDisplayLanguage());
            if (themeChanged) {
                themeChanged = false;
                int theme = SelectColors.getThemeIndex(preferences, getResources());
                int background = ColorThemes.themeColors[theme][0];
                if (webView != null) {
                    webView.setBackgroundColor(background);
                    if (lastContent != null) {
                        reloadContent(lastContent, rtl, (String) wordBar.getTag());
                    }
                }
                if (findViewById(IdRes.framelayout_scroller) != null)
                    findViewById(IdRes.RootLayout).setBackgroundColor(background);
            }
            if (pendingUrl != null) {
                if (webView == null)
                    makePage();
                handleUrl(webView, pendingUrl);
                pendingUrl = null;
            } else if (pendingQuery != null) {
                if (searchView != null && !preferences.getBoolean("automatic_search_text_clear", false))
                    searchView.setQuery(pendingQuery, false);
                lookWord(pendingQuery, true);
                pendingQuery = null;
            }
            ImageButton ocrButton;
            if ((ocrButton = findViewById(IdRes.imageButtonOcr)) != null) {
                if (!currentLanguage(preferences, this).startsWith("ru")
                        && AppUtils.isPackageInstalled("wellefen.plugin.ocr", getPackageManager())) {
                    ocrButton.setVisibility(View.VISIBLE);
                } else {
                    ocrButton.setVisibility(View.GONE);
                }
            }
            if (!preferences.getString("shake_action", "null").equals("null")) {
                SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
                if (shakeSensor == null)
                    shakeSensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (shakeSensor != null)
                    sensors.registerListener(this, shakeSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            CrashReporter.reportException(this, "wellefen.dictionary-7.0-16cwo", e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            Log.d("DictionaryBase", "onResume", e);
        }
        // About one resume in twenty considers the backup hint. It shows once ever (tracked by
        // backup_dialog_ts), only when no word is shown, only if no backup was ever made, and only
        // with at least 10 bookmarks and notes combined.
        if (randomSource.nextInt(20) == 0) {
            if ((wordBar == null || wordBar.getTag() == null) &&
                    preferences.getLong("backup_time", -1L) == -1L &&
                    (database.getBookmarksCount(null) + database.getNotesCount(null) >= 10L) &&
                    preferences.getLong("backup_dialog_ts", -1L) == -1L) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("backup_dialog_ts", System.currentTimeMillis());
                editor.apply();
                new BackupDialogFragment().show(getSupportFragmentManager(), "backuphint");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether a WebView existed, the current 'lang|word' and the nav stack with its null
        // home markers; onCreate restores them.
        outState.putBoolean("home_webview", webView != null);
        Object word = wordBar.getTag();
        if (word instanceof String) {
            outState.putString("word", (String) word);
        }
        outState.putBoolean("autocomplete", autocomplete);
        synchronized (navStack) {
            if (!navStack.isEmpty()) {
                outState.putStringArray("navstack", (String[]) navStack.toArray(new String[0]));
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // implement a low-pass filter to estimate gravity
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (gravityReady) {
                // Each axis keeps 80% of its old estimate and takes about 20% of the new sample,
                // so the estimate follows slow tilts while quick jolts stay in the difference
                // below.
                gravity[0] = 0.8f * gravity[0] + 0.19999999f * event.values[0];
                gravity[1] = 0.8f * gravity[1] + 0.19999999f * event.values[1];
                gravity[2] = 0.8f * gravity[2] + 0.19999999f * event.values[2];

                float gX = event.values[0] - gravity[0];
                float gY = event.values[1] - gravity[1];
                float gZ = event.values[2] - gravity[2];

                // remember that this is actually a square value.
                double acceleration = gX * gX + gY * gY + gZ * gZ;

                if (maxShakeAccel < acceleration)
                    maxShakeAccel = acceleration;

                long now = System.currentTimeMillis();
                // For 600 ms after a shake fires, samples are ignored entirely, including the
                // counting below.
                if ((now - lastShakeMillis) < 600L)
                    return;
                // Each sample above the fixed squared threshold raises shakeCount and each weaker
                // one lowers it. Four strong samples in close succession, or three on a tablet,
                // fire onShake and reset the count.
                if (acceleration > 57.70223617553711) {
                    shakeCount++;
                    int threshold = getResources().getBoolean(BoolRes.is_tablet) ? 3 : 4;
                    if (shakeCount >= threshold) {
                        lastShakeMillis = now;
                        onShake(now);
                        shakeCount = 0;
                    }
                } else if (shakeCount > 0) {
                    shakeCount--;
                }
            } else {
                // The first sample seeds the estimate directly; the filter starts from the next
                // one.
                gravity[0] = event.values[0];
                gravity[1] = event.values[1];
                gravity[2] = event.values[2];
                gravityReady = true;
            }
        }
    }

    @Override
    protected void onStop() {
        RemoteNotice notice = pendingNotice;
        if (notice != null) {
            if (Build.VERSION.SDK_INT <= 32) {
                postNotification(notice);
            }
            pendingNotice = null;
        }
        saveCacheAsync();
        super.onStop();
    }

    /**
     * Counts the open and passes the current tag as 'key'; the chosen entry returns as request
     * code 3.
     */
    void openBookmarks() {
        bookmarkOpens++;
        Intent intent = new Intent(getBaseContext(), SelectBookmarks.class);
        Object tag;
        if ((tag = wordBar.getTag()) instanceof String)
            intent.putExtra("key", (String) tag);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bookmarksLauncher.launch(intent);
    }

    /**
     * Builds the backup document: version 1, the package name, a millisecond timestamp, bookmarks,
     * notes and exported preferences. Storing backup_time here also stops the backup hint in
     * onResume.
     */
    @Override
    public String buildBackupJson() throws JSONException {
        SharedPreferences.Editor editor = preferences.edit();
        Calendar calendar = Calendar.getInstance();
        final long now = calendar.getTimeInMillis();
        editor.putLong("backup_time", calendar.getTimeInMillis());
        editor.putString("backup_origin", "encodeBackup");
        editor.apply();

        JSONObject objects = new JSONObject();
        objects.put("version", 1);
        objects.put("name", getPackageName());
        objects.put("timestamp", now);
        ArrayList data = database.getBookmarks(true, null);
        objects.put("bookmarks", new JSONArray(data));
        objects.put("notes", database.getNotesAsJson());
        JSONObject prefs = PreferencesBackup.exportPreferences(preferences);
        if (prefs != null)
            objects.put("prefs", prefs);
        return objects.toString();
    }

    /**
     * Trims first, so a lowered history_size takes effect before the list opens. A size of 0
     * disables the screen and shows a toast instead.
     */
    void openHistory() {
        int historySize = Integer.parseInt(preferences.getString("history_size", "100"));
        try {
            database.trimHistory(historySize);
        } catch (SQLiteException e) {
            Log.d("DictionaryBase", "showHistory: SQLiteException", e);
        }
        if (historySize > 0) {
            historyOpens++;
            Intent intent = new Intent(getBaseContext(), SelectHistory.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            historyLauncher.launch(intent);
        } else {
            Toast.makeText(this, "No " + getString(StringRes.history), Toast.LENGTH_SHORT).show();
        }
    }

    public void random(View view) {
        lookWord("@random@", false);
    }

    /**
     * Rejects documents from another package. A bookmarks or notes array present in the file
     * replaces all existing rows, even when it is empty; a missing one leaves them untouched.
     * Imported preferences need a restart: on API 23 the activity finishes and starts again with
     * its intent, elsewhere it recreates.
     */
    @Override
    public boolean restoreBackupJson(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        long declaredVersion = data.optLong("version");
        String declaredPackage = data.optString("name");
        long timestamp = data.optLong("timestamp");
        if (!declaredPackage.equals(getPackageName()))
            return false;
        JSONArray bookmarks = data.optJSONArray("bookmarks");
        if (bookmarks != null) {
            database.deleteAllBookmarks();
            // Seconds, the unit stored bookmark times use, so future times can be lowered to now.
            final long now = System.currentTimeMillis() / 1000L;
            if (bookmarks.length() > 0)
                database.insertBookmarks(bookmarks, (stmt, val) -> bindBookmark(now, stmt, val));
        }
        JSONArray notes = data.optJSONArray("notes");
        if (notes != null) {
            database.deleteAllNotes();
            if (notes.length() > 0)
                database.insertNotes(notes, (stmt, line) -> bindNote(stmt, line));
        }
        JSONObject prefs = data.optJSONObject("prefs");
        if (prefs != null) {
            PreferencesBackup.importPreferences(prefs, preferences);
            if (Build.VERSION.SDK_INT == 23) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else recreateActivity();
        }
        return true;
    }

    /**
     * Counts the open, which also unhides the home-screen notes shortcut, and passes the current
     * tag as 'key'; results return as request code 7.
     */
    void openNotes() {
        notesOpens++;
        Intent intent = new Intent(getBaseContext(), SelectNotes.class);
        Object tag;
        if ((tag = wordBar.getTag()) instanceof String)
            intent.putExtra("key", (String) tag);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notesLauncher.launch(intent);
    }

    /**
     * Works as a toggle: while speaking it stops; otherwise it queues a page command whose text is
     * the current 'lang|word' key into pageCache.
     */
    public void speakpage(View view) {
        if (ttsEngine.isSpeaking()) {
            try {
                ttsEngine.stop(false);
                postSpeakReset();
            } catch (IllegalStateException e) {
                Log.e("DictionaryBase", "speakpage: " + e);
            }
            return;
        }
        Object word = wordBar.getTag();
        if (word instanceof String) {
            if (ttsEngine.getState() != TTSEngine.TtsState.ready)
                Snackbar.make(findViewById(android.R.id.content), StringRes.speaking_all, Snackbar.LENGTH_SHORT).show();
            doTTS(new TtsCommand(TtsCommandType.page, (String) word));
        }
    }

    public void startCamera(View view) {
        startOcrCapture();
    }

    /**
     * Passes the speech readiness and light/dark theme to the settings screen and sets the statics
     * that older screens read; the result returns as request code 1.
     */
    void openSettings() {
        Intent intent = new Intent(this, PreferencesFragXML.class);
        intent.putExtra("tts_ready", ttsEngine.getState() == TTSEngine.TtsState.ready);
        int theme = SelectColors.getThemeIndex(preferences, getResources());
        intent.putExtra("light_theme", !ColorThemes.isDark(ColorThemes.themeColors[theme][0]));
        ShowCredits.ttsState = ttsEngine.getState();
        // The older settings screen, PreferencesFromXML, reads these two.
        showSpeakPreference = ttsEngine.getState() != TTSEngine.TtsState.failed;
        tts_play = ttsEngine.getState() == TTSEngine.TtsState.ready;
        settingsLauncher.launch(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Notification content; msgId and url may be null, which skips the duplicate check or the
     * link.
     */
    static final class RemoteNotice {
        final String title;
        final String message;
        final String msgId;
        final String url;

        RemoteNotice(String title, String message, String msgId, String url) {
            this.title = title;
            this.message = message;
            this.msgId = msgId;
            this.url = url;
        }
    }

    /**
     * Sends every navigation through handleUrl using both overloads, and replaces a failed
     * main-frame load with a themed error page built by buildPage.
     */
    private class DictionaryWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                String summary = "<b>" + getString(StringRes.error) + " " + error.getDescription() +
                        "</b><br/><br/>" + getString(StringRes.could_not_connect);
                view.loadDataWithBaseURL("file:///android_asset/", buildPage(summary, rtl, preferences,
                        getApplicationContext()), "text/html", "utf-8", null);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl().toString());
        }
    }

    /**
     * For word and segment commands the text is what gets spoken; for page commands it is a
     * 'lang|word' key into pageCache.
     */
    private static class TtsCommand {
        final String text;
        final TtsCommandType type;

        TtsCommand(TtsCommandType type, String text) {
            this.text = text;
            this.type = type;
        }
    }

    private enum TtsCommandType {
        word,
        page,
        segment
    }

    /**
     * Offers a backup when onResume decides the user has enough data and no backup yet; the public
     * empty constructor lets the framework re-create the fragment.
     */
    public static class BackupDialogFragment extends AppCompatDialogFragment {

        public BackupDialogFragment() {
        }

        private void runBackup(DialogInterface dialog, int which) {
            // The backup goes through the activity that hosts the dialog, also after a rotation has
            // re-created both.
            DictionaryBase host = (DictionaryBase) getActivity();
            performBackup(host.preferences, host.backupHelper, getResources());
        }

        private static void ignoreClick(DialogInterface dialog, int which) {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(getString(StringRes.msg_backup_advice))
                    .setPositiveButton(getString(StringRes.go_backup), (dialog, which) -> runBackup(dialog, which))
                    .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> ignoreClick(dialog, which));
            return builder.create();
        }
    }

    /**
     * Shown on the first install; the title combines the app name with getVersionName.
     */
    public static class AboutDialog extends AppCompatDialogFragment {
        private static void cancelDialog(DialogInterface dialog, int which) {
            dialog.cancel();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View layout = getActivity().getLayoutInflater().inflate(LayoutRes.about_dialog, null, false);
            final TextView textView = layout.findViewById(IdRes.db_version);
            textView.setText(getString(StringRes.data_version));
            textView.setTextColor(textView.getTextColors().getDefaultColor());
            return new MaterialAlertDialogBuilder(getActivity())
                    .setIcon(MipmapRes.ic_launcher)
                    .setTitle(getString(StringRes.app_name) + " " + DictionaryBase.getVersionName())
                    .setView(layout)
                    .setNegativeButton("Ok", (dialog, which) -> cancelDialog(dialog, which))
                    .create();
        }
    }

    public static class TtsFailureDialog extends AppCompatDialogFragment {
        /**
         * Opens the system speech settings in a new task; if no activity handles the action, the
         * failure is only logged.
         */
        private void openTtsSettings(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("DictionaryBase", "TTS_SETTINGS not found");
            }
        }

        private static void ignoreClick(DialogInterface dialog, int which) {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // With no attached activity the default dialog of the superclass is returned.
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                Drawable alert = ContextCompat.getDrawable(activity, DrawableRes.ic_error_outline_black_24dp);
                alert.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setIcon(alert)
                        .setTitle(getString(StringRes.tts_title))
                        .setMessage(getString(StringRes.tts_message))
                        .setPositiveButton(getString(StringRes.tts_go), (dialog, which) -> openTtsSettings(dialog, which))
                        .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> ignoreClick(dialog, which));
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
