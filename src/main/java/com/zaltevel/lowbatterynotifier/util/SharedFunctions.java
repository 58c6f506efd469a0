package com.zaltevel.lowbatterynotifier.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltevel.lowbatterynotifier.R;

/**
 * Holds only static helpers shared across screens.
 */
public class SharedFunctions {

    /**
     * Generic show Alert Dialog
     *
     * @param uiContext the Context of the calling activity
     * @param strTitle the title of the message
     * @param strMessage the message itself
     * @param strButton the text of the button
     */
    public static void showDialog(Context uiContext, String strTitle, String strMessage, String strButton) {
        // Needs an activity context, since show() displays a window. The button color is resolved
        // from R.color.primaryDark on each call. The dialog is shown at once and no reference to
        // it is kept.
        new MaterialDialog.Builder(uiContext)
                .title(strTitle)
                .content(strMessage)
                .positiveText(strButton)
                .positiveColor(ContextCompat.getColor(uiContext, R.color.primaryDark))
                .show();
    }

}
