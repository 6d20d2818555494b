/*
 * Shows a title-less loading dialog built from a layout, in one of two ways. Each instance makes
 * one dialog lazily and reuses it across show and close. The static pair keeps at most one shared
 * dialog. Both paths skip showing when the Context is an Activity that is finishing.
 */
package com.example.sendcar.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.example.sendcar.R;

/**
 * Loading dialog. Each instance owns one dialog (showProcessDialog / closeProcessDialog); the static
 * show / colse pair shares a single dialog across screens.
 */
public class ProgressDialog {
    private static Dialog sharedDialog;

    private final Context context;
    private Dialog dialog;

    public ProgressDialog(Context context) {
        this.context = context;
    }

    public void showProcessDialog() {
        if (!canShow(context)) {
            return;
        }
        if (dialog == null) {
            dialog = create(context);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeProcessDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void show(Context context) {
        // Any earlier shared dialog is dismissed and dropped first, so each show() builds a fresh
        // dialog on the given context.
        colse();
        if (canShow(context)) {
            sharedDialog = create(context);
            sharedDialog.show();
        }
    }

    public static void colse() {
        if (sharedDialog != null) {
            if (sharedDialog.isShowing()) {
                sharedDialog.dismiss();
            }
            sharedDialog = null;
        }
    }

    private static boolean canShow(Context context) {
        // Contexts that are not Activities always pass.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static Dialog create(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_progress_dialog);
        // A touch outside does not dismiss it; the back key is not blocked here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
