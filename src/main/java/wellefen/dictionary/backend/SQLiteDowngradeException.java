package wellefen.dictionary.backend;

import android.database.sqlite.SQLiteException;

/** Exception for a database version downgrade. */
public final class SQLiteDowngradeException extends SQLiteException {
    /**
     * As a subclass of SQLiteException, it is also caught by handlers for that type.
     */
    public SQLiteDowngradeException(String error) {
        super(error);
    }
}
