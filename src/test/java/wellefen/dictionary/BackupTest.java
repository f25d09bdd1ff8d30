/*
 * Runs the app under Robolectric to check backup and restore end to end. A fake documents app
 * answers the pickers, menu clicks start exports and imports, and the results are read back from
 * the database, the preferences, toasts and dialogs. The fresh rule supplies the database handle
 * fresh.db, which some tests replace partway through. Timestamps the app writes are compared with
 * the current time in seconds, allowing 60 seconds either way. Any SDK level a test changes is put
 * back in tearDown.
 */
package wellefen.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Backups of the main screen and of the history, bookmarks and notes lists. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Captured when JUnit creates the instance for each test, before that test changes SDK_INT, so
     * tearDown can restore it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final SharedPreferences prefs = TestSupport.prefs();
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp();

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** A documents app that answers the pickers' actions, as most devices have. */
    private static void installPicker(String... actions) {
        for (String action : actions) {
            // Registers one filter per action, matching any MIME type, in the openable category.
            IntentFilter filter = IntentFilter.create(action, "*/*");
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            TestSupport.installHandler("com.example.files/.Picker", filter);
        }
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Answers the picker the last action started (it must be `action`) with the file, or cancels it. */
    private static void answer(Activity screen, String action, File file) {
        // Takes one started intent from the shadow's queue and checks that it is the expected
        // picker.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // A null file answers as a cancel: RESULT_CANCELED with no data.
        shadowOf(screen).receiveResult(started, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        // Runs the main-looper tasks that the result posted, advancing the clock by 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static File export(Activity screen, int menuId, String name) {
        File file = new File(screen.getExternalFilesDir(null), name);
        shadowOf(screen).clickMenuItem(menuId);
        answer(screen, Intent.ACTION_CREATE_DOCUMENT, file);
        return file;
    }

    private static void restore(Activity screen, int menuId, File file) {
        shadowOf(screen).clickMenuItem(menuId);
        answer(screen, Intent.ACTION_OPEN_DOCUMENT, file);
    }

    private String notes() {
        return fresh.db.getNotesAsJson().toString();
    }

    @Test
    public void backupsOfOneRunRestoreIntoAFreshInstall() throws Exception {
        installPicker(Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT);
        ActivityController<DictionaryView> main = TestSupport.launch();
        fresh.db.insertBookmark("en_US|house", 1000);
        fresh.db.insertNote("en_US", "house", "a big one", "", "", 2000);
        fresh.db.insertHistory("en_US|cat", 3000);
        // theme and fontsize2 are expected back after the full restore; unlisted is not.
        prefs.edit().putString("theme", "Dark").putInt("fontsize2", 20).putString("unlisted", "x").commit();
        File full = export(main.get(), R.id.action_backup, "all.backup");
        // Each list screen exports from its own menu item id.
        File history = export(open(SelectHistory.class), R.id.colortheme_save, "my.history");
        File bookmarks = export(open(SelectBookmarks.class), R.id.export, "my.bookmarks");
        File notes = export(open(SelectNotes.class), R.id.action_export_file, "my.notes");
        main.pause().stop().destroy();

        // From here the app runs on a new database, and everything has to come back from the
        // exported files.
        fresh.db = TestSupport.freshInstall();
        main = TestSupport.launch();
        restore(main.get(), R.id.action_restore, full);
        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
        assertEquals("[en_US|house|1000]", fresh.db.getBookmarks(true, null).toString());
        assertEquals("[[\"en_US\",\"house\",\"2000\",\"a big one\",\"\",\"\"]]", notes());
        assertEquals("Dark", prefs.getString("theme", null));
        assertEquals(20, prefs.getInt("fontsize2", 0));
        assertFalse(prefs.contains("unlisted"));

        // Bookmarks and notes are cleared so that only the list restores below can refill them.
        fresh.db.deleteAllBookmarks();
        fresh.db.deleteAllNotes();
        restore(open(SelectHistory.class), R.id.backup, history);
        restore(open(SelectBookmarks.class), R.id.moreMenu, bookmarks);
        restore(open(SelectNotes.class), R.id.menu_import, notes);
        assertEquals("[en_US|cat|3000]", fresh.db.getHistory(true).toString());
        assertEquals("[en_US|house|1000]", fresh.db.getBookmarks(true, null).toString());
        assertEquals("[[\"en_US\",\"house\",\"2000\",\"a big one\",\"\",\"\"]]", notes());
    }

    @Test
    public void fullRestoreRefusesOtherAppsAndKeepsOnlyListedPreferencesAndValidRows() throws Exception {
        DictionaryView main = TestSupport.launch().get();
        fresh.db.insertBookmark("en_US|kept", 5);
        // A backup whose name is another package is refused before anything changes: the bookmark
        // stays and theme is not set.
        assertFalse(main.restoreBackupJson("{'name':'other.app','bookmarks':[],'prefs':{'theme':'Dark'}}"));
        assertEquals("[en_US|kept|5]", fresh.db.getBookmarks(true, null).toString());
        assertFalse(prefs.contains("theme"));

        long now = System.currentTimeMillis() / 1000;
        // Rows are judged one by one. The unparsable bookmark is skipped, and the future one is
        // kept with the current time. The note with a non-numeric time and the entry that is not
        // an array are both dropped. tts_rate and unlisted are not kept. The restore also replaces
        // the existing bookmarks, so kept does not survive.
        assertTrue(main.restoreBackupJson("{'name':'wellefen.dictionary',"
                + "'bookmarks':['en_US|a|7','no timestamp','en_US|b|99999999999'],"
                + "'notes':[['en_US','a','8','text','',''],['en_US','b','soon','text','',''],'not a row'],"
                + "'prefs':{'theme':'Dark','fontsize2':20,'backup_dialog_ts':1700000000000,'uppercase':true,"
                + "'tts_rate':1.5,'unlisted':'x'}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Splitting on brackets, commas and spaces leaves an empty first element. rows[1] and
        // rows[2] are therefore the two bookmarks, and a length of 3 proves there are no others.
        String[] rows = fresh.db.getBookmarks(true, null).toString().split("[\\[\\], ]+");
        assertEquals("en_US|a|7", rows[1]);
        // substring(8) skips "en_US|b|", the eight characters before the timestamp.
        assertTrue(rows[2].startsWith("en_US|b|") && Math.abs(Long.parseLong(rows[2].substring(8)) - now) <= 60);
        assertEquals(3, rows.length);
        assertEquals("[[\"en_US\",\"a\",\"8\",\"text\",\"\",\"\"]]", notes());
        Map<String, ?> all = prefs.getAll();
        assertEquals("Dark", all.get("theme"));
        assertEquals(20, all.get("fontsize2"));
        // The long comes back as a long and the boolean as a boolean.
        assertEquals(1700000000000L, all.get("backup_dialog_ts"));
        assertEquals(true, all.get("uppercase"));
        assertFalse(all.containsKey("tts_rate") || all.containsKey("unlisted"));
    }

    @Test
    public void backupFileOpenedFromAFileManagerIsImportedByItsList() throws Exception {
        // A viewed file ending in .history, .bookmarks or .notes must open the matching list
        // screen; only the simple class name is compared.
        for (String list : new String[] {"History", "Bookmarks", "Notes"}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                    Uri.parse("content://files/Download/dictionary." + list.toLowerCase()), "application/octet-stream");
            assertEquals(".Select" + list, RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(view, 0).get(0).activityInfo.name.replaceAll(".*\\.", "."));
        }
        fresh.db.insertBookmark("en_US|dup", 5);
        fresh.db.insertNote("en_US", "dup", "mine", "", "", 5);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "x.bookmarks");
        // Both screens open this one file. The import merges: the existing dup rows keep their own
        // time and text, and the xx_XX rows, the malformed entries and c's note with the time soon
        // are dropped. Future times become the current time.
        Files.write(file.toPath(), ("{'bookmarks':['en_US|a|7','en_US|dup|9','xx_XX|b|7','bad','en_US|c|99999999999'],"
                + "'notes':[['en_US','a','99999999999','t','',''],['en_US','dup','9','theirs','',''],['xx_XX','b','7','t','',''],['en_US','c','soon','t','','']]}")
                .getBytes());
        long now = System.currentTimeMillis() / 1000;
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        Robolectric.buildActivity(SelectBookmarks.class, view).setup();
        Robolectric.buildActivity(SelectNotes.class, view).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        String bookmarks = fresh.db.getBookmarks(true, null).toString();
        assertTrue(bookmarks, bookmarks.matches("\\[en_US\\|dup\\|5, en_US\\|a\\|7, en_US\\|c\\|\\d+]"));
        assertTrue(Math.abs(Long.parseLong(bookmarks.replaceAll("\\D+$", "").replaceAll(".*\\|", "")) - now) <= 60);
        String notes = notes();
        assertTrue(notes, notes.matches("\\[\\[\"en_US\",\"dup\",\"5\",\"mine\".*],\\[\"en_US\",\"a\",\"\\d+\",\"t\".*]]"));
        // Splitting the notes JSON on quotes puts the second note's time at index 17.
        assertTrue(Math.abs(Long.parseLong(notes.split("\"")[17]) - now) <= 60);
    }

    @Test
    public void historyFileOpenedFromAFileManagerAndOneThatFails() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "x.history");
        // The first file imports one entry. The second has a time too large for a long, and the
        // whole file fails, so b is not kept either.
        for (String history : new String[] {"'en_US|a|7'", "'en_US|b|8','en_US|c|99999999999999999999'"}) {
            Files.write(file.toPath(), ("{'history':[" + history + "]}").getBytes());
            Robolectric.buildActivity(SelectHistory.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        }
        // the second file fails as a whole, and leaves the database free for a lookup recorded on another thread
        assertEquals("Could not restore the backup", ShadowToast.getTextOfLatestToast());
        assertEquals("[en_US|a|7]", fresh.db.getHistory(true).toString());
        Thread lookup = new Thread(() -> fresh.db.insertHistory("en_US|d", 9));
        lookup.start();
        // join waits at most 5 s and does not fail on its own; the count of 2 (a and d) is what
        // shows that the insert went through.
        lookup.join(5000);
        assertEquals(2, fresh.db.getHistoryCount());
    }

    @Test
    public void helperHandlesCancelDeniedPermissionMissingFileAndNoDocumentApp() throws Exception {
        installPicker(Intent.ACTION_OPEN_DOCUMENT);
        fresh.db.insertBookmark("en_US|house", 1000);
        SelectBookmarks screen = open(SelectBookmarks.class);
        // Cancelling the picker must change nothing and show no toast.
        restore(screen, R.id.moreMenu, null);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, fresh.db.getBookmarksCount(null));

        // no app answers ACTION_CREATE_DOCUMENT: the backup goes to the app's folder, and can be shared
        shadowOf(screen).clickMenuItem(R.id.export);
        File saved = new File(screen.getExternalFilesDir(null), "dictionary.bookmarks");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Backup saved: " + saved.getPath(), shadowOf(dialog).getMessage().toString());
        // The neutral button shares the saved file through the FileProvider; the started intent
        // wraps the send intent in EXTRA_INTENT.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://wellefen.dictionary.FileProvider/app/dictionary.bookmarks", shared.toString());
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            assertEquals(saved.length(), in.readAllBytes().length);
        }

        // up to API 29 the backup folder needs the storage permission
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        shadowOf(screen).clickMenuItem(R.id.export);
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // 44 is the code the export asks with; the import's request is answered below with 42.
        assertEquals(44, asked.requestCode);
        // -1 is PERMISSION_DENIED: the export must give up with a message and write nothing to the
        // public backup folder.
        screen.onRequestPermissionsResult(44, asked.requestedPermissions, new int[] {-1});
        assertEquals("No access to the backup folder", TestSupport.message(screen));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(DictionaryBase.backupDirectory), "dictionary.bookmarks").exists());
        // With the copy in the app folder deleted, the import that follows finds no backup file.
        saved.delete();
        shadowOf(screen).clickMenuItem(R.id.importItem);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted (0) this time, so the import can search and report that no backups exist.
        screen.onRequestPermissionsResult(42, asked.requestedPermissions, new int[] {0});
        assertEquals("No backups found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weeklyAutoBackupAndBackupHint() throws Exception {
        installPicker(Intent.ACTION_CREATE_DOCUMENT);
        ActivityController<DictionaryView> main = TestSupport.launch();
        for (int i = 0; i < 10; i++) fresh.db.insertBookmark("en_US|w" + i, 1000);
        ReflectionHelpers.setField(main.get(), "randomSource", TestSupport.alwaysDrawing(0));
        main.pause().resume();
        File auto = new File(main.get().getExternalFilesDir(null), "backup.z");
        // A pause and resume alone do not write the auto-backup.
        assertFalse(auto.exists());
        main.recreate(); // a rotation writes the weekly auto-backup; the hint comes back and still backs up
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing positive on the hint starts the document picker, which is answered below with
        // hint.backup.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        answer(main.get(), Intent.ACTION_CREATE_DOCUMENT, new File(main.get().getExternalFilesDir(null), "hint.backup"));
        // The diagnostics report must then record the backup's file name in its debug line.
        assertTrue(DictionaryBase.buildDiagnosticsReport(main.get(), "\n", null).toString().contains("\nDebug info: backup hint.backup: "));
        ShadowDialog.reset();
        main.pause().resume();
        // Once a backup has been made, the next resume shows no hint.
        assertNull(ShadowDialog.getLatestDialog());

        main.pause().stop().destroy();
        assertTrue(auto.length() > 0);
        long day = 24 * 3600 * 1000L;
        // A file 6 days old is left untouched, while one 8 days old is rewritten on the next run,
        // which changes its modification time.
        for (long age : new long[] {6 * day, 8 * day}) {
            // Rounded down to whole seconds, since file systems may keep modification times only
            // to the second.
            long then = (System.currentTimeMillis() - age) / 1000 * 1000;
            auto.setLastModified(then);
            TestSupport.launch().pause().stop().destroy();
            assertEquals(age < 7 * day, auto.lastModified() == then);
        }
    }
}
