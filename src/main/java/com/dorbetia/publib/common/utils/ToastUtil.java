/*
 * Shows short or long toasts from text or a string resource, reusing one Toast so a new message
 * replaces the current one instead of queueing behind it. init must be called first, or every show
 * throws.
 */
package com.dorbetia.publib.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast = null;
    /**
     * Held for the life of the process in a static field, so it should be an application context.
     */
    private static Context application = null;

    public static void init(Context application){
        ToastUtil.application = application;
    }

    private static void show(CharSequence text, int duration){
        if (application == null) throw new RuntimeException("ToastUtil not init");

        // The first call creates the toast with its text and duration; later calls change the text
        // and duration of the same toast and show it again.
        if (toast == null) {
            toast = Toast.makeText(application, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    private static void show(int resId, int duration){
        // Without init there is no context to build a toast from, so failing here makes the
        // missing setup obvious at once.
        if (application == null) throw new RuntimeException("ToastUtil not init");

        if (toast == null) {
            toast = Toast.makeText(application, resId, duration);
        } else {
            toast.setText(resId);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showToast(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }
}
