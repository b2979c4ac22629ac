/*
 * Logs at info level. String.valueOf turns null into "null", and the Class overload uses the
 * simple class name as the tag.
 */
package com.up91.common.android.helper;

import android.util.Log;

/**
 * Short-hand for android.util.Log.
 */
public class L {

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(Class<?> clazz, String msg) {
        Log.i(clazz.getSimpleName(), String.valueOf(msg));
    }
}
