package com.zalvavex.util;

import android.util.Log;

/**
 * log utils
 */
public class L {

    private static final int VERBOSE = 1;

    /**
     * Priority constant for the println method; use Log.d.
     */
    private static final int DEBUG = 2;

    /**
     * Priority constant for the println method; use Log.i.
     */
    private static final int INFO = 3;

    /**
     * Priority constant for the println method; use Log.w.
     */
    private static final int WARN = 4;

    /**
     * Priority constant for the println method; use Log.e.
     */
    private static final int ERROR = 5;

    /**
     * Unused; level filtering is not applied, and v always does nothing.
     */
    private static final int output = DEBUG;

    private static final String ELEX = "Elex GDP";


    public static void v(String msg) {
    }

    public static void d(String msg) {
        Log.d(ELEX, msg);
    }

    public static void i(String msg) {
        Log.i(ELEX, msg);
    }

    public static void w(String msg) {
        Log.w(ELEX, msg);
    }

    public static void e(String msg) {
        Log.e(ELEX, msg);
    }
}
