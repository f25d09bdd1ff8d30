// Stand-in for androidx.fragment.app.DialogFragment (AndroidX is not served here): a fragment shown as a real android.app.Dialog from onCreateDialog; closing the dialog removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog mDialog;
    private boolean mDismissed, mViewDestroyed;

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed)
            return;
        mDismissed = true;
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        mViewDestroyed = true;
        if (mFragmentManager != null)
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public final Dialog requireDialog() {
        if (mDialog == null)
            throw new IllegalStateException("DialogFragment " + this + " does not have a Dialog.");
        return mDialog;
    }

    public int getTheme() {
        // Always 0 here, the dialog's default theme; the library returns the theme given to
        // setStyle.
        return 0;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed)
            dismiss();
    }

    // Without a container the dialog is made first; a view from onCreateView becomes its content.
    @Override
    void performCreateView(ViewGroup container) {
        if (mContainerId != 0) {
            super.performCreateView(container);
            return;
        }
        mDialog = onCreateDialog(mSavedState);
        mDialog.setOnDismissListener(this);
        mView = onCreateView(mDialog.getLayoutInflater(), null, mSavedState);
        if (mView != null) {
            mDialog.setContentView(mView);
            onViewCreated(mView, mSavedState);
        }
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    void performStop() {
        super.performStop();
        if (mDialog != null)
            mDialog.hide();
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            if (!mDismissed)
                onDismiss(mDialog);
            mDialog = null;
        }
    }
}
