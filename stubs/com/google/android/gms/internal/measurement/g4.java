// Stand-in for the Play services logging helper g4 that the upload step calls.
package com.google.android.gms.internal.measurement;

import android.util.Log;

public final class g4 {
    /** The log tag for a component. */
    public static String i(final String tag) {
        return tag;
    }

    public static void f(final String tag, final String message, final Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** Logs value formatted with format, at debug level. */
    public static void d(final Object value, final String tag, final String format) {
        Log.d(tag, String.format(format, value));
    }
}
