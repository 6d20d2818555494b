package com.example.sendcar.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Asks where a picture comes from: 0 camera, 1 gallery and, when withLibrary, 2 the score library.
 * The listener gets the choice with the matching Intent (camera capture, image pick; null for the
 * library, which the screen opens itself).
 */
public class TakePhotoDialog {
    private final Activity activity;
    private final boolean withLibrary;
    private final OnDialogClickListener listener;

    public interface OnDialogClickListener {
        void clickListener(int which, Intent intent);
    }

    public TakePhotoDialog(Activity activity, boolean withLibrary, OnDialogClickListener listener) {
        this.activity = activity;
        this.withLibrary = withLibrary;
        this.listener = listener;
    }

    public void showDialog() {
        String[] items = withLibrary
                ? new String[]{"拍照", "从相册选择", "从谱库选择"}
                : new String[]{"拍照", "从相册选择"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.clickListener(which, intentFor(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static Intent intentFor(int which) {
        if (which == 0) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        if (which == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            return intent;
        }
        return null;
    }
}
