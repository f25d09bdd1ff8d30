/*
 * Shows HTML credits read from the credits.txt asset, with clickable web links, and hides a
 * diagnostics view behind double taps. A GestureDetector fed by the text view's touch listener
 * counts the double taps in ccount: the first replaces the text with DictionaryBase's diagnostics
 * report built with the static ttsState, and later ones show a StringBuilder read back with Java
 * serialization from the app-private file stack.ser.
 */
package wellefen.dictionary;

import app.res.R;

import app.ui.NavigationCheck;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textview.MaterialTextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;

import tools.TTSEngine;

/**
 * Shows the credits read from the credits.txt asset.
 * A double tap shows the diagnostics report, further double taps show the saved stack trace.
 */
public final class ShowCredits extends AppCompatActivity {
    /**
     * Post-incremented in onDoubleTap, so the first double tap sees 0 and every later one sees a
     * positive value.
     */
    private int ccount = 0; // number of times double-tapped

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_layout);

        MaterialTextView creditsView = findViewById(R.id.credits_text);
        // adds clickable web links
        creditsView.setAutoLinkMask(Linkify.WEB_URLS);
        creditsView.setMovementMethod(LinkMovementMethod.getInstance());
        StringBuilder sb = new StringBuilder();
        // get the string from the assets
        try {
            // Lines are joined without newlines, so breaks in the credits come from their HTML
            // markup; an IOException leaves the view empty and only logs.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    getAssets().open("credits.txt"), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) sb.append(line);
            in.close();
            creditsView.setText(Html.fromHtml(sb.toString()));
        } catch (IOException e) {
            android.util.Log.d("ShowCredits", "IOException reading credits.txt");
        }
        setSupportActionBar(findViewById(R.id.toolbar_credits));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this)); }
        // see TextView.onTouchEvent(MotionEvent) for how the view processes the motion
        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent ev) {
                        Log.d("ShowCredits","Double Tap");
                        // Link detection is switched off before the text is replaced, so the
                        // report and the stack trace show as plain text.
                        creditsView.setAutoLinkMask(0); // not reversible
                        if (ccount++ == 0) {
                            creditsView.setText(DictionaryBase.buildDiagnosticsReport(
                                    ShowCredits.this, "\n", ttsState));
                        } else {
                            // The stream is closed by try-with-resources; an object that is not a
                            // StringBuilder leaves the current text unchanged.
                            try (FileInputStream fs = openFileInput("stack.ser")) {
                                ObjectInputStream is = new ObjectInputStream(fs);
                                Object any = is.readObject();
                                if (any instanceof StringBuilder) {
                                    creditsView.setText((StringBuilder) any);
                                }
                                is.close();
                            } catch (FileNotFoundException e) {
                                creditsView.setText("no stacktrace found");
                            } catch (IOException e) {
                                creditsView.setText("IOException reading stacktrace");
                            } catch (ClassNotFoundException e) {
                                creditsView.setText("classNotFoundException reading stacktrace");
                            }
                        }
                        return true;
                    }
                });
        creditsView.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            gestureDetector.onTouchEvent(motionEvent);
            // Returning false lets the TextView handle the touch too, so links stay clickable
            // while the detector watches for double taps.
            return false;
        });
    }

    /**
     * Static, so it is shared across instances and passed as it stands to buildDiagnosticsReport;
     * until assigned it is null.
     */
    static TTSEngine.TtsState ttsState; // hold state for Diagnostics display

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the credits screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
