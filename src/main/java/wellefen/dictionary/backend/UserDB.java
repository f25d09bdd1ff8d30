/*
 * Stores a user's dictionary data (lookup history, bookmarks, notes, named categories and the
 * links between words and categories) in one SQLite database that is reached through a single
 * process-wide open helper. Each public method takes a readable or writable handle from that
 * helper, runs its queries or statements, and returns a plain list, a count or a JSON array. A row
 * is hidden by a non-positive timestamp: most readers drop rows with a "timestamp > 0" clause or a
 * leading-minus check. Category filters by name first resolve the name to its CategoriesName _id
 * through queryCategoryId and then match WordCategory.category. Bulk imports hand each JSON
 * element to a binder and run the whole import inside one transaction.
 */
package wellefen.dictionary.backend;

import app.dictionary.JsonArrayBinder;
import app.dictionary.StringArrayBinder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unused")
public final class UserDB {

    /**
     * Chooses which word set clearTable and getWordCategories act on; getWordCategories compares
     * an int against these ordinals (ALL=0, BOOKMARKS=1, NOTES=2), so reordering the constants
     * changes what callers' ints mean.
     */
    public enum TableType { ALL, BOOKMARKS, NOTES}

    /**
     * Creates and migrates user.db. Only one instance is kept, so every UserDB in the process
     * shares the same helper and the same open database.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this makes the next open call onUpgrade with the old value, so onCreate must
         * build the same schema that the upgrade chain builds step by step.
         */
        private static final int DATABASE_VERSION = 4;
        private static final String DATABASE_NAME = "user.db";
        private static DatabaseHelper instance = null;

        private DatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Synchronized so that two threads calling for the first time cannot build two helpers.
         * Only the application context is kept, and any context passed after the first call is
         * ignored.
         */
        static synchronized DatabaseHelper getInstance(final Context context) {
            if (instance == null)
                instance = new DatabaseHelper(context.getApplicationContext());
            return instance;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Runs only for a fresh file, and onUpgrade is not called after it, so it creates all
            // five tables directly in their latest form.
            Log.d("UserDB", "onCreate");

            db.execSQL("CREATE TABLE History " +
                    "(_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER)");
            db.execSQL("CREATE TABLE Bookmarks " +
                    "(_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER, folder_id INTEGER)");
            db.execSQL("CREATE TABLE Notes " +
                    "(_id INTEGER PRIMARY KEY, language TEXT, word TEXT, timestamp INTEGER, content TEXT, folder_id INTEGER, anchor TEXT, style TEXT)");
            db.execSQL("CREATE TABLE CategoriesName " +
                    "(_id INTEGER PRIMARY KEY, category_name TEXT UNIQUE, timestamp INTEGER, properties TEXT, description TEXT)");
            // The UNIQUE (word, category) pair is what lets the REPLACE INTO statements in
            // replaceWordCategories and assignCategories overwrite an existing link instead of
            // adding a second row.
            db.execSQL("CREATE TABLE WordCategory " +
                    "(_id INTEGER PRIMARY KEY, word TEXT, category INTEGER, ext TEXT, timestamp INTEGER, UNIQUE (word, category))");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.d("UserDB", "onUpgrade");

            // Each step runs when oldVersion is below its target, so the steps chain in order. A
            // version-1 file gets Notes, then the folder_id columns, then the category tables. A
            // version-3 file gets only the category tables.
            if (oldVersion < 2) {
                // Notes starts here without folder_id; the version-3 step below adds that column.
                db.execSQL("CREATE TABLE Notes " +
                        "(_id INTEGER PRIMARY KEY, language TEXT, word TEXT, timestamp INTEGER, content TEXT, anchor TEXT, style TEXT)");
            }

            if (oldVersion < 3) {
                // A failing ALTER is logged rather than rethrown, so the upgrade goes on to the
                // Bookmarks column and the version-4 step.
                try {
                    db.execSQL("ALTER TABLE Notes ADD COLUMN folder_id INTEGER");
                } catch (SQLiteException se) {
                    Log.w("UserDB", "Failure adding column to Notes: " + se.getMessage());
                }

                try {
                    db.execSQL("ALTER TABLE Bookmarks ADD COLUMN folder_id INTEGER");
                } catch (SQLiteException se) {
                    Log.w("UserDB", "Failure adding column to Bookmarks: " + se.getMessage());
                }
            }

            if (oldVersion < 4) {
                // IF NOT EXISTS keeps this step from failing when the tables are already present.
                db.execSQL("CREATE TABLE IF NOT EXISTS CategoriesName (_id INTEGER PRIMARY KEY, category_name TEXT UNIQUE, timestamp INTEGER, properties TEXT, description TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS WordCategory (_id INTEGER PRIMARY KEY, word TEXT, category INTEGER, ext TEXT, timestamp INTEGER, UNIQUE (word, category))");
            }
        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // A file with a higher version than DATABASE_VERSION is not opened; the exception
            // propagates out of the first getReadableDatabase or getWritableDatabase call.
            throw new SQLiteDowngradeException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
        }
    }

    static final AtomicReference sharedHelperRef = new AtomicReference<>();
    /**
     * The shared singleton helper; every method gets its database handle from here on each call.
     */
    private final DatabaseHelper dbHelper;

    /**
     * The database file is not opened here. It opens lazily on the first method that asks the
     * helper for a handle.
     */
    public UserDB(final Context context) {

        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns the _id of the live category (timestamp > 0) whose name matches exactly, or null
     * when no live row matches. It also returns null when the database can't be opened, which is
     * only logged. The finally block closes the cursor on every path, including the early return.
     */
    private Integer queryCategoryId(SQLiteDatabase db, String categoryName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM CategoriesName WHERE category_name = ? AND timestamp > 0", new String[] {categoryName});
            if (cursor.moveToFirst()) {
                final int posID = cursor.getColumnIndex("_id");
                Integer id = cursor.getInt(posID);
                cursor.close();
                return id;
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d("UserDB", "getCategoryId", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * An empty category yields every word that has a live link to any category, so a word linked
     * to two categories appears twice. A non-empty name yields only the words linked to that
     * category's id. An unknown name yields an empty list. category must not be null because
     * isEmpty is called on it.
     */
    private ArrayList queryWords(SQLiteDatabase db, String category) {
        ArrayList words = new ArrayList();

        final String sql;
        if (category.isEmpty())
            sql = "SELECT * FROM WordCategory WHERE timestamp > 0";
        else {
            Integer id = queryCategoryId(db,category);
            if (id != null)
                sql = "SELECT * FROM WordCategory WHERE timestamp > 0 AND category = " + id;
            else {
                Log.e("UserDB", "getWordsCategory, unknown category: " + category);
                return words;
            }
        }

        try (Cursor cursor = db.rawQuery(sql, null)) {
            final int posWord = cursor.getColumnIndex("word");
            if (cursor.moveToFirst()) {
                do {
                    final String word = cursor.getString(posWord);
                    words.add(word);
                } while (cursor.moveToNext());
            }
        }
        return words;
    }

    /**
     * Removes every category link of each given word, whatever the category. All deletes share one
     * transaction, so they commit together or not at all. clearBindings resets the parameter
     * before the next word is bound.
     */
    private void deleteWords(SQLiteDatabase db,
                             ArrayList words) {
        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("DELETE FROM WordCategory WHERE word = ?")) {
            for (String word: (ArrayList<String>) words) {
                stmt.bindString(1, word);
                stmt.execute();
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts only live rows. A hidden row can still hold the name under the UNIQUE constraint, and
     * that is why insertCategory and renameCategory write with CONFLICT_REPLACE.
     */
    private boolean categoryExists(final SQLiteDatabase db, final String categoryName) {

        final String[] args = { categoryName };
        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName WHERE category_name = ? AND timestamp > 0", args)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Looks up the name by _id without any timestamp filter, so hidden categories resolve too.
     * With a null id the SQL becomes "_id = null", which matches nothing, so the method returns
     * null.
     */
    public String getCategoryName(Integer id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            final String sql = "SELECT * FROM CategoriesName WHERE _id = " + id;
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                final int posCategoryName = cursor.getColumnIndex("category_name");
                return cursor.getString(posCategoryName);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Opens a readable handle and defers to queryCategoryId, so only live categories resolve.
     */
    public Integer getCategoryId(String category) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return queryCategoryId(db, category);
    }

    /**
     * Lists history newest first, skipping rows whose timestamp text starts with '-'. With
     * wantTimestamps each item is "word|timestamp", for example "apple|120"; otherwise it is the
     * bare word. A timestamp of 0 is kept here but is not counted by getHistoryCount.
     */
    public ArrayList<String> getHistory(final boolean wantTimestamps) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final ArrayList history = new ArrayList();
        try (Cursor cursor = db.rawQuery("SELECT * FROM History ORDER BY timestamp DESC", null)) {
            final int posValue = cursor.getColumnIndex("word");
            final int posTimestamp = cursor.getColumnIndex("timestamp");
            if (cursor.moveToFirst()) {
                do {
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    if (wantTimestamps) {
                        final StringBuilder item = new StringBuilder();
                        item.append(cursor.getString(posValue));
                        item.append("|");
                        item.append(timestamp);
                        history.add(item.toString());
                    } else {
                        history.add(cursor.getString(posValue));
                    }
                } while (cursor.moveToNext());
            }
        }
        return history;
    }

    /**
     * Counts rows with timestamp > 0. Any SQLite error is logged and reported as 0.
     */
    public long getHistoryCount() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            return DatabaseUtils.queryNumEntries(db, "History", "timestamp > 0");
        } catch (SQLiteException e) {
            Log.e("UserDB", "getHistoryCount", e);
            return 0;
        }
    }

    /**
     * Counts live WordCategory links, all of them when category is null. With a name, the name is
     * resolved to its id first. An unknown name gives a null id, the clause becomes "category =
     * null", nothing matches, and the count is 0.
     */
    public long getItemsCount(String category) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            String categoryClause = "timestamp > 0";
            if (category != null) {
                Integer id = queryCategoryId(db, category);
                categoryClause += " AND category = " + id;
            }
            return DatabaseUtils.queryNumEntries(db, "WordCategory", categoryClause);
        } catch (SQLiteException e) {
            Log.e("UserDB", "getItemsCount", e);
            return 0;
        }
    }

    /**
     * Matches the word without regard to case (UPPER on both sides) within the given language and
     * returns the content of the first live match, or null. An SQLite error is logged and also
     * gives null.
     */
    public String getNote(final String language, final String word) {
        String note = null;

        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            final String[] args = { language, word };
            try (Cursor cursor = db.rawQuery("SELECT * FROM Notes WHERE language = ? AND UPPER(word) = UPPER(?) AND timestamp > 0", args)) {
                if (cursor.moveToFirst()) {
                    final int posContent = cursor.getColumnIndex("content");
                    note = cursor.getString(posContent);
                }
            }
        } catch (SQLiteException e) {
            Log.d("UserDB", "getNote", e);
        }
        return note;
    }

    /**
     * Builds one key per note as "language|word", with "|timestamp" appended when asked. A
     * category filter compares these full keys against the words from queryWords, so a note is
     * categorized only when its WordCategory word is that exact composite string. For example,
     * note ("en", "cat") has the key "en|cat".
     */
    public ArrayList getNotes(final boolean wantTimestamps,
                                    final String category) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList wordsCategory = null;
        if (category != null)
            wordsCategory = queryWords(db,category);
        final ArrayList notes = new ArrayList();
        // The query has no timestamp clause; only the leading-minus check below drops rows, so
        // notes with timestamp 0 are listed.
        try (Cursor cursor = db.rawQuery("SELECT * FROM Notes", null)) {
            final int posLanguage = cursor.getColumnIndex("language");
            final int posWord = cursor.getColumnIndex("word");
            final int posTimestamp = cursor.getColumnIndex("timestamp");
            if (cursor.moveToFirst()) {
                do {
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    final String word = cursor.getString(posLanguage) + "|" + cursor.getString(posWord);
                    // `category` argument behavior is:
                    // - null - no category bind
                    // - empty string - only not categorized entries
                    // - not empty string - only entries in that category
                    if (wordsCategory != null) {
                        // For an empty category, wordsCategory holds every categorized word, so
                        // any key found in it is dropped. For a name, any key missing from that
                        // category's list is dropped. List.contains compares exactly, including
                        // case.
                        if (category.isEmpty() && wordsCategory.contains(word)) {
                            continue;
                        }
                        if (!category.isEmpty() && !wordsCategory.contains(word)) {
                            continue;
                        }
                    }
                    if (wantTimestamps) {
                        final StringBuilder builder = new StringBuilder();
                        builder.append(word);
                        builder.append("|");
                        builder.append(timestamp);
                        notes.add(builder.toString());
                    } else {
                        notes.add(word);
                    }
                } while (cursor.moveToNext());
            }
        }
        return notes;
    }

    /**
     * With a category, counts the filtered getNotes list, which keeps zero-timestamp notes.
     * Without one, counts rows with timestamp > 0 in SQL, so the two paths can differ on zero
     * timestamps. SQLite errors are logged and leave the count at 0.
     */
    public long getNotesCount(String category) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        long notesCount = 0;
        try {
            if (category != null) {
                notesCount = getNotes(false, category).size();
            } else {
                notesCount = DatabaseUtils.queryNumEntries(db, "Notes", "timestamp > 0");
            }
        } catch (SQLiteException e) {
            Log.e("UserDB", "getNotesCount", e);
        }
        return notesCount;
    }

    /**
     * Exports each note whose timestamp does not start with '-' as a six-string array [language,
     * word, timestamp, content, anchor, style]. That is the order of the first six parameters in
     * the statement insertNotes compiles. folder_id is not exported.
     */
    public JSONArray getNotesAsJson() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final ArrayList notes = new ArrayList();
        try (Cursor cursor = db.rawQuery("SELECT * FROM Notes", null)) {
            final int posLanguage = cursor.getColumnIndex("language");
            final int posWord = cursor.getColumnIndex("word");
            final int posTimestamp = cursor.getColumnIndex("timestamp");
            final int posContent = cursor.getColumnIndex("content");
            final int posAnchor = cursor.getColumnIndex("anchor");
            final int posStyle = cursor.getColumnIndex("style");
            if (cursor.moveToFirst()) {
                do {
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    final String item[] = { cursor.getString(posLanguage),
                            cursor.getString(posWord),
                            timestamp,
                            cursor.getString(posContent),
                            cursor.getString(posAnchor),
                            cursor.getString(posStyle) };
                    notes.add(item);
                } while (cursor.moveToNext());
            }
        }
        return new JSONArray(notes);
    }

    /**
     * Reports the schema version stored in the opened file, which matches DATABASE_VERSION once
     * onCreate or onUpgrade has run.
     */
    public int getDatabaseVersion() {
        return dbHelper.getReadableDatabase().getVersion();
    }

    /**
     * Exports links as [word, category id, ext, timestamp]. The filter is matched against
     * TableType ordinals: 1 keeps only bookmarked words and 2 keeps only "language|word" note
     * keys. 0 keeps everything, and any other value is logged and also keeps everything, because
     * filteredWords stays null.
     */
    public JSONArray getWordCategories(int filter) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final ArrayList result = new ArrayList();

        ArrayList filteredWords = null;
        if (filter == TableType.BOOKMARKS.ordinal())
            filteredWords = getBookmarks(false, null);
        else if (filter == TableType.NOTES.ordinal())
            filteredWords = getNotes(false, null);
        else if (filter != TableType.ALL.ordinal())
            Log.e("UserDB", "incorrect value for filter: " + filter);

        try (Cursor cursor = db.rawQuery("SELECT * FROM WordCategory", null)) {
            final int posWord = cursor.getColumnIndex("word");
            final int posCategory = cursor.getColumnIndex("category");
            final int posExt = cursor.getColumnIndex("ext");
            final int posTimestamp = cursor.getColumnIndex("timestamp");
            if (cursor.moveToFirst()) {
                do {
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    String word = cursor.getString(posWord);
                    if (filteredWords != null && !filteredWords.contains(word))
                        continue;
                    String record[] = { word,
                            cursor.getString(posCategory),
                            cursor.getString(posExt),
                            timestamp};
                    result.add(record);
                } while (cursor.moveToNext());
            }
        }
        return new JSONArray(result);
    }

    /**
     * Deletes any row with the same word before inserting, so each word is stored once and the new
     * timestamp replaces the old one. If the delete fails with a full disk, the error is logged
     * and the insert is still attempted. folder_id is left unset.
     */
    public void insertBookmark(final String value,
                               final long timestamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("Bookmarks", "word = ?", new String[] { value });
        } catch (SQLiteFullException e) {
            Log.d("UserDB", "UserDB.insertBookmark db.delete failed", e);
        }
        final ContentValues values = new ContentValues();
        values.put("word", value);
        values.put("timestamp", timestamp);
        db.insertWithOnConflict("Bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * For each string, the binder fills the three parameters and decides whether the row is
     * written; elements it returns false for are skipped. A JSONException from getString escapes
     * before setTransactionSuccessful, so endTransaction rolls back every row of the batch. Unlike
     * insertBookmark, nothing is removed first, so repeated words add repeated rows.
     */
    public void insertBookmarks(final JSONArray bookmarks, final StringArrayBinder binder) throws JSONException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("INSERT INTO Bookmarks (word, timestamp, folder_id) VALUES (?, ?, ?)")) {
            for (int i = 0; i < bookmarks.length(); i++) {
                if (binder.bindString(stmt, bookmarks.getString(i))) {
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts categories with their explicit _id values, so imported WordCategory.category numbers
     * keep pointing at the same categories. optJSONArray yields null for an element that is not an
     * array, and that null is passed to the binder. A duplicate _id or name makes execute throw,
     * and the whole batch rolls back.
     */
    public void insertCategories(final JSONArray categories, final JsonArrayBinder binder) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("INSERT INTO CategoriesName (_id, category_name, timestamp, properties, description) VALUES (?, ?, ?, ?, ?)")) {
            for (int i = 0; i < categories.length(); i++) {
                if (binder.bindArguments(stmt, categories.optJSONArray(i))) {
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends history rows with plain INSERT, one transaction for the batch. Existing rows for the
     * same word are not removed first, unlike insertHistory.
     */
    public void insertHistoryItems(final JSONArray items,
                                   final StringArrayBinder binder) throws JSONException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("INSERT INTO History (word, timestamp) VALUES (?, ?)")) {
            for (int i = 0; i < items.length(); i++) {
                if (binder.bindString(stmt, items.getString(i))) {
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The parameter order here is language, word, timestamp, content, anchor, style, folder_id,
     * which differs from the table's column order. The binder must fill the parameters in this
     * order, which is also the order getNotesAsJson exports the first six in.
     */
    public void insertNotes(final JSONArray notes,
                            final JsonArrayBinder binder) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("INSERT INTO Notes (language, word, timestamp, content, anchor, style, folder_id) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            for (int i = 0; i < notes.length(); i++) {
                if (binder.bindArguments(stmt, notes.optJSONArray(i))) {
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * REPLACE works through UNIQUE (word, category). An incoming pair that already exists deletes
     * the old row and inserts the new one, so its ext and timestamp are overwritten and its _id
     * changes.
     */
    public void replaceWordCategories(JSONArray wordCategories, JsonArrayBinder binder) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("REPLACE INTO WordCategory (word, category, ext, timestamp) VALUES (?, ?, ?, ?)")) {
            for (int i = 0; i < wordCategories.length(); i++) {
                if (binder.bindArguments(stmt, wordCategories.optJSONArray(i))) {
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Links one word to each category id in a single transaction. The timestamp is current time in
     * seconds and ext is an empty string. Each element must be an Integer, otherwise the cast
     * throws and everything rolls back. For example, word "en|cat" with [3, 5] writes two rows.
     */
    public void assignCategories(String word, ArrayList  categories) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final long timestamp = System.currentTimeMillis() / 1000;
        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("REPLACE INTO WordCategory (word, category, ext, timestamp) VALUES (?, ?, ?, ?)")) {
            for (Object obj : categories) {
                final Integer category = (Integer)obj;
                stmt.bindString(1, word);
                // The id is bound as text, but the INTEGER column affinity stores "3" as the
                // integer 3, so the getInt reads and the id comparisons elsewhere still match.
                stmt.bindString(2, category.toString());
                stmt.bindString(3, "");
                stmt.bindLong(4, timestamp);
                stmt.execute();
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same replace-by-delete pattern as insertBookmark: the old row for the word goes away and the
     * word returns with the new timestamp. A full-disk failure on the delete is logged and the
     * insert is still attempted.
     */
    public void insertHistory(final String value,
                              final long timestamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("History", "word = ?", new String[] { value });
        } catch (SQLiteFullException e) {
            Log.d("UserDB", "UserDB.insertHistory db.delete failed", e);
        }
        final ContentValues values = new ContentValues();
        values.put("word", value);
        values.put("timestamp", timestamp);
        db.insertWithOnConflict("History", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The delete ignores case, so saving a note for "Cat" removes an existing "cat" note in the
     * same language. The word's spelling becomes whatever was passed last. folder_id is not set.
     */
    public void insertNote(final String language,
                           final String word,
                           final String content,
                           final String anchor,
                           final String style,
                           final long timestamp) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("Notes", "language = ? AND UPPER(word) = UPPER(?)", new String[] { language, word });
        } catch (SQLiteFullException e) {
            Log.d("UserDB", "UserDB.insertNote db.delete failed", e);
        }
        final ContentValues values = new ContentValues();
        values.put("language", language);
        values.put("word", word);
        values.put("timestamp", timestamp);
        values.put("content", content);
        values.put("anchor", anchor);
        values.put("style", style);
        db.insertWithOnConflict("Notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs SQLite's integrity check on the database and any attached databases, and reports
     * whether it passed.
     */
    public boolean isIntegrityOk() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.isDatabaseIntegrityOk();
    }

    /**
     * Removes each (word, category) link in one transaction. A pair that isn't linked simply
     * deletes nothing. Non-Integer elements throw on the cast and roll back the batch.
     */
    public void removeFromCategories(String word, ArrayList categories) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try (SQLiteStatement stmt = db.compileStatement("DELETE FROM WordCategory WHERE word = ? AND category = ?")) {
            for (Object obj : categories) {
                final Integer category = (Integer) obj;
                stmt.bindString(1, word);
                stmt.bindString(2, category.toString());
                stmt.execute();
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true only when oldName resolves to a live category, no live category already uses
     * newName, and the update changed a row. Links refer to the _id, so they follow the rename
     * without being touched. If a hidden row still holds newName, CONFLICT_REPLACE removes that
     * row to satisfy the UNIQUE constraint.
     */
    public boolean renameCategory(String oldName, String newName) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean retval = false;
        Integer id = queryCategoryId(db, oldName);
        if (id != null) {
            if (!categoryExists(db, newName)) {
                ContentValues cv = new ContentValues();
                cv.put("category_name", newName);
                retval = db.updateWithOnConflict("CategoriesName", cv, "_id = ?"
                        , new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_REPLACE) > 0;
            }
        }
        else {
            Log.e("UserDB", "renameCategory, unknown category: " + oldName);
        }
        return retval;
    }

    /**
     * Keeps the maxItemCount newest rows by timestamp, counting hidden rows too, and 0 deletes
     * everything. For example, 100 rows and a limit of 30 removes the 70 oldest. A negative value
     * becomes LIMIT -1, which SQLite reads as no limit, so nothing is deleted.
     */
    public void trimHistory(final int maxItemCount) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (maxItemCount == 0)
            db.delete("History", null, null);
        else {
            final String sql = "DELETE FROM History WHERE _id NOT IN (SELECT _id FROM History ORDER BY timestamp DESC LIMIT " + maxItemCount + ")";
            db.execSQL(sql);
        }
    }

    /**
     * Returns false when a live category already has the name. Otherwise it inserts the row with a
     * fresh _id and returns true; a hidden row holding the same name is replaced because of
     * CONFLICT_REPLACE.
     */
    public boolean insertCategory(String category, long timestamp, String properties, String description) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!categoryExists(db, category)) {
            ContentValues cv = new ContentValues();
            cv.put("category_name", category);
            cv.put("timestamp", timestamp);
            cv.put("properties", properties);
            cv.put("description", description);
            db.insertWithOnConflict("CategoriesName", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        }
        return false;
    }

    /**
     * Matches the word exactly and with case, among live rows only. If the database can't be
     * opened, the error is logged and the result is false.
     */
    public boolean hasBookmark(final String value) {
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            final String[] args = {value};
            try (Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks WHERE word = ? AND timestamp > 0", args)) {
                return cursor.moveToFirst();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d("UserDB", "getNote", e);
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against live history rows.
     */
    public boolean hasHistory(final String value) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String[] args = { value };
        try (Cursor cursor = db.rawQuery("SELECT * FROM History WHERE word = ? AND timestamp > 0", args)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Matches the word without regard to case within one language, among live notes only; this is
     * the same rule getNote and insertNote use.
     */
    public boolean hasNote(final String language, final String value) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String[] args = { language, value };
        try (Cursor cursor = db.rawQuery("SELECT * FROM Notes WHERE language = ? AND UPPER(word) = UPPER(?) AND timestamp > 0", args)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Removes every bookmark row, hidden ones included. Category links are left untouched.
     */
    public void deleteAllBookmarks() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Bookmarks", null, null);
    }

    /**
     * With null, clearTable runs first because it reads the current bookmarks to find the links to
     * drop; deleting the bookmarks first would leave it nothing to match. An empty category
     * deletes only uncategorized bookmarks. A name deletes the bookmarks linked to that category
     * but keeps the links. An unknown name is logged and nothing is deleted.
     */
    public void clearBookmarks(final String category) {
        if (category == null) {
            clearTable(TableType.BOOKMARKS);
            deleteAllBookmarks();
        } else {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (category.isEmpty()) {
                // Any WordCategory row counts as a category, even a hidden one, so such a bookmark
                // survives.
                final String sql = "DELETE FROM Bookmarks WHERE NOT EXISTS (SELECT 1 FROM WordCategory WHERE WordCategory.word = Bookmarks.word)";
                db.execSQL(sql);
            } else {
                Integer id = queryCategoryId(db, category);
                if (id != null) {
                    final String sql = "DELETE FROM Bookmarks " +
                            "WHERE word IN (SELECT Bookmarks.word FROM Bookmarks " +
                            "INNER JOIN WordCategory ON Bookmarks.word = WordCategory.word WHERE WordCategory.category = '" + id + "')";
                    db.execSQL(sql);
                }
                else {
                    Log.e("UserDB", "clearBookmarks, unknown category: " + category);
                }
            }
        }
    }

    /**
     * Removes every category row. WordCategory links keep their now-dangling ids.
     */
    public void deleteAllCategories() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("CategoriesName", null, null);
    }

    /**
     * Removes every history row, hidden ones included.
     */
    public void deleteAllHistory() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("History", null, null);
    }

    /**
     * Removes every note row, hidden ones included. Category links stored under "language|word"
     * keys are left in place.
     */
    public void deleteAllNotes() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Notes", null, null);
    }

    /**
     * With null, clearTable(NOTES) drops the links of notes that aren't bookmarks before all notes
     * are deleted. Otherwise it takes the filtered keys from getNotes and deletes each note in one
     * transaction. Here the word is matched with case, unlike deleteNote.
     */
    public void clearNotes(final String category) {
        if (category == null) {
            clearTable(TableType.NOTES);
            deleteAllNotes();
        } else {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            ArrayList notes = getNotes(false, category);
            db.beginTransaction();
            try (SQLiteStatement stmt = db.compileStatement("DELETE FROM Notes WHERE word = ? AND language = ?")) {
                for (Object obj : notes) {
                    String value = (String)obj;
                    // The key is split at its first '|', so a word may itself contain '|'. For
                    // example, "en|ice|cream" gives language "en" and word "ice|cream".
                    int pos = value.indexOf('|');
                    String language = value.substring(0, pos);
                    String word = value.substring(pos + 1);
                    stmt.bindString(1, word);
                    stmt.bindString(2, language);
                    stmt.execute();
                    stmt.clearBindings();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * ALL deletes every link. BOOKMARKS removes the links of bookmark words except those equal to
     * a note key. NOTES removes the links of note keys except those equal to a bookmark word.
     * Because bookmarks are bare words and note keys are "language|word", the set difference
     * spares an item only on an exact string match.
     */
    public void clearTable(TableType filter) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (filter == TableType.ALL) {
            db.delete("WordCategory", null, null); // clear all word/category assignments
        } else if (filter == TableType.BOOKMARKS) {
            ArrayList bookmarks = getBookmarks(false, null);
            ArrayList notes = getNotes(false, null);
            bookmarks.removeAll(notes);
            deleteWords(db,bookmarks);
        } else if (filter == TableType.NOTES) {
            ArrayList bookmarks = getBookmarks(false, null);
            ArrayList notes = getNotes(false, null);
            notes.removeAll(bookmarks);
            deleteWords(db,notes);
        } else
            Log.e("UserDB", "incorrect value for filter: " + filter);
    }

    /**
     * VACUUM rewrites the file to reclaim free pages. It cannot run inside an open transaction;
     * that failure, like any other SQLException, is only logged.
     */
    public void compactDatabase() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String sql = "VACUUM";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.d("UserDB", "UserDB.compactDatabase failed", e);
        }
    }

    /**
     * Resolves the name among live categories, then deletes that id's links and then the category
     * row by name. The two deletes are not in a transaction, so the links may be gone even if the
     * second delete fails. An unknown name is logged and nothing changes.
     */
    public void deleteCategory(String category) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Integer id = queryCategoryId(db, category);
        if (id != null) {
            db.delete("WordCategory", "category = ?", new String[]{id.toString()});
            db.delete("CategoriesName", "category_name = ?", new String[]{category});
        }
        else{
            Log.e("UserDB", "deleteCategory, unknown category: " + category);
        }
    }


    /**
     * Deletes by exact word, matching hidden rows as well.
     */
    public void deleteBookmark(final String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Bookmarks", "word = ?", new String[] { value });
    }

    /**
     * Deletes every history row with the exact word, hidden ones included.
     */
    public void deleteHistoryItem(final String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("History", "word = ?", new String[] { value });
    }

    /**
     * Uses the same case-insensitive, per-language match as insertNote, so it removes every
     * spelling variant of the word.
     */
    public void deleteNote(final String language, final String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Notes", "language = ? AND UPPER(word) = UPPER(?)", new String[] { language, value });
    }

    /**
     * null lists bookmarks with timestamp > 0. An empty category lists bookmarks with no link row
     * at all. A name lists bookmarks linked to that category's id. An unknown name is logged and
     * falls back to the first query, listing all bookmarks. Items look like "apple" or, with
     * timestamps, "apple|120".
     */
    public ArrayList getBookmarks(final boolean wantTimestamps, final String category) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM Bookmarks WHERE timestamp > 0";
        if (category != null) {
            if (category.isEmpty()) {
                // The LEFT JOIN keeps the bookmarks where no link matched, which shows up as a
                // NULL WordCategory.word. There is no timestamp clause, so only the leading-minus
                // check below filters rows.
                sql = "SELECT Bookmarks.word, Bookmarks.timestamp " +
                        " FROM Bookmarks LEFT JOIN WordCategory ON Bookmarks.word = WordCategory.word" +
                        " WHERE WordCategory.word IS NULL";
                Log.d("UserDB", "dbQuery:" + sql);
            } else {
                Integer id = queryCategoryId(db, category);
                if (id != null)
                    sql = "SELECT * FROM Bookmarks INNER JOIN WordCategory ON Bookmarks.word = WordCategory.word WHERE WordCategory.category = '" + id + "'";
                else
                    Log.e("UserDB", "clearBookmarks, unknown category: " + category);
            }
        }
        final ArrayList bookmarks = new ArrayList();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            final int posValue = cursor.getColumnIndex("word");
            final int posTimestamp = cursor.getColumnIndex("timestamp");
            if (cursor.moveToFirst()) {
                do {
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    final StringBuilder item = new StringBuilder(cursor.getString(posValue));
                    if (wantTimestamps) {
                        item.append("|");
                        item.append(timestamp);
                    }
                    bookmarks.add(item.toString());
                } while (cursor.moveToNext());
            }
        }
        return bookmarks;
    }


    /**
     * Counts by the same three cases as getBookmarks, but the timestamp > 0 test sits in the SQL,
     * so zero timestamps are not counted. An unknown category name returns 0 here instead of
     * counting all bookmarks. SQLite errors are logged and give 0.
     */
    public long getBookmarksCount(final String category) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        long bookmarksCount = 0;
        try {
            if (category != null) {
                String sql;
                if (category.isEmpty()) {
                    sql = "SELECT COUNT(*) FROM Bookmarks LEFT JOIN WordCategory ON Bookmarks.word = WordCategory.word WHERE WordCategory.word IS NULL AND Bookmarks.timestamp > 0";

                } else {
                    Integer id = queryCategoryId(db, category);
                    if (id != null)
                        sql = "SELECT COUNT(*) FROM Bookmarks INNER JOIN WordCategory ON Bookmarks.word = WordCategory.word " +
                                "WHERE WordCategory.category = '" + id + "'"  + "  AND Bookmarks.timestamp > 0";
                    else {
                        Log.e("UserDB", "clearBookmarks, unknown category: " + category);
                        return bookmarksCount;
                    }
                }
                return DatabaseUtils.longForQuery(db, sql, null);
            }
            bookmarksCount = DatabaseUtils.queryNumEntries(db, "Bookmarks", "timestamp > 0");

        } catch (SQLiteException e) {
            Log.e("UserDB", "getBookmarksCount", e);
        }
        return bookmarksCount;
    }


    /**
     * Lists live category names in the order SQLite returns them, with no ORDER BY. The
     * leading-minus check adds nothing to the timestamp > 0 clause but keeps the same pattern as
     * the other readers.
     */
    public ArrayList getCategoryNames() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final ArrayList categoryNames = new ArrayList();

        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName WHERE timestamp > 0", null)) {
            if (cursor.moveToFirst()) {
                do {
                    final int posTimestamp = cursor.getColumnIndex("timestamp");
                    final int posCategoryName = cursor.getColumnIndex("category_name");
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    final String value = cursor.getString(posCategoryName);
                    categoryNames.add(value);
                } while (cursor.moveToNext());
            }
        }
        return categoryNames;
    }
    /**
     * Counts categories with timestamp > 0. SQLite errors are logged and reported as 0.
     */
    public long getCategoriesCount() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            return DatabaseUtils.queryNumEntries(db, "CategoriesName", "timestamp > 0");
        } catch (SQLiteException e) {
            Log.e("UserDB", "getCategoriesCount", e);
            return 0;
        }
    }
    /**
     * Exports every category whose timestamp does not start with '-', zero included, as [id, name,
     * timestamp, properties, description]. That is the parameter order insertCategories binds, so
     * the ids round-trip.
     */
    public JSONArray getCategoriesAsJson() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final ArrayList result = new ArrayList();
        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName", null)) {
            final int posCategoryId = cursor.getColumnIndex("_id");
            final int posCategoryName = cursor.getColumnIndex("category_name");
            final int posTimestamp = cursor.getColumnIndex("timestamp");
            final int posProperties = cursor.getColumnIndex("properties");
            final int posDescription = cursor.getColumnIndex("description");
            if (cursor.moveToFirst()) {
                do {
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    final String record[] = { cursor.getString(posCategoryId),
                            cursor.getString(posCategoryName),
                            timestamp,
                            cursor.getString(posProperties),
                            cursor.getString(posDescription)};
                    result.add(record);
                } while (cursor.moveToNext());
            }
        }
        return new JSONArray(result);
    }
    /**
     * Fills both caller-owned maps in place: id to name and name to id. They are not cleared
     * first, so existing entries stay and matching keys are overwritten.
     */
    public void loadCategoryMaps(HashMap mapIdCategory, HashMap mapCategoryId) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName WHERE timestamp > 0", null)) {
            if (cursor.moveToFirst()) {
                do {
                    final int posTimestamp = cursor.getColumnIndex("timestamp");
                    final int posCategoryName = cursor.getColumnIndex("category_name");
                    final int posCategoryID = cursor.getColumnIndex("_id");
                    final String timestamp = cursor.getString(posTimestamp);
                    if (timestamp.startsWith("-"))
                        continue;
                    final Integer categoryID = cursor.getInt(posCategoryID);
                    final String categoryName = cursor.getString(posCategoryName);
                    mapIdCategory.put(categoryID, categoryName);
                    mapCategoryId.put(categoryName, categoryID);
                } while (cursor.moveToNext());
            }
        }
    }
    /**
     * Returns the category ids of the word's live links, matched exactly. It does not check
     * whether each category itself is still live.
     */
    public ArrayList getCategoryIdsForWord(final String word) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final ArrayList categories = new ArrayList();

        try (Cursor cursor = db.rawQuery("SELECT * FROM WordCategory WHERE timestamp > 0 AND word = ?", new String[] {word})) {
            final int posCategory = cursor.getColumnIndex("category");
            if (cursor.moveToFirst()) {
                do {
                    Integer categoryId = cursor.getInt(posCategory);
                    categories.add(categoryId);
                } while (cursor.moveToNext());
            }
        }
        return categories;
    }
    /**
     * Joins links to category names with no timestamp filter on either table, so hidden links and
     * hidden categories are included. "word" exists only in WordCategory, so the unqualified
     * column is unambiguous.
     */
    public ArrayList getCategoryNamesForWord(String word) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final ArrayList categories = new ArrayList();

        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName INNER JOIN WordCategory ON CategoriesName._id = WordCategory.category WHERE word = ?", new String[] {word})) {
            final int posCategoryName = cursor.getColumnIndex("category_name");
            if (cursor.moveToFirst()) {
                do {
                    categories.add(cursor.getString(posCategoryName));
                } while (cursor.moveToNext());
            }
        }
        return categories;
    }
}
