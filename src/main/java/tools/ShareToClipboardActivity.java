/*
 * Activity that copies the subject and text extras from its launching intent to the clipboard as a
 * plain-text clip, shows a short toast, and finishes during onCreate, setting no layout of its
 * own.
 */
package tools;

import res.StringRes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public final class ShareToClipboardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence label = this.getIntent().getCharSequenceExtra(Intent.EXTRA_SUBJECT);
        CharSequence text = this.getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
        ClipboardManager cm = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != cm) {
            // Null label or text goes straight to newPlainText; only a NullPointerException while
            // setting the clip takes the failure path, which finishes and returns before the
            // success toast.
            try {
                cm.setPrimaryClip(ClipData.newPlainText(label, text));
            } catch (NullPointerException e) {
                Toast.makeText(this, this.getString(StringRes.copyFailed), Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
        }

        Toast.makeText(this.getApplicationContext(), this.getString(StringRes.copied), Toast.LENGTH_SHORT).show();
        this.finish();
    }
}
