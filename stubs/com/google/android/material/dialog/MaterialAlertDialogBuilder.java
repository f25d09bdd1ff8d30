// Stand-in for com.google.android.material.dialog.MaterialAlertDialogBuilder (Material is not served here): the AlertDialog.Builder (framework AlertDialog) under Material's name.
package com.google.android.material.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MaterialAlertDialogBuilder extends AlertDialog.Builder {
    public MaterialAlertDialogBuilder(Context context) {
        super(context);
    }
}
