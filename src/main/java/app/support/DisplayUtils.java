/*
 * Static helpers that turn dp and sp into pixels using the resources' display metrics, report the
 * screen size those metrics give, and toggle the window's fullscreen flag.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Unit conversions and screen sizes for drawing code and layouts.
 */
public class DisplayUtils {

    public static float dp2px(Context context, float dp) {
        // Multiplies by the metrics' density: at density 2.75, 16 dp gives 44 px. The float is not
        // rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static float sp2px(Context context, float sp) {
        // Uses scaledDensity, so the result also follows the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        // These are the metrics' sizes, which can be smaller than the physical display when system
        // bars take space.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Hides the status bar (true) or shows it again (false).
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
