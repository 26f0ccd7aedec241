/*
 * Each check compares Build.MANUFACTURER with one fixed maker name, ignoring case. No system
 * property is read.
 */
package app.support;

import android.os.Build;

/**
 * Tells the phone makers' systems apart, for the status-bar calls that only MIUI and Flyme take.
 */
public class RomChecker {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
