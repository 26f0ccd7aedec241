/*
 * Makes the status bar transparent and switches its icons and text between dark and light.
 * setStatusBarDarkTheme picks a route by API level and ROM. On API 23 and up it sets the standard
 * light-status-bar flag. Below that it uses reflection into vendor window fields, or failing that
 * it adds a translucent black strip under the status bar. The helpers return success as a boolean,
 * which applyDarkTheme discards.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 沉浸式状态栏
 */
public class StatusBarUtils {

    /**
     * The last value passed to setStatusBarDarkTheme, recorded even when no route takes effect.
     */
    public static boolean darkMode = false;

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; returns 0 when that resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * android6.0 后谷歌修改后的设置方法
     *
     * @param isFontColorDark true 为黑色, false 为白色
     */
    public static boolean setLightStatusBarM(Activity activity, boolean isFontColorDark) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int oldVis = decorView.getSystemUiVisibility();
            int newVis = oldVis;
            // Only the light-status-bar bit changes, so flags such as those set by
            // setTransparentStatusBar are kept.
            newVis = isFontColorDark ? (newVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (newVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (newVis != oldVis) {
                decorView.setSystemUiVisibility(newVis);
            }
            // Returns true on API 23+ even when the flag was already as requested; below that it
            // does nothing and returns false.
            result = true;
        }
        return result;
    }

    /**
     * 设置魅族 状态栏 dark
     */
    public static boolean setStatusBarMeizu(Activity activity, boolean isFontColorDark) {
        boolean result = false;
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are looked up by name; where they do not exist, getDeclaredField throws
            // and the method returns false.
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The static field gives the bit and the per-window field holds the flags; the bit is
            // set for dark icons, cleared for light, and written back through setAttributes.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (isFontColorDark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置小米状态栏
     */
    public static boolean setStatusBarMiui(Activity activity, boolean isFontColorDark) {
        boolean result = false;
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            // This class exists only on that vendor's builds; elsewhere Class.forName throws and
            // false is returned.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getDeclaredMethod("setExtraFlags", int.class, int.class);
            extraFlagField.setAccessible(true);
            if (isFontColorDark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setStatusBarDarkTheme(Activity activity, boolean isFontColorDark) {
        System.out.println("setStatusBarDarkTheme: dark = " + isFontColorDark);
        darkMode = isFontColorDark;

        // API 23 and up always take the standard route, whatever the ROM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyDarkTheme(activity, 3, isFontColorDark);
        } else {
            if (RomChecker.isMiui()) {
                applyDarkTheme(activity, 0, isFontColorDark);
            } else if (RomChecker.isMeizu()) {
                applyDarkTheme(activity, 1, isFontColorDark);
            } else {
                // Without a dark-icon API, dark mode is approximated by a strip of status-bar
                // height in colour 0x60000000, which is black at alpha 0x60 (about 38%). The strip
                // is found later by its tag.
                ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
                View statusBarBg = new View(activity);
                statusBarBg.setBackgroundColor(0x60000000);
                statusBarBg.setTag("statusBarBg");
                if (isFontColorDark) {
                    // A strip is added on each dark call, and each light call removes the first
                    // view findViewWithTag returns.
                    contentView.addView(statusBarBg, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight(activity)));
                } else {
                    contentView.removeView(contentView.findViewWithTag("statusBarBg"));
                }
            }
        }
    }

    /**
     * Type 0 and 1 pick the two reflection routes; 3 and any other value pick the API 23 flag,
     * which below API 23 does nothing.
     */
    public static void applyDarkTheme(Activity activity, int type, boolean darkMode) {
        switch (type) {
            case 0:
                setStatusBarMiui(activity, darkMode);
                break;
            case 1:
                setStatusBarMeizu(activity, darkMode);
                break;
            case 3:
            default:
                setLightStatusBarM(activity, darkMode);
                break;
        }
    }

    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // This replaces all visibility flags and so clears any light-status-bar flag; call it
        // before setStatusBarDarkTheme.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor and setNavigationBarColor exist from API 21, so callers need at least
        // that level.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

}
