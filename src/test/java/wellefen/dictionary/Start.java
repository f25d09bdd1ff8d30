package wellefen.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standins.HostServer;
import standins.LanguagePackProvider;

/**
 * The start: `mvn -q test -Dtest=Start -Dword=house,xyzzy`. Runs the stand-in hosts and the
 * English language pack, launches DictionaryView as the launcher does, searches each word as the
 * search field submits it, and prints what the screen shows after each lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        HostServer server = HostServer.start();
        try {
            PackageInfo pack = new PackageInfo();
            pack.packageName = "wellefen.pack.lang.en_US";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
            Robolectric.setupContentProvider(LanguagePackProvider.class, "wellefen.pack.lang.en_US.DictionaryProvider");

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<DictionaryView> controller = Robolectric.buildActivity(DictionaryView.class, launcher).setup();
            DictionaryView activity = controller.get();
            settle();
            for (String word : System.getProperty("word", "house").split(",")) {
                // lets the previous lookup's message time out
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
                ShadowToast.reset();
                SearchView searchView = activity.searchView;
                searchView.setQuery(word, true);
                Intent search = shadowOf(activity).getNextStartedActivity();
                controller.pause().newIntent(search).resume();
                settle();
                print(activity, word);
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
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

    private static void print(DictionaryView activity, String word) {
        StringBuilder out = new StringBuilder("\n=== lookup: " + word + "\n");
        View bar = activity.findViewById(R.id.word_bar);
        TextView barWord = activity.findViewById(R.id.word);
        out.append("word bar: ").append(bar.getVisibility() == View.VISIBLE ? barWord.getText() : "(hidden)").append('\n');
        WebView webView = findWebView(activity.findViewById(R.id.framelayout_scroller));
        if (webView != null) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (page != null)
                out.append("page: ").append(DictionaryBase.cleanText(page.data.replaceAll("(?s)<head>.*?</head>", ""), false).trim().replaceAll("\\s*\n\\s*", "\n      ")).append('\n');
        } else {
            out.append("page: (home screen)\n");
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        if (last instanceof TextView)
            out.append("message: ").append(((TextView) last).getText()).append('\n');
        if (ShadowToast.getTextOfLatestToast() != null)
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        System.out.println(out);
    }

    private static WebView findWebView(View view) {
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
