/*
 * Sets up a fresh app for each test and reads back what the screens show, so tests drive the app
 * through its real views and intents. freshInstall resets the static singletons that outlive
 * Robolectric's per-test app, and FreshApp wraps it as a rule together with the host server and
 * the language packs. Lookups go through search, deliver and settle: the search field starts an
 * intent, deliver hands it to the running screen, and settle waits on DictionaryBase.lookupThread
 * while running the main looper. The readers, such as wordBar, pageHtml and settingRows, walk view
 * trees with find and texts.
 */
package wellefen.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.ui.CrashReporter;
import standins.HostServer;
import standins.LanguagePackProvider;
import wellefen.dictionary.backend.UserDB;

/** What the tests and the start share: a fresh app, the language pack, the main screen, and what screens show. */
public final class TestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    /**
     * An empty user database (returned; the app opens its own on the same file) and the process-wide statics
     * reset, as after installing the app; activity starts resolve as on a device. Robolectric gives each test a fresh app, but static singletons keep
     * the last one's.
     */
    public static UserDB freshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // starts resolve as on a device, with MATCH_DEFAULT_ONLY
        // Once resolution is checked, chooser and permission-request starts need an activity that
        // resolves them, or those starts would fail.
        installHandler("android/com.android.internal.app.ChooserActivity", new IntentFilter(Intent.ACTION_CHOOSER));
        installHandler("org.robolectric.permissioncontroller/.GrantPermissionsActivity", new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        // The nested helper class is reached by its binary name through reflection.
        Class<?> helperClass = Class.forName("wellefen.dictionary.backend.UserDB$DatabaseHelper");
        SQLiteOpenHelper helper = ReflectionHelpers.getStaticField(helperClass, "instance");
        // The old helper is closed before the database file is deleted, so no connection from the
        // last test stays open on it.
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(helperClass, "instance", null);
        // FileProvider keeps its roots per authority in a static map; clearing it makes the next
        // use build them again for this test's app.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "rootsByAuthority").clear();
        ReflectionHelpers.setStaticField(CrashReporter.class, "reportCount", 0);
        ReflectionHelpers.<Set<?>>getStaticField(AppCompatDelegate.class, "sActivities").clear(); // an earlier test's screens
        // Night mode is process-wide, so one test's theme choice would otherwise carry into the
        // next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        // The app's cached database and page cache are dropped, so the next screen opens them
        // again against the fresh files.
        DictionaryBase.database = null;
        DictionaryBase.pageCache = null;
        // The file is deleted before the preferences are cleared and a new UserDB is made, which
        // creates an empty database under the same name.
        app.deleteDatabase("user.db");
        prefs().edit().clear().commit();
        return new UserDB(app);
    }

    /** As a @Rule: a fresh install with the stand-in hosts running and the given language packs installed. */
    static final class FreshApp extends ExternalResource {
        /**
         * Pack codes such as "en_US", installed in this order by before.
         */
        private final String[] packs;
        /**
         * Package-private so tests can reach the server and the database the rule set up.
         */
        HostServer server;
        UserDB db;

        FreshApp(String... packs) {
            this.packs = packs;
        }

        @Override
        protected void before() throws Throwable {
            // If freshInstall or the server start throws, after is never run, so server is
            // non-null whenever after is called.
            db = freshInstall();
            server = HostServer.start();
            for (String pack : packs) installPack(pack);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    static SharedPreferences prefs() {
        // The default preferences of the current test's app, the file that the settings screens
        // and the main screen share.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Installs the language pack for lang (e.g. "en_US") as its own app and provider. */
    static void installPack(String lang) {
        PackageInfo pack = new PackageInfo();
        // For "en_US" the package is wellefen.pack.lang.en_US, and the provider's authority is
        // that name followed by ".DictionaryProvider".
        pack.packageName = "wellefen.pack.lang." + lang;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
        Robolectric.setupContentProvider(LanguagePackProvider.class, "wellefen.pack.lang." + lang + ".DictionaryProvider");
    }

    /** Installs another app's activity for the filter's starts, as apps on a device handle them. */
    static void installHandler(String component, IntentFilter filter) {
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(name);
        // With resolution checked, implicit starts match only filters that carry the default
        // category, so it is added to every filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(name, filter);
    }

    /** Another app's activity that views links of the scheme (an app store for market:, a browser for http:). */
    static void installViewer(String component, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Only the scheme is matched, so any host or path under that scheme resolves to the
        // component.
        filter.addDataScheme(scheme);
        installHandler(component, filter);
    }

    /** DictionaryView with the launcher's intent, not yet created. */
    static ActivityController<DictionaryView> fromLauncher() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends; tests that need other
        // lifecycle steps before creation start from here.
        return Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts DictionaryView as the launcher does. */
    static ActivityController<DictionaryView> launch() throws InterruptedException {
        // setup runs create, start and resume, and settle then waits for any lookup started along
        // the way.
        ActivityController<DictionaryView> controller = fromLauncher().setup();
        settle();
        return controller;
    }

    /** Types the word into the search field and submits it, as the user does; false when the field submitted nothing. */
    static boolean search(ActivityController<DictionaryView> controller, String word) throws InterruptedException {
        DictionaryView activity = controller.get();
        // Submitting the query starts a search intent instead of acting in place; if none was
        // started, the field submitted nothing.
        activity.searchView.setQuery(word, true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        if (search == null) return false;
        deliver(controller, search);
        return true;
    }

    /** A random source that always draws the value, for the screen's randomSource. */
    static Random alwaysDrawing(int value) {
        // Only nextInt(bound) is overridden, and it ignores the bound, so the value comes back
        // even when it lies outside the range; every other draw stays random.
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        };
    }

    /** Hands the intent to the running main screen, as the system does for its single top. */
    static void deliver(ActivityController<DictionaryView> controller, Intent intent) throws InterruptedException {
        // Pause, new intent, then resume is the order the system uses for a single-top activity
        // that is already on top.
        controller.pause().newIntent(intent).resume();
        settle();
    }

    /** Runs the main looper until the lookup thread has delivered its answer. */
    static void settle() throws InterruptedException {
        // Three rounds, because running the looper can start another lookup; each round reads
        // lookupThread again, joins that thread for at most 20 seconds, then runs what it posted.
        for (int i = 0; i < 3; i++) {
            idle();
            Thread lookup = DictionaryBase.lookupThread;
            if (lookup != null) lookup.join(20000);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's own background threads (history, speech, config, reports), then runs the main looper. */
    static void joinThreads() throws InterruptedException {
        // Threads started without a name are called Thread-N; each is joined for at most 20
        // seconds, so one that never ends delays the test instead of hanging it.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().matches("Thread-\\d+")) t.join(20000);
        idle();
    }

    /** Follows a link in the activity's page as the WebView does: true when the app handled it, false when the WebView loads it. */
    static boolean follow(Activity activity, String url) throws InterruptedException {
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // The request reports a user gesture on the main frame, with GET and no headers, as a
        // tapped link does; the WebView must already have a client set.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        // Handling the link may start a lookup, so the looper and the lookup thread are settled
        // before returning.
        settle();
        return handled;
    }

    /** Answers the last speech engine's start with status, with an English voice. */
    static TextToSpeech startTts(int status) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // English is made available before the init callback, so whatever the app checks on init
        // finds a voice.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Calls the listener the app registered, as the engine would once it has started.
        shadowOf(tts).getOnInitListener().onInit(status);
        return tts;
    }

    /** Clicks the button of the dialog on screen. */
    static void press(int button) throws InterruptedException {
        // Settles first so that a dialog posted by earlier work is the latest one, and again after
        // the click for whatever it starts.
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** The word in the word bar, or null when the bar is hidden. */
    static String wordBar(DictionaryView activity) {
        View bar = activity.findViewById(R.id.word_bar);
        // Only VISIBLE counts; an INVISIBLE or GONE bar gives null.
        return bar.getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.word)).getText().toString() : null;
    }

    /** The page's HTML last loaded in the WebView, or null on the home screen. */
    static String pageHtml(DictionaryView activity) {
        // The WebView is searched for only under the scroller frame; pages loaded with loadUrl
        // rather than loadDataWithBaseURL read as null.
        WebView webView = findWebView(activity.findViewById(R.id.framelayout_scroller));
        if (webView == null) return null;
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /** The page's text, as the app itself turns HTML into text. */
    static String pageText(DictionaryView activity) {
        String html = pageHtml(activity);
        // Removes every head element, across lines and matching lazily, so styles and scripts do
        // not reach cleanText.
        return html == null ? null : DictionaryBase.cleanText(html.replaceAll("(?s)<head>.*?</head>", ""), false).trim();
    }

    /** The text of the Snackbar on screen, or null. */
    static String message(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view is the one drawn on top; if it is not a TextView, no
        // message is on screen.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    /** The text the activity last shared through the chooser. */
    static String sharedText(Activity activity) {
        // Consumes the next started activity, which must be the chooser; the shared text is in the
        // intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The rows of a history, bookmark or note list: the RecyclerView stand-in shows them in its ListView. */
    static ListView rows(Activity list) {
        // The first RecyclerView in the window holds a ListView as its first child, and the rows
        // are drawn there.
        return (ListView) find(list.getWindow().getDecorView(), RecyclerView.class).getChildAt(0);
    }

    /** Ticks the row's checkbox. */
    static void check(Activity list, int row) {
        // getChildAt counts the children that are laid out, so row is an index among the rows on
        // screen.
        rows(list).getChildAt(row).findViewById(R.id.checkbox).performClick();
    }

    /** The settings list on top (a nested screen covers the root one), each row as "title|summary" (or just the title). */
    static List<String> settingRows(Activity settings) {
        ListView list = settingList(settings);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** Clicks the setting with this title. */
    static void clickSetting(Activity settings, String title) {
        List<String> rows = settingRows(settings);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).split("\\|")[0].equals(title)) settingList(settings).performItemClick(null, i, i);
        idle();
    }

    private static ListView settingList(Activity settings) {
        ViewGroup content = settings.findViewById(android.R.id.content);
        // The last child is the screen on top; a bare ListView is used directly, and otherwise the
        // list inside it with the platform's list id.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof ListView ? (ListView) top : top.findViewById(android.R.id.list);
    }

    private static String texts(View view) {
        // A TextView is a leaf; any other leaf gives an empty string, which the caller drops.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        List<String> parts = new ArrayList<>();
        // Non-empty texts are joined with "|" in tree order, so a title above a summary gives
        // "Text size|100 %".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = texts(((ViewGroup) view).getChildAt(i));
            if (!part.isEmpty()) parts.add(part);
        }
        return String.join("|", parts);
    }

    static WebView findWebView(View view) {
        return find(view, WebView.class);
    }

    /** The first view of the type in the tree, or null. */
    static <T> T find(View view, Class<T> type) {
        // Depth-first from the view itself, so the root can match and an earlier sibling's subtree
        // wins over a later one.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
