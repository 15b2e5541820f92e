/*
 * Provides a dialog on R.style.Dialog built from custom_dialog_layout and configured through the
 * fluent Builder. The Builder setters only store values. create() inflates the layout, hides the
 * title, icon, button and message areas whose values are null, and wires each shown button to call
 * its listener and then dismiss when cancelOnTouchOutside is set. show() calls create(), applies
 * the cancel flags and the window animation, and keeps the dialog, so getDialog() and
 * getTitleView() refer to the last shown instance. A tap on the layout root dismisses only when
 * both cancel flags are true, while the body consumes its own taps.
 */
package com.quatavio.controllers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatavio.shoppingguide.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Sized to wrap its text; the check box is not added to any parent here.
     */
    public static CheckBox createCheckBox(Context context, String text, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox menuCheckBox = new CheckBox(context);
        menuCheckBox.setText(text);
        menuCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuCheckBox.setOnCheckedChangeListener(listener);
        return menuCheckBox;
    }

    /**
     * One-button message dialog that back and outside touch cannot cancel; the button still
     * dismisses because cancelOnTouchOutside stays true.
     */
    public static void showMessage(Context context, String title, String message) {
        new Builder(context).
                setTitle(title).
                setMessage(message).
                setPositiveButton("确定", null).setCancelable(false).show();
    }

    public static class Builder {
        /**
         * Set only by create() and only when a title was given, so it is null before the first
         * create() or when the title is null.
         */
        private TextView titleView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private View customView;
        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        /**
         * Holds the dialog from the latest show(); create() on its own does not store it here.
         */
        private CustomDialog dialog;
        private Drawable icon;
        /**
         * Both default to true. cancelable governs the back key and touch-outside cancelling,
         * while cancelOnTouchOutside also decides whether buttons and the root tap dismiss.
         */
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Button clicks dismiss only when cancelOnTouchOutside is true, whatever cancelable is;
         * with it false, the listener has to dismiss the dialog itself.
         */
        private void dismissIfNeeded(final CustomDialog dialog) {
            if (cancelOnTouchOutside)
                dialog.dismiss();
        }

        public TextView getTitleView() {
            return titleView;
        }

        public Builder setMessage(int resId) {
            // The resource must be plain text, because getText returns a non-String CharSequence
            // for styled strings and the cast would then throw.
            this.message = (String) context.getText(resId);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            positiveText = (String) context.getText(resId);
            positiveListener = listener;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(int resId) {
            this.title = (String) context.getText(resId);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            negativeText = (String) context.getText(resId);
            negativeListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * Each call builds a fresh dialog and view tree from the current builder values, so
         * setters called afterwards only affect the next call.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Root-tap dismissal needs both cancel flags, matching the touch-outside setting
            // applied in show().
            if (cancelable && cancelOnTouchOutside) {
                RelativeLayout rootLayout = (RelativeLayout) layout.findViewById(R.id.custom_dialog_layout);
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // consumes clicks on the dialog body so they do not reach the dismissing root
            LinearLayout bodyLayout = (LinearLayout) layout.findViewById(R.id.custom_dialog_view_layout);
            bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Without a title, the whole title bar is hidden and titleView stays null, so callers
            // of getTitleView need a title to have been set.
            if (title != null) {
                titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
                titleView.setText(title);
                // A given icon becomes the icon view's background; otherwise the icon view is
                // hidden.
                if (icon != null) {
                    ((ImageView) layout.findViewById(R.id.custom_dialog_title_icon)).setBackgroundDrawable(icon);
                } else {
                    ((ImageView) layout.findViewById(R.id.custom_dialog_title_icon)).setVisibility(View.GONE);
                }
            } else {
                ((RelativeLayout) layout.findViewById(R.id.custom_dialog_title_layout)).setVisibility(View.GONE);
            }
            final Button positiveButton = (Button) layout.findViewById(R.id.custom_dialog_positiveButton);
            final Button neutralButton = (Button) layout.findViewById(R.id.custom_dialog_neutralButton);
            final Button negativeButton = (Button) layout.findViewById(R.id.custom_dialog_negativeButton);
            // Each button appears only if its text is non-null. A button with a null listener
            // still appears and just dismisses, subject to cancelOnTouchOutside.
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismissal, so it sees the dialog still showing.
                        if (positiveListener != null)
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dismissIfNeeded(dialog);
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            if (neutralText != null) {
                neutralButton.setText(neutralText);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralListener != null) {
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        dismissIfNeeded(dialog);
                    }
                });
            } else {
                neutralButton.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dismissIfNeeded(dialog);
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            // Newlines become <br/> before HTML parsing because Html.fromHtml treats plain
            // newlines as spaces; for example, "a\nb" shows on two lines.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(Html.fromHtml(message.replace("\n", "<br/>")));
            } else {
                (layout.findViewById(R.id.custom_dialog_scrollView)).setVisibility(View.GONE);
            }
            if (customView != null) {
                // 移除之前的
                ((LinearLayout) layout.findViewById(R.id.custom_dialog_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.custom_dialog_content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A lone positive button gets the single-button background and a dark gray text; if
            // any other button is present, the layout's default styling stays.
            if (positiveText != null && neutralText == null && negativeText == null) {
                positiveButton.setBackgroundResource(R.drawable.custom_dialog_positive_single_button_selector);
                positiveButton.setTextColor(Color.parseColor("#565656"));
            }
            dialog.setContentView(layout);
            return dialog;

        }

        public Builder setIconRes(int iconRes) {
            // Resolves the drawable at once from the builder's context rather than in create().
            icon = context.getResources().getDrawable(iconRes);
            return this;
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            neutralText = (String) context.getText(resId);
            neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, DialogInterface.OnClickListener listener) {
            this.neutralText = neutralText;
            neutralListener = listener;
            return this;
        }

        /**
         * The cancel flags are applied after create(); touch-outside cancelling needs both flags,
         * the same rule as the root tap.
         */
        public CustomDialog show() {
            dialog = create();
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
            // The window animation is skipped if the dialog has no window.
            if (dialog.getWindow() != null)
                dialog.getWindow().setWindowAnimations(R.style.CustomDialogAnimation);
            dialog.show();
            return dialog;
        }

        public CustomDialog getDialog() {
            return dialog;
        }
    }
}
