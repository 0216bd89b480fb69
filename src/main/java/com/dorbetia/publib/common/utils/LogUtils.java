/*
 * Wraps the Logger library. loggerInit installs an adapter whose output is switched by DEBUG_FLAG,
 * and each level method also checks DEBUG_FLAG and the LEVEL threshold before sending a message
 * under a per-call tag. json and object go through the shared Gson instance and skip the local
 * checks.
 */
package com.dorbetia.publib.common.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LogUtils {
    public static boolean DEBUG_FLAG = true;
    /**
     * 3 equals Log.DEBUG, so d, i, w and e all pass the threshold; raising it to Log.WARN (5)
     * would silence d and i.
     */
    private static int LEVEL = 3;
    /**
     * HTML escaping is off, so characters such as <, > and = appear as they are in logged JSON.
     */
    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void loggerInit(boolean dflag) {
        DEBUG_FLAG = dflag;
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .methodOffset(7)
                .showThreadInfo(false)
                .tag("tqhbLog")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Priority is ignored and the flag is read on every call, so changing DEBUG_FLAG
                // later turns all adapter output on or off, including v, json and object.
                return DEBUG_FLAG;
            }
        });
    }

    /**
     * No local check here: verbose output is filtered only by the adapter's isLoggable.
     */
    public static void v(String tag, String msg) {
        Logger.v(tag, msg);
    }

    public static void d(String tag, String msg, Throwable thr) {
        if (!DEBUG_FLAG || LEVEL > Log.DEBUG) return;
        Logger.t(tag).d(msg, thr);
    }

    public static void d(String tag, String msg) {
        if (!DEBUG_FLAG || LEVEL > Log.DEBUG) return;
        Logger.t(tag).d(msg);
    }

    public static void i(String tag, String msg) {
        if (!DEBUG_FLAG || LEVEL > Log.INFO) return;
        Logger.t(tag).i(msg);
    }

    public static void i(String tag, String msg, Throwable thr) {
        if (!DEBUG_FLAG || LEVEL > Log.INFO) return;
        Logger.t(tag).i(msg);
    }

    public static void w(String tag, String msg) {
        if (!DEBUG_FLAG || LEVEL > Log.WARN) return;
        Logger.t(tag).w(msg);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG_FLAG || LEVEL > Log.ERROR) return;
        Logger.t(tag).e(msg);
    }

    public static void e(String tag, String msg, Throwable thr) {
        if (!DEBUG_FLAG || LEVEL > Log.ERROR) return;
        // Logger's e takes the throwable before the message, the reverse of this method's
        // parameters.
        Logger.t(tag).e(thr, msg);
    }

    public static void json(String tag, String json) {
        Logger.t(tag).json(json);
    }

    public static void object(String tag, Object object) {
        // A null object is logged as the text "null" at info level instead of being serialized.
        if (object != null) Logger.t(tag).json(gson.toJson(object));
        else Logger.t(tag).i("null");
    }
}
