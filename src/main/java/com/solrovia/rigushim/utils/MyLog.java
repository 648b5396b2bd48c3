/*
 * Formats with String.format and writes a debug line under one fixed tag.
 */
package com.solrovia.rigushim.utils;

import android.util.Log;

public class MyLog {
    private static final String TAG = "Rigushim";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
