package com.dorbetia.publib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorbetia.publib.R;

/**
 * Static helpers that show an AlertDialog on the given activity.
 */
public class DialogUtil {

    public static void showDialog(Activity activity, String msg) {
        showDialog(activity, "", msg);
    }

    public static void showDialog(Activity activity, String title, String msg) {
        // With the OK button, so that a plain message can be closed.
        showDialog(activity, title, msg, true);
    }

    public static void showDialog(Activity activity, String title, String msg, boolean hasOk) {
        showDialog(activity, title, msg, hasOk, null);
    }

    public static AlertDialog.Builder showDialog(Activity activity, String title, String msg, boolean hasOk,
                                                 DialogInterface.OnClickListener listener) {
        // Only the positive button can appear here; no negative button is added.
        return showDialog(activity, title, msg, false, hasOk, null, listener);
    }

    public static AlertDialog.Builder showDialog(Activity activity, String title, String msg, boolean hasCancel, boolean hasOk,
                                                 DialogInterface.OnClickListener cancelListener,
                                                 DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        // Overridden by setCancelable(false) below, so every dialog from here ignores back and
        // outside taps.
        builder.setCancelable(true);
        builder.setMessage(msg);

        // hasCancel adds the cancel button; hasOk adds the OK button, so with both false the
        // dialog has no buttons and cannot be closed.
        if (hasCancel) builder.setNegativeButton(R.string.common_cancel, cancelListener);
        if (hasOk) builder.setPositiveButton(R.string.common_ok, listener);
        builder.setCancelable(false);
        builder.show();
        return builder;
    }
}
