package com.fenvotix.util;

import android.util.Log;

/**
 * Class to handle logs. Use this one instead of the android.util.Log class.
 * <p/>
 * Masks are defined to activate or not the log. See {@link #isMaskEnabled(int)}.
 */
public class ALog {
    /**
     * Current default Log.level
     */
    private final static int LEVEL = 7;
    private final static String TAG = "RDC";

    private final static int MASK_VERBOSE = 1;
    private final static int MASK_DEBUG = 2;
    private final static int MASK_INFO = 4;

    /**
     * Boolean that indicates if a Log.Level is filtered or not.
     *
     * @param level is the reference code used in {@link #MASK_VERBOSE},...
     * @return true if the log.level is enable
     */
    private static boolean isMaskEnabled(int level) {
        return (level & LEVEL) > 0;
    }

    // Verbose, debug and info logs are disabled.
    public static void v(String st) {
    }

    public static void d(String st) {
    }

    public static void i(String st) {
    }

    public static void d(Class<?> clazz, String st) {
        // The message is still concatenated here, even though d discards it.
        d(clazz.getSimpleName() + ": " + st);
    }

    public static void v(Class<?> clazz, String st) {
        v(clazz.getSimpleName() + ": " + st);
    }

    public static void i(Class<?> clazz, String st) {
        i(clazz.getSimpleName() + ": " + st);
    }

    public static void d(Object objSource, String st) {
        // A null objSource throws NullPointerException from getClass(); the same holds for every
        // Object overload in this class.
        d(objSource.getClass(), st);
    }

    public static void v(Object objSource, String st) {
        v(objSource.getClass(), st);
    }

    public static void i(Object objSource, String st) {
        i(objSource.getClass(), st);
    }

    public static void e(Class<?> clazz, String st, Throwable e) {
        // Prefixes the simple class name, so class Foo with "failed" logs "Foo: failed" under the
        // tag RDC.
        Log.e(TAG, clazz.getSimpleName() + ": " + st, e);
    }

    public static void e(Class<?> clazz, String st) {
        Log.e(TAG, clazz.getSimpleName() + ": " + st);
    }

    public static void e(Object objSource, String st, Throwable e) {
        e(objSource.getClass(), st, e);
    }

    public static void e(Object objSource, String st) {
        e(objSource.getClass(), st);
    }

    public static void e(String st, Throwable e) {
        Log.e(TAG, st, e);
    }

    public static void e(String st) {
        // Concatenating with an empty string turns a null message into the text "null" before it
        // reaches Log.e.
        Log.e(TAG, st + "");
    }

    public static void e(Throwable e) {
        // Logs the throwable under the fixed message "Exception".
        e("Exception", e);
    }
}
