package xyz.alvomex.wuster;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import app.support.AppPrefs;

import androidx.room.Room;

import org.greenrobot.eventbus.EventBus;

import xyz.alvomex.wuster.entity.DataMigrations;

/**
 * The application: holds the context, the database and the event bus that the rest of the app
 * reaches through static accessors.
 */
public class App extends Application {

    private static App app;

    public static App getContext() {
        return app;
    }

    public static EventBus eventBus() {
        return EventBus.getDefault();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AppPrefs.init(this);
        database = buildDatabase(this);
    }

    // Data layer: the Room database behind the timetable and the widget
    public static AppDatabase database;

    /**
     * The widget calls this with its own context; the database is the one onCreate built.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (database == null) database = buildDatabase(context);
        return database;
    }

    private static AppDatabase buildDatabase(Context context) {
        // The screens and the widget query on the main thread as well.
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "wuster.db")
                .addMigrations(DataMigrations.MIGRATION_7_8, DataMigrations.MIGRATION_8_9)
                .allowMainThreadQueries()
                .build();
    }

    // support: the version, the debug flag and the web cache that app/support reads and clears
    public static String getVersionName() {
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Drops what the web pages stored: their databases, cookies and local storage.
     */
    public void clearWebCache() {
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
