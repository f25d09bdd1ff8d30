// Stand-in for androidx.appcompat.app.AppCompatDialogFragment (AndroidX is not served here): a DialogFragment whose default dialog is an AppCompatDialog with getTheme().
package androidx.appcompat.app;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(requireContext(), getTheme());
    }
}
