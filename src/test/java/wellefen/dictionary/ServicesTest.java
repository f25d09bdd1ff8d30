/*
 * Tests the app's start-up and reporting services against the server and database that FreshApp
 * provides. Covered are the first-run About dialog, the once-a-day remote config check, the
 * @status@ diagnostics page, crash and bug reports, and the Redirect screen shown when the install
 * or device cannot be used. Most of these flows run on background threads, so launch and
 * lastReport join them before anything is asserted. The client_version and config_date preferences
 * steer start-up: the first decides whether About is shown, the second whether config is checked
 * again that day.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.CrashReporter;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standins.WordData;

/** The app's services: remote config, About, @status@, crash and bug reports, Redirect. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app's preferences; tests set keys here before launching to choose which start-up path
     * runs.
     */
    private final SharedPreferences prefs = TestSupport.prefs();
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");

    /**
     * Joining the threads lets the background work started by launch finish, so the assertions see
     * its results.
     */
    private static ActivityController<DictionaryView> launch() throws InterruptedException {
        ActivityController<DictionaryView> controller = TestSupport.launch();
        TestSupport.joinThreads();
        return controller;
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsAboutAndOnlyRecordsTheVersion() throws Exception {
        // With no client_version the About dialog shows the app name, its version and the data
        // version. The version is then recorded, while config_date stays unset, so that run makes
        // no config check.
        launch();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dictionary 7.0", shadowOf(about).getTitle().toString());
        assertEquals(app.getString(R.string.data_version), ((TextView) about.findViewById(R.id.db_version)).getText().toString());
        assertEquals("7.0-16cwo", prefs.getString("client_version", null));
        assertNull(prefs.getString("config_date", null));
    }

    @Test
    public void remoteConfigIsCheckedAndFetchedOnceADay() throws Exception {
        // Presetting client_version skips About. The first launch checks config and stamps
        // config_date with today, yet fetches no dictionaries. The second, on the same day, does
        // not ask again. Only after config_date is removed does the third launch fetch the list.
        prefs.edit().putString("client_version", "7.0-16cwo").commit();
        fresh.server.configCheck = "AAAA";
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(AppUtils.getDate(), prefs.getString("config_date", null));
        assertNull(prefs.getString("dictionaries", null));
        fresh.server.configCheck = null;
        launch();
        assertNull(prefs.getString("dictionaries", null)); // not again the same day
        prefs.edit().remove("config_date").commit();
        ActivityController<DictionaryView> controller = launch();
        assertEquals(WordData.languages(), prefs.getString("dictionaries", null));
        controller.pause().stop();
        // the notice is queued and posted only up to API 32
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void statusCommandShowsTheDiagnostics() throws Exception {
        // The first search adds one history entry. @status@ then shows a diagnostics page that
        // starts with the package and version and counts that entry, and it leaves the word bar
        // empty instead of searching.
        ActivityController<DictionaryView> controller = launch();
        TestSupport.search(controller, "house");
        TestSupport.joinThreads();
        TestSupport.search(controller, "@status@");
        String page = TestSupport.pageText(controller.get());
        assertTrue(page, page.startsWith("wellefen.dictionary-7.0-16cwo"));
        assertTrue(page, page.contains("History: 1"));
        assertNull(TestSupport.wordBar(controller.get()));
    }

    /**
     * Checks that exactly count reports reached the server and returns the newest one; passing the
     * previous count again asserts that nothing new was sent.
     */
    private Map<String, String> lastReport(int count) throws InterruptedException {
        TestSupport.joinThreads();
        List<Map<String, String>> reports = fresh.server.getReports();
        assertEquals(count, reports.size());
        return reports.get(count - 1);
    }

    @Test
    public void reportsArePostedOnceEach() throws Exception {
        // The report carries the given key, the text followed by the calling stack as msg, the
        // caller string as s, and the briciola preference in hex as uid.
        CrashReporter.sendReport(app, "caller-1.0", "it broke", true, "trap");
        Map<String, String> report = lastReport(1);
        assertEquals("trap", report.get("key"));
        assertTrue(report.get("msg"), report.get("msg").startsWith("it broke<br>at wellefen.dictionary.ServicesTest.reportsArePostedOnceEach"));
        assertEquals("caller-1.0", report.get("s"));
        assertEquals(Long.toHexString(prefs.getLong("briciola", 0)), report.get("uid"));
        // reportException builds the key from the exception class and the class where it was
        // thrown.
        CrashReporter.reportException(app, "caller-1.0", new IllegalStateException("bad"));
        report = lastReport(2);
        assertEquals("java.lang.IllegalStateException in wellefen.dictionary.ServicesTest", report.get("key"));
        assertTrue(report.get("msg"), report.get("msg").startsWith("java.lang.IllegalStateException: bad<br>at wellefen.dictionary.ServicesTest"));
        // A second IllegalStateException from the same class yields the same key and is not
        // posted, so the count stays at 2.
        CrashReporter.reportException(app, "caller-1.0", new IllegalStateException("again"));
        lastReport(2);
    }

    @Test
    public void crashHandlerPassesExpiredReportsOn() throws Exception {
        // A recording handler is put in place first so the crash handler has a previous one to
        // pass crashes to; the real handler is restored in finally.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler saved = main.getUncaughtExceptionHandler();
        List<Throwable> previous = new ArrayList<>();
        main.setUncaughtExceptionHandler((t, e) -> previous.add(e));
        try {
            CrashReporter.installCrashHandler(app);
            Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
            // Installing a second time keeps the first handler instead of wrapping it again.
            CrashReporter.installCrashHandler(app);
            assertSame(handler, main.getUncaughtExceptionHandler());
            // this build (7.0-16cwo) is more than 180 days old: no report, the previous handler gets the crash
            RuntimeException crash = new RuntimeException("crash");
            handler.uncaughtException(main, crash);
            assertEquals(Collections.singletonList(crash), previous);
            assertTrue(fresh.server.getReports().isEmpty());
        } finally {
            main.setUncaughtExceptionHandler(saved);
        }
    }

    private ReportBug reportBug(String caller, String checkedPackage) throws Exception {
        // The check is an MD5 digest of the package name between two fixed strings. The intent
        // must resolve to ReportBug, and the calling package is set before create. The activity
        // finishes in onCreate whatever the outcome.
        byte[] check = MessageDigest.getInstance("MD5").digest(("dr7g?lep" + checkedPackage + "r!te3es").getBytes());
        Intent intent = new Intent("wellefen.dictionary.REPORTBUG").putExtra("check", check)
                .putExtra("version", "2.1").putExtra("report", "it broke");
        assertEquals(ReportBug.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<ReportBug> controller = Robolectric.buildActivity(ReportBug.class, intent);
        shadowOf(controller.get()).setCallingPackage(caller);
        ReportBug activity = controller.create().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void reportBugPostsOnlyForACheckedCaller() throws Exception {
        // Only a caller whose package matches the digested one is served. That caller gets
        // RESULT_OK and a report with s set to package-version; any other gets RESULT_CANCELED and
        // nothing is posted.
        assertEquals(Activity.RESULT_OK, shadowOf(reportBug("com.example.caller", "com.example.caller")).getResultCode());
        Map<String, String> report = lastReport(1);
        assertEquals("wellefen.dictionary.ReportBug", report.get("key"));
        assertEquals("com.example.caller-2.1", report.get("s"));
        assertEquals("it broke", report.get("msg"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reportBug("com.example.other", "com.example.caller")).getResultCode());
        lastReport(1);
    }

    @Test
    public void newerDatabaseRedirectsToTheStore() throws Exception {
        // A user.db with version 5 makes start-up redirect instead of opening the main screen.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("user.db"), null);
        db.setVersion(5);
        db.close();
        // A default handler collects anything thrown on background threads, so the test can
        // require that none was thrown.
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        Intent redirect = null;
        for (int draw : new int[] {0, 1}) { // the backup hint's one-in-twenty draw, which counts bookmarks
            ActivityController<DictionaryView> controller = TestSupport.fromLauncher();
            // randomSource is replaced before create so that both outcomes of the draw are run;
            // both must still redirect.
            ReflectionHelpers.setField(controller.get(), "randomSource", TestSupport.alwaysDrawing(draw));
            controller.create();
            // a screen that finishes in onCreate goes straight to onDestroy on a device
            assertTrue(controller.get().isFinishing());
            controller.destroy();
            TestSupport.joinThreads();
            redirect = started(controller.get());
            assertEquals(Redirect.class.getName(), redirect.getComponent().getClassName());
        }
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(Collections.emptyList(), uncaught);
        // Redirect shows the name and version, then a message that the copy was changed; its
        // market button opens a publisher search in the store.
        Redirect screen = Robolectric.buildActivity(Redirect.class, redirect).setup().get();
        String text = ((TextView) screen.findViewById(R.id.message_text)).getText().toString();
        assertTrue(text, text.startsWith("Dictionary(7.0)\n\nThis copy of Dictionary was changed"));
        TestSupport.installViewer("com.example.store/.Store", "market");
        screen.findViewById(R.id.market_button).performClick();
        assertEquals("market://search?q=pub:SampleApps", started(screen).getDataString());
    }

    @Test
    public void receiverOutsideTheAppRedirects() throws Exception {
        // A receiver registered under the app's package but with a class from another package
        // makes launch start Redirect and finish the main screen.
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = "wellefen.dictionary";
        receiver.name = "com.example.Spy";
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        DictionaryView main = launch().get();
        assertEquals(Redirect.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** A device without a WebView: creating one fails as the framework does. */
    @Implements(WebView.class)
    public static class ShadowMissingWebView extends ShadowWebView {
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,
                                       Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
            // Throwing from the constructor makes every WebView creation fail with the framework's
            // missing-provider message.
            throw new AndroidRuntimeException("android.webkit.WebViewFactory$MissingWebViewPackageException: "
                    + "Failed to load WebView provider: No WebView installed");
        }
    }

    @Test
    @Config(shadows = ShadowMissingWebView.class)
    public void missingWebViewRedirectsWithItsMessage() throws Exception {
        // The failure comes with the first search, when the page view is made. The screen
        // redirects and finishes without sending a crash report, and Redirect shows the WebView
        // message. With no store viewer installed here, its market button starts nothing.
        ActivityController<DictionaryView> controller = launch();
        TestSupport.search(controller, "house");
        Intent redirect = started(controller.get());
        assertEquals(Redirect.class.getName(), redirect.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        TestSupport.joinThreads();
        assertEquals(Collections.emptyList(), fresh.server.getReports());
        Redirect screen = Robolectric.buildActivity(Redirect.class, redirect).setup().get();
        String text = ((TextView) screen.findViewById(R.id.message_text)).getText().toString();
        assertEquals("Dictionary(7.0)\n\n" + app.getString(R.string.exception_main_trwebview), text);
        screen.findViewById(R.id.market_button).performClick();
        assertNull(started(screen));
    }
}
