package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

public class DialogManager {

    public static void showOkDialog(Activity activity, String message, View.OnClickListener listener, boolean cancelable) {
        show(activity, null, message, activity.getString(android.R.string.ok), listener, null, null, cancelable);
    }

    /** A dialog with a button and, when cancelText is given, a cancel button; the listeners get the pressed button. */
    public static void show(Activity activity, String title, String message, String button, View.OnClickListener listener,
                            String cancelText, View.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(button, (d, which) -> click(d, which, listener));
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (d, which) -> click(d, which, cancelListener));
        }
        builder.show();
    }

    /** Explains why a permission is needed: answers 1 for OK (ask for it) and -1 for "never ask again". */
    public static void showPermissionReasonDialog(Activity activity, int stringRes, IValueCallback<Integer> callback) {
        new AlertDialog.Builder(activity).setMessage(stringRes)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.callback(1))
                .setNegativeButton("Nicht mehr fragen", (d, which) -> callback.callback(-1))
                .show();
    }

    private static void click(DialogInterface dialog, int which, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
