/*
 * Shows a spinning progress dialog with only a message over the given activity, and returns it so
 * the caller can dismiss it later.
 */
package com.talvalin.extensions.gpgs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public final class BaseGameUtils {

    public static Dialog showProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
