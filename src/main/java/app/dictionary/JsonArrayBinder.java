/*
 * Binds a JSON array's values into a prepared SQLite statement and returns a boolean.
 */
package app.dictionary;

import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;

public interface JsonArrayBinder {
    public boolean bindArguments(SQLiteStatement statement, JSONArray array);
}
