// Stand-in for a language pack app (wellefen.pack.lang.<lang>, not installable here): its
// content provider, authority "wellefen.pack.lang.<lang>.DictionaryProvider", answering from the
// word data file (standins/words.txt) for the language named in the authority of each query.
//   .../dictionary            selectionArgs[0] = the word: one row (_id, suggest_text_1, suggest_text_2);
//                              exact: _id = entry index; near match (case/accents or one letter):
//                              _id = (1 << 22) + index; suggestion only ("ref" entry): _id < 0,
//                              text 1 = the suggested spelling; nothing: no rows.
//   .../search_suggest_query  selectionArgs[0] = the typed prefix: rows (_id, suggest_text_1).
// Register it, e.g.: Robolectric.setupContentProvider(LanguagePackProvider.class,
//   "wellefen.pack.lang.en_US.DictionaryProvider")
package standins;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.TreeMap;

public class LanguagePackProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "suggest_text_1", "suggest_text_2"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // "wellefen.pack.lang.en_US.DictionaryProvider" gives "en_US"
        String language = uri.getAuthority().replace("wellefen.pack.lang.", "").replace(".DictionaryProvider", "");
        List<WordData.Entry> entries = WordData.forLanguage(language);
        String arg = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "";
        if ("search_suggest_query".equals(uri.getLastPathSegment()))
            return suggestions(entries, WordData.fold(arg.trim()));
        if (!"dictionary".equals(uri.getLastPathSegment()))
            throw new IllegalArgumentException("unknown uri " + uri);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (WordData.Entry e : entries)
            if (e.word.equals(arg) && !e.kind.equals("web")) {
                if (e.kind.equals("ref"))
                    cursor.addRow(new Object[]{-1 - e.index, e.text, ""});
                else cursor.addRow(new Object[]{e.index, e.word, e.text});
                return cursor;
            }
        String folded = WordData.fold(arg);
        WordData.Entry near = null;
        for (WordData.Entry e : entries)
            if (e.kind.equals("both")) {
                if (WordData.fold(e.word).equals(folded)) {
                    near = e;
                    break;
                }
                if (near == null && folded.length() >= 4 && WordData.oneEditApart(WordData.fold(e.word), folded))
                    near = e;
            }
        if (near != null)
            cursor.addRow(new Object[]{(1 << 22) + near.index, near.word, near.text});
        return cursor;
    }

    private static Cursor suggestions(List<WordData.Entry> entries, String prefix) {
        TreeMap<String, Integer> words = new TreeMap<>();
        for (WordData.Entry e : entries)
            if (!prefix.isEmpty() && !e.kind.equals("web") && WordData.fold(e.word).startsWith(prefix))
                words.put(e.word, e.index);
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "suggest_text_1"});
        for (String word : words.keySet())
            cursor.addRow(new Object[]{words.get(word), word});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
