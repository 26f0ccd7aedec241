/*
 * Decides whether a navigation bar exists by comparing the display's real size with the size given
 * to apps. From API 21 on, where a bar exists, it lets the window draw behind a transparent bar.
 * getNavigationBarHeight reads the platform's dimension so screens can pad by it.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The navigation bar at the bottom of the screen: whether there is one, its height, and laying the
 * content out behind it.
 */
public class DimenUtils {

    /**
     * Lets the content run behind a transparent navigation bar; the screens then pad their bottom
     * by getNavigationBarHeight.
     */
    public static void applyNavigationBar(Activity activity, boolean translucent) {
        // Returns unchanged when translucency is off or unsupported, so the flags and colour are
        // set only where there is a bar to sit under.
        if (!translucent || !supportsTranslucentNavigation(activity)) return;
        View decorView = activity.getWindow().getDecorView();
        // ORs into the current visibility so flags set elsewhere are kept. LAYOUT_HIDE_NAVIGATION
        // lays content out as if the bar were absent, and LAYOUT_STABLE keeps the insets from
        // shifting.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    public static boolean supportsTranslucentNavigation(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasNavigationBar(activity);
    }

    /**
     * True when the screen is taller than the area given to apps, i.e. a bar takes the rest.
     */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // Width is compared too, for a bar on the side in landscape. For example, real 1080x2340
        // against usable 1080x2210 gives true.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 for a name it cannot find, so a platform without this dimension
        // yields a height of 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
