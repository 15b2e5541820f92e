/*
 * Provides an untitled loading dialog on the CustomProgressDialog style, showing an animated
 * spinner and an optional message. create builds and configures the dialog without showing it, and
 * show wraps create and then displays it. The spinner's frame animation starts whenever window
 * focus changes.
 */
package com.quatavio.controllers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatavio.shoppingguide.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog show(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        LoadingDialog dlg = create(context, message, cancelable, cancelListener);
        dlg.show();
        return dlg;
    }

    public static LoadingDialog create(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {

        LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        dialog.setTitle("");
        dialog.setContentView(R.layout.custom_progress_dialog);
        // A null or empty message hides the text view; updateMessage can reveal it later.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.custom_progress_dialog_message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.custom_progress_dialog_message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Centres the window and sets the background dim to 0.2.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public void updateMessage(CharSequence message) {
        // Null or empty updates are ignored, so the previous text, or the hidden state, stays in
        // place.
        if (message != null && message.length() > 0) {
            findViewById(R.id.custom_progress_dialog_message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.custom_progress_dialog_message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The animation is started here because an AnimationDrawable cannot run before its view is
        // attached to a window. The spinner's background must be an AnimationDrawable, or the cast
        // throws.
        ImageView imageView = (ImageView) findViewById(R.id.custom_progress_dialog_spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }
}
