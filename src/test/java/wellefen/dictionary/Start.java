/*
 * Feeds each word through the same search and delivery path the tests use, then reads the screen
 * back through TestSupport's readers and prints one block per word. The activity is launched once
 * and reused, so each lookup starts from the screen the previous one left. Idling and resetting
 * toasts between words keeps one word's message or toast from being printed under the next.
 */
package wellefen.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: `mvn -q test -Dtest=Start -Dword=house,xyzzy`. Runs the stand-in hosts and the
 * English language pack, launches DictionaryView as the launcher does, searches each word as the
 * search field submits it, and prints what the screen shows after each lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");

    @Test
    public void start() throws Exception {
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        for (String word : System.getProperty("word", "house").split(",")) {
            // lets the previous lookup's message time out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Forgets the last toast, so a null below means this lookup showed none.
            ShadowToast.reset();
            StringBuilder out = new StringBuilder("\n=== lookup: " + word + "\n");
            if (!TestSupport.search(controller, word)) {
                System.out.println(out.append("nothing looked up: the search field submitted nothing\n"));
                continue;
            }
            String bar = TestSupport.wordBar(activity);
            out.append("word bar: ").append(bar != null ? bar : "(hidden)").append('\n');
            String page = TestSupport.pageText(activity);
            // Collapses the whitespace around each line break and indents continuation lines by
            // six spaces, the width of "page: ", so the page text lines up; null means the home
            // screen is showing.
            out.append("page: ").append(page != null ? page.replaceAll("\\s*\n\\s*", "\n      ") : "(home screen)").append('\n');
            if (TestSupport.message(activity) != null)
                out.append("message: ").append(TestSupport.message(activity)).append('\n');
            if (ShadowToast.getTextOfLatestToast() != null)
                out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            System.out.println(out);
        }
        // Runs the activity through the rest of its lifecycle once all words are done.
        controller.pause().stop().destroy();
    }
}
