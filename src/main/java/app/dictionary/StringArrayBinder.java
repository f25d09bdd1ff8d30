/*
 * Binds one string into a prepared SQLite statement and returns a boolean.
 */
package app.dictionary;

import android.database.sqlite.SQLiteStatement;

public interface StringArrayBinder {
    boolean bindString(SQLiteStatement statement, String text);
}
