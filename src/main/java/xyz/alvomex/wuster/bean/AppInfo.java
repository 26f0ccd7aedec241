/*
 * Reads the app's version code from the package manager on first use and keeps it in a single,
 * lazily created instance built with App's context.
 */
package xyz.alvomex.wuster.bean;

import android.content.Context;
import android.content.pm.PackageManager;

import xyz.alvomex.wuster.App;

/**
 * The installed app's version, read once from the package manager.
 */
public class AppInfo {

    private static AppInfo instance;
    private final int versionCode;

    private AppInfo(Context context) {
        int code;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package manager does not know this package's name.
            code = 0;
        }
        versionCode = code;
    }

    public static AppInfo getInstance() {
        if (instance == null) instance = new AppInfo(App.getContext());
        return instance;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
