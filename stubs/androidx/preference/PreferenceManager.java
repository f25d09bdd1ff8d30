// Stand-in for androidx.preference.PreferenceManager (AndroidX is not served here): the default SharedPreferences
// (the framework's android.preference.PreferenceManager ones) and the inflater of preference XML.
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class PreferenceManager {
    private final Context mContext;
    private PreferenceScreen mPreferenceScreen;
    PreferenceFragmentCompat mFragment;

    PreferenceManager(Context context) {
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences() {
        // Always the framework's default file; the library's manager can be switched to another
        // file name or mode, or to a PreferenceDataStore.
        return getDefaultSharedPreferences(mContext);
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    void setPreferences(PreferenceScreen preferenceScreen) {
        mPreferenceScreen = preferenceScreen;
    }

    // Tags without a dot are androidx.preference classes, others are full class names; each is built with its
    // (Context, AttributeSet) constructor. An <intent> child becomes the intent its parent starts on a click.
    PreferenceScreen inflateFromResource(Context context, int resId) {
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            PreferenceScreen root = (PreferenceScreen) createItem(context, parser);
            root.onAttachedToHierarchy(this);
            inflateChildren(context, parser, root);
            return root;
        } catch (XmlPullParserException | IOException | ReflectiveOperationException e) {
            throw new InflateException("Error inflating preference XML", e);
        }
    }

    private void inflateChildren(Context context, XmlResourceParser parser, Preference parent)
            throws XmlPullParserException, IOException, ReflectiveOperationException {
        int depth = parser.getDepth(), type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type != XmlPullParser.START_TAG) continue;
            if ("intent".equals(parser.getName())) {
                parent.mIntent = Intent.parseIntent(context.getResources(), parser, parser);
            } else {
                Preference child = createItem(context, parser);
                ((PreferenceGroup) parent).addPreference(child);
                inflateChildren(context, parser, child);
            }
        }
    }

    private static Preference createItem(Context context, XmlResourceParser parser) throws ReflectiveOperationException {
        String name = parser.getName();
        Class<?> type = Class.forName(name.indexOf('.') < 0 ? "androidx.preference." + name : name);
        return (Preference) type.getConstructor(Context.class, AttributeSet.class).newInstance(context, parser);
    }
}
