/*
 * Writes any object to the debug log under one fixed tag; null prints as "null".
 */
package logging;

import android.util.Log;

/**
 * Debug log of any object: a message, an event, an API result.
 */
public class LogUtils {

    private static final String TAG = "Wuster";

    public static void log(Object o) {
        Log.d(TAG, String.valueOf(o));
    }
}
