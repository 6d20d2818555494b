/*
 * The Builder collects a message and up to two button labels with their listeners. create()
 * inflates view_custom_dialog into a titleless CustomDialog, fills in the message and wires each
 * button through bindButton. create does not show the dialog; the caller calls show().
 */
package com.example.sendcar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.sendcar.R;

/** Confirmation dialog: a message with a positive and a negative button. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonText(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, because Android rejects window feature requests
            // once content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_custom_dialog);
            ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(message);
            bindButton(dialog, R.id.custom_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.custom_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            // A button with no text is hidden, so a dialog can have one button or none.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open unless the listener dismisses it; the
                    // listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE as which.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        // Without a listener, a click just closes the dialog.
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
