/*
 * Keeps a user's dictionary data (bookmarks, lookup history, notes, and named categories linked to
 * words) in one SQLite file, reached through a single shared open helper. Each public method asks
 * the helper for a readable or writable database, runs one query or a short series of statements,
 * and closes its cursor or statement with try-with-resources. Rows with a negative timestamp are
 * kept in the tables but hidden from readers, which filter with "timestamp > 0" or skip timestamps
 * whose text starts with "-". Bulk imports and category link changes run inside one transaction
 * each, so a failure part way leaves the tables as they were. The nested helper creates the
 * version-3 schema and upgrades older files step by step; it refuses downgrades.
 */
package app.dictionary;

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

import wellefen.dictionary.backend.SQLiteDowngradeException;

import org.json.JSONArray;
import org.json.JSONException;

public final class UserDatabase {
    /**
     * Process-wide helper returned by getInstance, so every UserDatabase object shares one
     * SQLiteOpenHelper and the connections it opens.
     */
    private final UserDatabaseHelper helper;
    static final AtomicReference sharedRef = new AtomicReference<>();

    /**
     * Creating many UserDatabase objects is cheap: after the first call, getInstance returns the
     * existing helper and ignores this context.
     */
    public UserDatabase(Context context) {
        this.helper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * True when at least one row has exactly this name and a positive timestamp. addCategory and
     * renameCategory use it to refuse a name that is already live. A row with the same name but a
     * non-positive timestamp does not count here, though the UNIQUE constraint on category_name
     * still sees it.
     */
    private boolean categoryExists(SQLiteDatabase db, String name) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName WHERE category_name = ? AND timestamp > 0", new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Returns the _id of the first live row with this exact name. Returns null when no row matches
     * or the file cannot be opened. Callers concatenate the result into SQL text, so null becomes
     * the text "null".
     */
    private Integer getCategoryId(SQLiteDatabase db, String name) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName WHERE category_name = ? AND timestamp > 0", new String[]{name})) {
            if (cursor.moveToFirst()) {
                return Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
            }
        } catch (SQLiteCantOpenDatabaseException ex) {
            Log.d("UserDB", "getCategoryId", ex);
        }
        return null;
    }

    /**
     * Builds one inner array per note in the order language, word, timestamp, content, anchor,
     * style; folder_id is not exported. JSONArray wraps each String[] as a nested JSONArray.
     * Unlike hasNote, this keeps a note whose timestamp is 0 and drops only those written with a
     * leading minus, e.g. -5.
     */
    public JSONArray exportNotes() {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        ArrayList<String[]> notes = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM Notes", null)) {
            // Column positions are looked up once, because they are the same for every row of this
            // cursor.
            int langCol = cursor.getColumnIndex("language");
            int wordCol = cursor.getColumnIndex("word");
            int timestampCol = cursor.getColumnIndex("timestamp");
            int contentCol = cursor.getColumnIndex("content");
            int anchorCol = cursor.getColumnIndex("anchor");
            int styleCol = cursor.getColumnIndex("style");
            if (cursor.moveToFirst()) {
                do {
                    String ts = cursor.getString(timestampCol);
                    if (!ts.startsWith("-")) {
                        notes.add(new String[]{cursor.getString(langCol), cursor.getString(wordCol), ts, cursor.getString(contentCol), cursor.getString(anchorCol), cursor.getString(styleCol)});
                    }
                } while (cursor.moveToNext());
            }
        }
        return new JSONArray(notes);
    }

    /**
     * Reads SQLite's user_version, which the helper sets to 3 once onCreate or onUpgrade has run.
     */
    public int getDatabaseVersion() {
        return this.helper.getReadableDatabase().getVersion();
    }

    /**
     * Moves a word to the given timestamp by deleting and then inserting, with no transaction, so
     * between the two calls the word briefly has no row.
     */
    public void insertBookmark(String word, long timestamp) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        try {
            // Only the rows of this exact word go, as isBookmarked finds them. A full disk makes
            // the delete fail, which is logged, and the insert is still tried.
            db.delete("Bookmarks", "word = ?", new String[]{word});
        } catch (SQLiteFullException e) {
            Log.d("UserDB", "UserDB.insertBookmark db.delete failed", e);
        }
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("timestamp", Long.valueOf(timestamp));
        // Bookmarks has no key but _id, so replacing
        // never merges rows for the same word. Only the delete above keeps one row per word.
        db.insertWithOnConflict("Bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Each JSON element is read as a string and given to the binder, which binds the statement's
     * three parameters and returns whether the row should be inserted. Existing rows are not
     * deleted first, so a word already bookmarked gets a second row. A JSONException from
     * getString leaves the method before setTransactionSuccessful, so endTransaction rolls back
     * every row inserted by this call.
     */
    public void importBookmarks(JSONArray bookmarks, StringArrayBinder binder) throws JSONException {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement("INSERT INTO Bookmarks (word, timestamp, folder_id) VALUES (?, ?, ?)")) {
            for (int i = 0; i < bookmarks.length(); i++) {
                // Bindings are cleared only after an execute, so each inserted row starts from
                // empty parameters.
                if (binder.bindString(statement, bookmarks.getString(i))) {
                    statement.execute();
                    statement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Follows the same pattern as importBookmarks with two parameters, word and timestamp. A JSON
     * or SQLite failure rolls back the whole import.
     */
    public void importHistory(JSONArray history, StringArrayBinder binder) throws JSONException {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement("INSERT INTO History (word, timestamp) VALUES (?, ?)")) {
            for (int i = 0; i < history.length(); i++) {
                if (binder.bindString(statement, history.getString(i))) {
                    statement.execute();
                    statement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * optJSONArray returns null for an element that is not an array, and the binder receives that
     * null and decides. JSON errors therefore cannot abort this import, but a SQLite failure still
     * rolls back all seven-column inserts.
     */
    public void importNotes(JSONArray notes, JsonArrayBinder binder) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement("INSERT INTO Notes (language, word, timestamp, content, anchor, style, folder_id) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            for (int i = 0; i < notes.length(); i++) {
                if (binder.bindArguments(statement, notes.optJSONArray(i))) {
                    statement.execute();
                    statement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Links the word to each category id, all under one timestamp. REPLACE works with the UNIQUE
     * (word, category) constraint, so linking a pair twice swaps in a fresh row with a new
     * timestamp rather than adding a duplicate. A null element fails in toString, and a
     * non-Integer element fails in the cast; either failure throws and rolls back the links
     * already made.
     */
    public void addWordCategories(String word, ArrayList categoryIds) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // The value is in seconds, e.g. 1700000000123 ms / 1000 = 1700000000, whereas the other
        // insert methods store whatever timestamp the caller passes.
        long ts = System.currentTimeMillis() / 1000;
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement("REPLACE INTO WordCategory (word, category, timestamp) VALUES (?, ?, ?)")) {
            for (Integer categoryId : (ArrayList<Integer>) categoryIds) {
                statement.bindString(1, word);
                // The id is bound as text, e.g. "7". The INTEGER affinity of the category column
                // stores it as the integer 7, so the join in getCategoriesForWord still matches.
                statement.bindString(2, categoryId.toString());
                statement.bindLong(3, ts);
                statement.execute();
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The delete keeps one row per exact word, so getHistory lists each word once, at its latest
     * timestamp. A full disk only logs the failed delete before the insert is tried.
     */
    public void insertHistory(String word, long timestamp) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        try {
            db.delete("History", "word = ?", new String[]{word});
        } catch (SQLiteFullException e) {
            Log.d("UserDB", "UserDB.insertHistory db.delete failed", e);
        }
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("timestamp", Long.valueOf(timestamp));
        db.insertWithOnConflict("History", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The delete matches the language exactly but the word case-insensitively through UPPER, so
     * saving "Apple" replaces a note on "apple" in the same language. folder_id is not set and
     * stays null.
     */
    public void insertNote(String language, String word, String content, String anchor, String style, long timestamp) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        try {
            db.delete("Notes", "language = ? AND UPPER(word) = UPPER(?)", new String[]{language, word});
        } catch (SQLiteFullException e) {
            Log.d("UserDB", "UserDB.insertNote db.delete failed", e);
        }
        ContentValues values = new ContentValues();
        values.put("language", language);
        values.put("word", word);
        values.put("timestamp", Long.valueOf(timestamp));
        values.put("content", content);
        values.put("anchor", anchor);
        values.put("style", style);
        db.insertWithOnConflict("Notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs SQLite's integrity check through the framework and returns true only when it reports no
     * problems.
     */
    public boolean checkIntegrity() {
        return this.helper.getReadableDatabase().isDatabaseIntegrityOk();
    }

    /**
     * Deletes each word–category pair in one transaction. A pair that is not linked deletes
     * nothing and is not an error. The text id is compared against the INTEGER column after
     * affinity conversion, so "7" matches 7.
     */
    public void removeWordCategories(String word, ArrayList categoryIds) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement("DELETE FROM WordCategory WHERE word = ? AND category = ?")) {
            for (Integer categoryId : (ArrayList<Integer>) categoryIds) {
                statement.bindString(1, word);
                statement.bindString(2, categoryId.toString());
                statement.execute();
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns false when newName is already a live category, including when it equals oldName.
     * When oldName has no live row, the id becomes "null", the update matches no _id, and the
     * result is false. CONFLICT_REPLACE means a hidden row that already holds newName is deleted
     * so the rename can take its place.
     */
    public boolean renameCategory(String oldName, String newName) {
        boolean result = false;
        SQLiteDatabase db = this.helper.getWritableDatabase();
        if (!categoryExists(db, newName)) {
            ContentValues values = new ContentValues();
            values.put("category_name", newName);
            if (db.updateWithOnConflict("CategoriesName", values, "_id = ?", new String[]{String.valueOf(getCategoryId(db, oldName))}, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Keeps only the `limit` rows with the newest timestamps, hidden rows included. For example,
     * 120 rows with limit 100 lose their 20 oldest. A limit of 0 clears the table outright.
     */
    public void trimHistory(int limit) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        if (limit == 0) {
            db.delete("History", null, null);
            return;
        }
        // limit is an int, so the concatenation always produces a number. A negative value means
        // no limit to SQLite, so nothing is deleted.
        db.execSQL("DELETE FROM History WHERE _id NOT IN (SELECT _id FROM History ORDER BY timestamp DESC LIMIT " + limit + ")");
    }

    /**
     * Returns false without writing when the name is already live. If a hidden row holds the same
     * name, the UNIQUE conflict replaces it with a new row and a new _id, and WordCategory links
     * that point at the old id stop joining.
     */
    public boolean addCategory(String category, long timestamp) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        if (categoryExists(db, category)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("category_name", category);
        values.put("timestamp", Long.valueOf(timestamp));
        db.insertWithOnConflict("CategoriesName", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    /**
     * Exact-case match on word; only live rows count. If the file cannot be opened, the failure is
     * logged and the method returns false.
     */
    public boolean isBookmarked(String word) {
        boolean hasRows = false;
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT * FROM Bookmarks WHERE word = ? AND timestamp > 0", new String[]{word})) {
            if (cursor.moveToFirst()) {
                hasRows = true;
            }
        } catch (SQLiteCantOpenDatabaseException ex) {
            Log.d("UserDB", "getNote", ex);
            return false;
        }
        return hasRows;
    }

    /**
     * Exact-case match on word, live rows only. Unlike isBookmarked, open failures propagate to
     * the caller.
     */
    public boolean isInHistory(String word) {
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT * FROM History WHERE word = ? AND timestamp > 0", new String[]{word})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Uses the same language-exact, case-insensitive word match as insertNote and deleteNote, so
     * it finds the note they write.
     */
    public boolean hasNote(String language, String word) {
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT * FROM Notes WHERE language = ? AND UPPER(word) = UPPER(?) AND timestamp > 0", new String[]{language, word})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Each of the three clear methods empties a whole table, hidden rows included. None of them
     * touch categories.
     */
    public void clearBookmarks() {
        this.helper.getWritableDatabase().delete("Bookmarks", null, null);
    }

    public void clearHistory() {
        this.helper.getWritableDatabase().delete("History", null, null);
    }

    public void clearNotes() {
        this.helper.getWritableDatabase().delete("Notes", null, null);
    }

    /**
     * VACUUM rebuilds the file to give back free pages. It fails inside an open transaction or
     * when there is no room for the copy; these failures are only logged.
     */
    public void compactDatabase() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        try {
            db.execSQL("VACUUM");
        } catch (SQLException e) {
            Log.d("UserDB", "UserDB.compactDatabase failed", e);
        }
    }

    /**
     * Removes the word links first and then the name row, outside any transaction. If the second
     * step fails, the name stays with no links. categoryId is an Integer, so the concatenated
     * condition is numeric. An unknown name is logged and changes nothing.
     */
    public void deleteCategory(String category) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        Integer categoryId = getCategoryId(db, category);
        if (categoryId != null) {
            db.execSQL("DELETE FROM WordCategory WHERE category = " + categoryId);
            db.delete("CategoriesName", "category_name = ?", new String[]{category});
            return;
        }
        Log.e("UserDB", "deleteCategory, unknown category: " + category);
    }

    /**
     * Exact-case match, so "Cat" does not remove a bookmark on "cat". The same holds for
     * deleteHistoryItem.
     */
    public void deleteBookmark(String word) {
        this.helper.getWritableDatabase().delete("Bookmarks", "word = ?", new String[]{word});
    }

    public void deleteHistoryItem(String word) {
        this.helper.getWritableDatabase().delete("History", "word = ?", new String[]{word});
    }

    /**
     * Matches notes case-insensitively on word, like insertNote, so any casing of the word removes
     * its note in that language.
     */
    public void deleteNote(String language, String word) {
        this.helper.getWritableDatabase().delete("Notes", "language = ? AND UPPER(word) = UPPER(?)", new String[]{language, word});
    }

    /**
     * Returns the words of live bookmarks in the order SQLite yields them, since the query has no
     * ORDER BY. With timestamped set, each entry is "word|timestamp", e.g. "cat|1700000000".
     */
    public ArrayList getBookmarks(boolean timestamped, String language) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        ArrayList<String> bookmarks = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks WHERE timestamp > 0", null)) {
            int wordCol = cursor.getColumnIndex("word");
            int timestampCol = cursor.getColumnIndex("timestamp");
            if (cursor.moveToFirst()) {
                do {
                    String timestamp = cursor.getString(timestampCol);
                    if (!timestamp.startsWith("-")) {
                        StringBuilder entry = new StringBuilder(cursor.getString(wordCol));
                        if (timestamped) {
                            entry.append("|").append(timestamp);
                        }
                        bookmarks.add(entry.toString());
                    }
                } while (cursor.moveToNext());
            }
        }
        return bookmarks;
    }

    /**
     * Counts rows with a positive timestamp. A SQLite error is logged and reported as 0.
     */
    public long getBookmarksCount(String table) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        try {
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Bookmarks WHERE timestamp > 0", null);
        } catch (SQLiteException e) {
            Log.e("UserDB", "getBookmarksCount", e);
            return 0;
        }
    }

    /**
     * Returns the names of live categories in the order SQLite yields them.
     */
    public ArrayList getCategories() {
        ArrayList<String> categories = new ArrayList<>();
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT * FROM CategoriesName WHERE timestamp > 0", null)) {
            if (cursor.moveToFirst()) {
                do {
                    int timestampCol = cursor.getColumnIndex("timestamp");
                    int nameCol = cursor.getColumnIndex("category_name");
                    if (!cursor.getString(timestampCol).startsWith("-")) {
                        categories.add(cursor.getString(nameCol));
                    }
                } while (cursor.moveToNext());
            }
        }
        return categories;
    }

    /**
     * queryNumEntries runs SELECT count(*) on the table with this condition. Errors are logged and
     * reported as 0.
     */
    public long getCategoriesCount() {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "CategoriesName", "timestamp > 0");
        } catch (SQLiteException e) {
            Log.e("UserDB", "getCategoriesCount", e);
            return 0;
        }
    }

    /**
     * Fills both maps from the same rows, so each becomes the inverse of the other: Integer id to
     * name, and name to Integer id. The maps are not cleared first; existing keys are overwritten
     * and others remain.
     */
    public void loadCategoryMaps(HashMap idToName, HashMap nameToId) {
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT * FROM CategoriesName WHERE timestamp > 0", null)) {
            if (cursor.moveToFirst()) {
                do {
                    int timestampCol = cursor.getColumnIndex("timestamp");
                    int nameCol = cursor.getColumnIndex("category_name");
                    int idCol = cursor.getColumnIndex("_id");
                    if (!cursor.getString(timestampCol).startsWith("-")) {
                        int id = cursor.getInt(idCol);
                        String name = cursor.getString(nameCol);
                        idToName.put(Integer.valueOf(id), name);
                        nameToId.put(name, Integer.valueOf(id));
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Returns names of categories linked to this exact word. No timestamp filter is applied to
     * either table, and the order is SQLite's.
     */
    public ArrayList getCategoriesForWord(String word) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        ArrayList<String> categories = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM CategoriesName INNER JOIN WordCategory ON CategoriesName._id = WordCategory.category WHERE word = ?", new String[]{word})) {
            int nameCol = cursor.getColumnIndex("category_name");
            if (cursor.moveToFirst()) {
                do {
                    categories.add(cursor.getString(nameCol));
                } while (cursor.moveToNext());
            }
        }
        return categories;
    }

    /**
     * Newest first. Rows with a timestamp of 0 are kept here, but getHistoryCount does not count
     * them.
     */
    public ArrayList getHistory(boolean timestamped) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        ArrayList<String> history = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM History ORDER BY timestamp DESC", null)) {
            int wordCol = cursor.getColumnIndex("word");
            int timestampCol = cursor.getColumnIndex("timestamp");
            if (cursor.moveToFirst()) {
                do {
                    String timestamp = cursor.getString(timestampCol);
                    if (!timestamp.startsWith("-")) {
                        if (timestamped) {
                            history.add(cursor.getString(wordCol) + "|" + timestamp);
                        } else {
                            history.add(cursor.getString(wordCol));
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        return history;
    }

    /**
     * Counts only rows with a positive timestamp, the same filter isInHistory uses.
     */
    public long getHistoryCount() {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "History", "timestamp > 0");
        } catch (SQLiteException e) {
            Log.e("UserDB", "getHistoryCount", e);
            return 0;
        }
    }

    /**
     * With a null category, counts live links across all categories. Otherwise the category's id
     * is appended to the condition; an unknown name appends "category = null", which SQL never
     * treats as true, so the count is 0.
     */
    public long getItemsCount(String category) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        try {
            String condition = "timestamp > 0";
            if (category != null) {
                condition = condition + " AND category = " + getCategoryId(db, category);
            }
            return DatabaseUtils.queryNumEntries(db, "WordCategory", condition);
        } catch (SQLiteException e) {
            Log.e("UserDB", "getItemsCount", e);
            return 0;
        }
    }

    /**
     * Returns null when no live note matches or any SQLite error occurs; errors are logged.
     */
    public String getNoteContent(String language, String word) {
        String content = null;
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT * FROM Notes WHERE language = ? AND UPPER(word) = UPPER(?) AND timestamp > 0", new String[]{language, word})) {
            if (cursor.moveToFirst()) {
                content = cursor.getString(cursor.getColumnIndex("content"));
            }
        } catch (SQLiteException e) {
            Log.d("UserDB", "getNote", e);
        }
        return content;
    }

    /**
     * Each entry is "language|word", with "|timestamp" appended when timestamped, e.g.
     * "en|cat|1700000000". Only timestamps starting with "-" are skipped.
     */
    public ArrayList getNotes(boolean timestamped, String language) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        ArrayList<String> notes = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM Notes", null)) {
            int langCol = cursor.getColumnIndex("language");
            int wordCol = cursor.getColumnIndex("word");
            int timestampCol = cursor.getColumnIndex("timestamp");
            if (cursor.moveToFirst()) {
                do {
                    String timestamp = cursor.getString(timestampCol);
                    if (!timestamp.startsWith("-")) {
                        String entry = cursor.getString(langCol) + "|" + cursor.getString(wordCol);
                        if (timestamped) {
                            notes.add(entry + "|" + timestamp);
                        } else {
                            notes.add(entry);
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        return notes;
    }

    /**
     * Counts notes with a positive timestamp. Errors are logged and reported as 0.
     */
    public long getNotesCount(String table) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "Notes", "timestamp > 0");
        } catch (SQLiteException e) {
            Log.e("UserDB", "getNotesCount", e);
            return 0;
        }
    }

    /**
     * Opens "user.db" at schema version 3 and supplies the create, upgrade and downgrade steps
     * that SQLiteOpenHelper runs the first time a database is requested.
     */
    static class UserDatabaseHelper extends SQLiteOpenHelper {
        /**
         * Set once by getInstance and shared by every caller afterwards.
         */
        private static UserDatabaseHelper instance;

        private UserDatabaseHelper(Context context) {
            super(context, "user.db", null, 3);
        }

        /**
         * synchronized so that two threads calling at once cannot build two helpers. The
         * application context is stored so the helper does not hold on to a shorter-lived context
         * passed in.
         */
        static synchronized UserDatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new UserDatabaseHelper(context.getApplicationContext());
            }
            return instance;
        }

        /**
         * New files get the full version-3 schema here, and onUpgrade never runs for them. Notes
         * puts folder_id in a different column position than the upgrade path does. This is
         * harmless because the code reads columns by name and inserts with named column lists.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("UserDB", "onCreate");
            db.execSQL("CREATE TABLE History (_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER)");
            db.execSQL("CREATE TABLE Bookmarks (_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER, folder_id INTEGER)");
            db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY, language TEXT, word TEXT, timestamp INTEGER, content TEXT, folder_id INTEGER, anchor TEXT, style TEXT)");
            db.execSQL("CREATE TABLE CategoriesName (_id INTEGER PRIMARY KEY, category_name TEXT UNIQUE, timestamp INTEGER, properties TEXT, description TEXT)");
            db.execSQL("CREATE TABLE WordCategory (_id INTEGER PRIMARY KEY, word TEXT, category INTEGER, ext TEXT, timestamp INTEGER, UNIQUE (word, category))");
        }

        /**
         * Opening a file written by a newer schema throws here, so the app never runs against
         * tables it does not know.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            throw new SQLiteDowngradeException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
        }

        /**
         * Steps are cumulative, so a version-1 file runs both blocks in order and ends with the
         * same tables as onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("UserDB", "onUpgrade");
            if (oldVersion < 2) {
                // Notes is created without folder_id; the next step adds that column.
                db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY, language TEXT, word TEXT, timestamp INTEGER, content TEXT, anchor TEXT, style TEXT)");
            }
            if (oldVersion < 3) {
                // Each ALTER has its own try, so a failure on one table (for example, a column
                // that already exists) is logged and does not skip the other table or the category
                // tables.
                try {
                    db.execSQL("ALTER TABLE Notes ADD COLUMN folder_id INTEGER");
                } catch (SQLiteException ex) {
                    Log.w("UserDB", "Failure adding column to Notes: " + ex.getMessage());
                }
                try {
                    db.execSQL("ALTER TABLE Bookmarks ADD COLUMN folder_id INTEGER");
                } catch (SQLiteException ex) {
                    Log.w("UserDB", "Failure adding column to Bookmarks: " + ex.getMessage());
                }
                // The tables the category methods read and write.
                db.execSQL("CREATE TABLE IF NOT EXISTS CategoriesName (_id INTEGER PRIMARY KEY, category_name TEXT UNIQUE, timestamp INTEGER, properties TEXT, description TEXT)");
                // The UNIQUE (word, category) constraint is what lets the REPLACE in
                // addWordCategories refresh a link instead of adding a second row.
                db.execSQL("CREATE TABLE IF NOT EXISTS WordCategory (_id INTEGER PRIMARY KEY, word TEXT, category INTEGER, ext TEXT, timestamp INTEGER, UNIQUE (word, category))");
            }
        }
    }
}
