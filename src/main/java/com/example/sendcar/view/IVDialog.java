/*
 * The Builder puts one bitmap into view_iv_dialog inside a titleless IVDialog and makes a tap on
 * the image call onItemListener. It also publishes the dialog's close button and bar views through
 * the static fields, for the calling screen to set up before show().
 */
package com.example.sendcar.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.sendcar.R;

/**
 * Shows one bitmap. iv_del (close button) and relative_show (the bar holding it) are static: they
 * belong to the dialog most recently created, and screens set them up between create() and show().
 */
public class IVDialog extends Dialog {
    public static View iv_del;
    public static View relative_show;

    public IVDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final Bitmap bitmap;
        private onItemListener listener;

        public Builder(Context context, Bitmap bitmap) {
            this.context = context;
            this.bitmap = bitmap;
        }

        public interface onItemListener {
            void onItem();
        }

        /**
         * The listener is read when the image is tapped, so it can be set before or after
         * create(); this setter returns nothing, so it cannot be chained.
         */
        public void setOnItemListener(onItemListener listener) {
            this.listener = listener;
        }

        public IVDialog create() {
            IVDialog dialog = new IVDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_iv_dialog);
            ImageView image = (ImageView) dialog.findViewById(R.id.iv_dialog_image);
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItem();
                    }
                }
            });
            // Each create overwrites both static fields, so any references to an earlier dialog's
            // views are replaced.
            iv_del = dialog.findViewById(R.id.iv_dialog_del);
            relative_show = dialog.findViewById(R.id.iv_dialog_bar);
            return dialog;
        }
    }
}
