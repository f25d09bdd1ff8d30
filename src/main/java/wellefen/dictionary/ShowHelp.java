/*
 * Loads a bundled help page into a WebView built in code, splitting the extra into a page name and
 * an anchor.
 */
package wellefen.dictionary;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a help page from the assets. The "help" extra names the page and, after '#', the section:
 * "dict#history" opens file:///android_asset/help/dict.html#history.
 */
public final class ShowHelp extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String help = getIntent().getStringExtra("help");
    // Without a '#' the whole extra is the page and no anchor is added; a missing extra throws
    // here.
    int hash = help.indexOf('#');
    String page = (hash == -1) ? help : help.substring(0, hash);
    String anchor = (hash == -1) ? "" : help.substring(hash);
    WebView webView = new WebView(this);
    setContentView(webView);
    webView.loadUrl("file:///android_asset/help/" + page + ".html" + anchor);
  }
}
