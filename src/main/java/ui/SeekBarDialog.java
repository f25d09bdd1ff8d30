/*
 * Builds the editing dialog for one SeekBarPreference found by its key. It maps the preference's
 * value onto seek bar steps and keeps a label in step through formatValue while the bar moves.
 * Only OK writes back, converting the bar position to min + progress * step.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import tools.SeekBarPreference;

/**
 * Dialog that edits a SeekBarPreference: a seek bar moving in steps between the preference's
 * minimum and maximum, and a label with the formatted value. OK stores the value, Cancel leaves it.
 * The preference is found by key in the target fragment.
 */
public class SeekBarDialog extends DialogFragment {
    /**
     * The key is kept in the arguments bundle, which the fragment framework restores when it
     * recreates the dialog.
     */
    public static SeekBarDialog newInstance(String key) {
        SeekBarDialog dialog = new SeekBarDialog();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A percentage is shown relative to the default value (the default is 100 %). The format,
     * when given, receives the shown number, e.g. "%d sp".
     */
    static String formatValue(SeekBarPreference preference, int value) {
        int shown = value;
        // Example: with a default of 16, value 20 shows 20 * 100 / 16 = 125. The integer division
        // truncates, so 17 shows 106. A default of zero shows the raw value.
        if (preference.isPercentage() && preference.getDefaultValue() != 0)
            shown = value * 100 / preference.getDefaultValue();
        String format = preference.getFormat();
        if (format != null)
            return String.format(format, shown);
        return preference.isPercentage() ? shown + " %" : Integer.toString(shown);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // Requires a PreferenceFragmentCompat target that holds a SeekBarPreference under this
        // key; otherwise the casts or the calls that follow throw.
        final SeekBarPreference preference = (SeekBarPreference)
                ((PreferenceFragmentCompat) getTargetFragment()).findPreference(getArguments().getString("key"));
        final int min = preference.getMinValue();
        // A step below 1 is raised to 1, which keeps the divisions below from dividing by zero.
        final int step = Math.max(1, preference.getStep());
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);

        final TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        final SeekBar seekBar = new SeekBar(context);
        // The bar counts steps. Min 50, max 200 and step 10 give 15 steps; max 205 still gives 15,
        // so the top value stays 200.
        seekBar.setMax((preference.getMaxValue() - min) / step);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                label.setText(formatValue(preference, min + progress * step));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Values between steps round down: 57, with min 50 and step 10, becomes progress 0, so
        // pressing OK would store 50.
        seekBar.setProgress((preference.getValue() - min) / step);
        // Sets the first label directly rather than relying on the listener to fire for the
        // initial progress.
        label.setText(formatValue(preference, min + seekBar.getProgress() * step));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(label);
        layout.addView(seekBar);

        return new AlertDialog.Builder(context)
                .setTitle(preference.getTitle())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> preference.setValue(min + seekBar.getProgress() * step))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
