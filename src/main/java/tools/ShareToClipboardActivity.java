package tools;

import res.StringRes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.widget.Toast;

public final class ShareToClipboardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subject becomes the clip label and the text becomes the clip content; either may be
        // null.
        CharSequence label = this.getIntent().getCharSequenceExtra("android.intent.extra.SUBJECT");
        CharSequence text = this.getIntent().getCharSequenceExtra("android.intent.extra.TEXT");
        ClipboardManager cm = (ClipboardManager)this.getSystemService("clipboard");
        if (null != cm) {
            try {
                cm.setPrimaryClip(ClipData.newPlainText(label, text));
            } catch (NullPointerException e) {
                Toast.makeText(this, this.getString(StringRes.copyFailed), 0).show();
                this.finish();
                return;
            }
        }

        // Uses the application context because the activity finishes right away.
        Toast.makeText(this.getApplicationContext(), this.getString(StringRes.copied), 0).show();
        this.finish();
    }
}
