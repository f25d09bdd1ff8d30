/*
 * Shows an HTML message, taken from the "message" extra or from the default redirect_message
 * string, below a line with the app name and its version in parentheses. Web URLs in the text
 * become clickable links. The market button is wired only when the default message is shown.
 */
package wellefen.dictionary;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class Redirect extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String msg = getIntent().getStringExtra("message");
    Spanned html = Html.fromHtml(msg == null ? getResources().getString(StringRes.redirect_message) : msg);
    setContentView(LayoutRes.redirect);
    TextView message = (TextView) findViewById(IdRes.message_text);
    // The auto-link mask is set before setText so that URLs in the new text are linkified, and
    // LinkMovementMethod makes the links respond to taps.
    message.setAutoLinkMask(Linkify.WEB_URLS);
    message.setMovementMethod(LinkMovementMethod.getInstance());
    String intro = getString(StringRes.app_name) + "(" + DictionaryBase.getVersionName() + ")\n\n";
    message.setText(TextUtils.concat(intro, html));
    // With a custom message the button gets no listener, so tapping it does nothing.
    if (msg == null) {
      ImageButton starButton = (ImageButton) findViewById(IdRes.market_button);
      starButton.setOnClickListener(v -> openMarket(v));
    }
  }

  private void openMarket(View v) {
    try {
      // Opens a market search for the publisher. If no installed app handles the market scheme,
      // the exception is caught and the tap has no effect.
      String marketUri = "market://search?q=pub:SampleApps";
      Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
      startActivity(openMarketIntent);
    } catch (ActivityNotFoundException anfex) {
      // no Google Play installed -- nothing to do
    }
  }
}
