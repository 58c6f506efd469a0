/*
 * Stand-in for material-dialogs' MaterialDialog, which no registry reachable here serves: the
 * Builder calls the app makes, shown as a framework AlertDialog with the given title, text and
 * positive button in the given colour.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

/**
 * Built on the framework AlertDialog, unlike the library's class, which extends a plain Dialog and
 * lays out its own views.
 */
public class MaterialDialog extends AlertDialog {
    private final int mPositiveColor;

    private MaterialDialog(final Builder builder) {
        super(builder.mContext);
        mPositiveColor = builder.mPositiveColor;
        setTitle(builder.mTitle);
        setMessage(builder.mContent);
        setCancelable(builder.mCancelable);
        setButton(BUTTON_POSITIVE, builder.mPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.mOnPositive != null) {
                    builder.mOnPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // If positiveColor is never called, the colour stays 0, which is fully transparent text,
        // whereas the library defaults the button to the theme's accent colour.
        getButton(BUTTON_POSITIVE).setTextColor(mPositiveColor);
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private CharSequence mPositiveText;
        private int mPositiveColor;
        private boolean mCancelable = true;
        private SingleButtonCallback mOnPositive;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int titleRes) {
            return title(mContext.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(mContext.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(mContext.getText(positiveRes));
        }

        public Builder positiveText(CharSequence positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public Builder positiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            mOnPositive = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
