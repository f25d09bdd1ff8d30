// Stand-in for androidx.core.content.FileProvider (AndroidX is not served here): shares files
// through content://<authority>/<root name>/<relative path> URIs. The roots come from the
// provider's <meta-data android:name="android.support.FILE_PROVIDER_PATHS"> paths XML
// (external-files-path, external-path); the provider opens the files it shares.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final HashMap<String, Map<String, File>> rootsByAuthority = new HashMap<>();

    /** Root name -> canonical folder, read once per authority from the paths XML. */
    private static Map<String, File> getRoots(Context context, String authority) {
        synchronized (rootsByAuthority) {
            Map<String, File> roots = rootsByAuthority.get(authority);
            if (roots != null)
                return roots;
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null)
                throw new IllegalArgumentException("No FileProvider paths for " + authority);
            roots = new LinkedHashMap<>();
            try (XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt("android.support.FILE_PROVIDER_PATHS"))) {
                for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                    if (type != XmlPullParser.START_TAG)
                        continue;
                    File base;
                    switch (parser.getName()) {
                        // Only these two tags give roots here; the library also maps root-path,
                        // files-path, cache-path, external-cache-path and external-media-path,
                        // which this loop skips.
                        case "external-files-path": base = context.getExternalFilesDir(null); break;
                        case "external-path": base = Environment.getExternalStorageDirectory(); break;
                        default: continue;
                    }
                    String path = parser.getAttributeValue(null, "path");
                    if (base != null)
                        roots.put(parser.getAttributeValue(null, "name"), new File(base, path == null ? "" : path).getCanonicalFile());
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot read FileProvider paths for " + authority, e);
            }
            rootsByAuthority.put(authority, roots);
            return roots;
        }
    }

    /** The URI of a file under one of the roots; the longest matching root wins. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : getRoots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if ((path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/"))
                    && (best == null || rootPath.length() > best.getValue().getPath().length()))
                best = root;
        }
        if (best == null)
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        String relative = path.substring(best.getValue().getPath().length());
        if (relative.startsWith("/"))
            relative = relative.substring(1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + "/" + Uri.encode(relative, "/")).build();
    }

    /** The file a URI names. */
    private File getFile(Uri uri) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        if (split == -1)
            throw new FileNotFoundException("No file in " + uri);
        File root = getRoots(getContext(), uri.getAuthority()).get(Uri.decode(path.substring(1, split)));
        if (root == null)
            throw new FileNotFoundException("Unknown root in " + uri);
        // The joined path is neither canonicalised nor checked against the root here, unlike the
        // library, which rejects a file that resolves outside its root.
        return new File(root, Uri.decode(path.substring(split + 1)));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null here; the library returns a one-row cursor with the display name and size of the
        // file.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Null here; the library derives the MIME type from the file extension, else
        // application/octet-stream.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 0 without touching the file; the library deletes it and returns 1 when the
        // delete succeeds.
        return 0;
    }
}
