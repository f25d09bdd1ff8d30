package wellefen.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standins.LanguagePackProvider;

/** What the tests and the start share: the language pack, the main screen, and what it shows. */
final class TestSupport {

    private TestSupport() {
    }

    /** Installs the language pack for lang (e.g. "en_US") as its own app and provider. */
    static void installPack(String lang) {
        PackageInfo pack = new PackageInfo();
        pack.packageName = "wellefen.pack.lang." + lang;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
        Robolectric.setupContentProvider(LanguagePackProvider.class, "wellefen.pack.lang." + lang + ".DictionaryProvider");
    }

    /** Starts DictionaryView as the launcher does. */
    static ActivityController<DictionaryView> launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<DictionaryView> controller = Robolectric.buildActivity(DictionaryView.class, launcher).setup();
        settle();
        return controller;
    }

    /** Types the word into the search field and submits it, as the user does. */
    static void search(ActivityController<DictionaryView> controller, String word) throws InterruptedException {
        DictionaryView activity = controller.get();
        activity.searchView.setQuery(word, true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        controller.pause().newIntent(search).resume();
        settle();
    }

    /** Runs the main looper until the lookup thread has delivered its answer. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread lookup = DictionaryBase.lookupThread;
            if (lookup != null) lookup.join(20000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The word in the word bar, or null when the bar is hidden. */
    static String wordBar(DictionaryView activity) {
        View bar = activity.findViewById(R.id.word_bar);
        return bar.getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.word)).getText().toString() : null;
    }

    /** The page's HTML last loaded in the WebView, or null on the home screen. */
    static String pageHtml(DictionaryView activity) {
        WebView webView = findWebView(activity.findViewById(R.id.framelayout_scroller));
        if (webView == null) return null;
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /** The page's text, as the app itself turns HTML into text. */
    static String pageText(DictionaryView activity) {
        String html = pageHtml(activity);
        return html == null ? null : DictionaryBase.cleanText(html.replaceAll("(?s)<head>.*?</head>", ""), false).trim();
    }

    /** The text of the Snackbar on screen, or null. */
    static String message(DictionaryView activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
