/*
 * Application class whose onCreate builds the process-wide singletons and exposes them through
 * static members. These are the Room database, one OkHttp client with a persisted cookie jar
 * shared by RxHttp and FileDownloader, preferences, dialogs, toasts and a crash handler. app is
 * assigned first so getContext works for whatever the later calls reach, and the client exists
 * before RxHttp and FileDownloader take it. Static state stays null until onCreate runs, except
 * through getDatabase, which builds on demand. The remaining methods are helpers that screens call
 * for sessions, caches, feedback and reports.
 */
package xyz.alvomex.wuster;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import app.support.ApiUtils;
import app.support.AppPrefs;
import app.support.CosUploader;
import app.support.EncryptionInterceptor;
import app.support.PersistentCookieJar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rxhttp.RxHttp;
import rxhttp.RxHttpPlugins;

import session.UserSession;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.DialogX;

import androidx.fragment.app.FragmentManager;
import androidx.room.Room;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import xyz.alvomex.wuster.activities.CrashActivity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.DataMigrations;
import xyz.alvomex.wuster.fragments.WebFragment;

/**
 * The application: holds the context, the database and the event bus that the rest of the app
 * reaches through static accessors.
 */
public class App extends Application {

    /**
     * Set in onCreate, so getContext returns null before the application is created.
     */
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
        // Built eagerly here; getDatabase then returns this same instance.
        database = buildDatabase(this);
        client = buildClient();
        // RxHttp is given the same client, so its requests share the cookie jar and interceptors.
        RxHttpPlugins.init(client);
        RxHttp.setDefaultDomain("https://api.campus.example/");
        CosUploader.initCosService(this);
        DialogX.init(this);
        ToastUtils.init(this);
        // Installed after the other setup, so an exception thrown by an earlier call in onCreate
        // still goes to the default handler.
        Thread.setDefaultUncaughtExceptionHandler(this::openCrashScreen);
        // Download::new is the connection creator, so every FileDownloader transfer goes through
        // the shared client, which must already be built.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(Download::new).commit();
    }

    // Data layer: the Room database behind the timetable and the widget
    public static AppDatabase database;

    /**
     * The widget calls this with its own context; the database is the one onCreate built.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        // Builds only when called before onCreate has set the field, using the caller's
        // application context.
        if (database == null) database = buildDatabase(context);
        return database;
    }

    /**
     * A file at version 7 or 8 is migrated step by step up to AppDatabase.VERSION. No destructive
     * fallback is set, so a version with no migration path makes Room fail when opening.
     */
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
            // versionName can be null; an empty string stands for both that and a missing package.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebugMode(Context context) {
        // Tests the installed app's debuggable flag, not a runtime switch.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Drops what the web pages stored: their databases, cookies and local storage.
     */
    public void clearWebCache() {
        // deleteDatabase just returns false when the file is absent.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        // A null callback means the cookies are removed asynchronously, with no completion notice.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }

    // server: the app's one HTTP client, its cookie jar, and the setting that sends it to the stand-in server
    public static PersistentCookieJar cookieJar;
    /**
     * Built once in onCreate; sharedService returns null before that.
     */
    private static OkHttpClient client;

    /** The client every request goes through. */
    public static OkHttpClient sharedService() {
        return client;
    }

    /**
     * Cookies kept in prefs, api.service.example encrypted. When the setting names a server (system
     * property "wuster.server", else the string stand_in_server; empty for the real hosts), every
     * request for another machine goes there, its original host in the Host header.
     */
    private OkHttpClient buildClient() {
        // Cookies persist in the "cookies" preferences file, so sign-ins survive restarts until
        // clearSession.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), getSharedPreferences("cookies", MODE_PRIVATE));
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(cookieJar)
                .addInterceptor(new EncryptionInterceptor());
        // The system property wins over the resource string, and redirection is on whenever the
        // chosen value is non-empty.
        String server = System.getProperty("wuster.server", getString(R.string.stand_in_server));
        if (!server.isEmpty()) {
            // HttpUrl.get throws on a malformed value, which would make onCreate fail.
            HttpUrl to = HttpUrl.get(server);
            builder.addInterceptor(chain -> {
                HttpUrl url = chain.request().url();
                // Loopback requests pass through untouched.
                if (url.host().equals("localhost") || url.host().startsWith("127.") || url.host().equals("::1")) {
                    return chain.proceed(chain.request());
                }
                // The Host header keeps the original host and adds the port only when it isn't the
                // scheme's default: https on 443 sends the bare host, and on 8443 it sends
                // host:8443. The URL keeps its path and query but takes the target's scheme, host
                // and port.
                return chain.proceed(chain.request().newBuilder()
                        .header("Host", url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port())
                        .url(url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build()).build());
            });
        }
        return builder.build();
    }

    /** Signs the bound student in to the academic system again, with the stored password. */
    public static void refreshSession() {
        // Fire and forget: success is ignored, a failure is only printed, and nothing retries.
        UserSession.getInstance().login(User.getInstance().getStudentId(), AppPrefs.getEasPassword(), null)
                .subscribe(result -> { }, Throwable::printStackTrace);
    }

    // start: the crash screen, the QQ group, the session and the pages the screens open through App
    public static final String QQ_GROUP = "123456789";

    /**
     * Any uncaught exception ends the process; CrashActivity, in a new task, shows its stack trace.
     */
    private void openCrashScreen(Thread thread, Throwable e) {
        // The stack trace is rendered to text so it can travel as the "code" extra.
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        Intent intent = new Intent(this, CrashActivity.class)
                .putExtra("code", trace.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK is required when starting from the Application context, and CLEAR_TASK leaves
        // the crash screen alone in its task; the process is killed right after the request.
        startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    public static String getStudentId() {
        return User.getInstance().getStudentId();
    }

    public static String getToken() {
        return User.getInstance().getToken();
    }

    /**
     * Logout: the sign-in cookies of the academic and community sessions go with the user.
     */
    public void clearSession() {
        // clearAll removes every stored cookie for every host, not only the session ones.
        cookieJar.clearAll();
    }

    /**
     * The demo account, which signs in to the physics-experiment system with a fixed account.
     */
    public static boolean isDemoMode(Context context) {
        // The test compares only the stored student id with a fixed value.
        return "200000000000".equals(getStudentId());
    }

    /**
     * The widget's tip then shows when it last refreshed and its next alarm: a debug aid.
     */
    public static boolean isAlarmTipEnabled(Context context) {
        return isDebugMode(context);
    }

    /**
     * Opens the QQ group's card in the QQ app; false when no QQ app takes it.
     */
    public boolean joinQqGroup(Activity activity) {
        // The card address carries QQ_GROUP as its uin parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
                + QQ_GROUP + "&card_type=group&source=qrcode"));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void hideSoftInput(Window window) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null; the decor view's token works whichever view holds
        // focus.
        if (imm != null) imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
    }

    /**
     * Drops the files in the app's cache folders.
     */
    public void clearCache() {
        deleteContents(getCacheDir());
        deleteContents(getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // A null dir and a null listing both end the recursion, so for a plain file the recursive
        // call returns at once and the caller deletes it. The top-level cache folders themselves
        // are kept.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /**
     * The feedback page on support.qq.com, told who the user is.
     */
    public static void openSupport(FragmentManager fm) {
        User user = User.getInstance();
        // String.valueOf turns a null nickname into the text "null".
        WebFragment.Builder.of("https://support.qq.com/products/YOUR_PRODUCT_ID")
                .addParam("openid", String.valueOf(User.getUserID()))
                .addParam("nickname", String.valueOf(user.getNickname()))
                .addParam("avatar", ApiUtils.toPreviewUrl(user.getAvatar()))
                .build().show2(fm);
    }

    /**
     * type is "post" or "comment".
     */
    public static void report(int id, String type, FragmentManager fm) {
        // type is passed on as given, without checking.
        WebFragment.Builder.of("http://forum.example/report")
                .addParam("type", type)
                .addParam("id", String.valueOf(id))
                .build().show2(fm);
    }

    // appjobs: FileDownloader (the APK update, web and news downloads) fetches through the app's one client too
    private static class Download implements FileDownloadConnection {
        /**
         * Adapts FileDownloader's connection to OkHttp. Headers and method collect on this request
         * builder, and execute() sends it through the shared client. The response getters read the
         * stored Response, so they only work after execute has returned, and ending closes it.
         */
        private final Request.Builder request;
        private Response response;

        Download(String url) {
            request = new Request.Builder().url(url);
        }

        @Override
        public void addHeader(String name, String value) {
            request.addHeader(name, value);
        }

        @Override
        public boolean dispatchAddResumeOffset(String etag, long offset) {
            // No range is added for the etag and offset, and false reports that to FileDownloader.
            return false;
        }

        @Override
        public InputStream getInputStream() {
            // The stream stays open until ending closes the response.
            return response.body().byteStream();
        }

        @Override
        public Map<String, List<String>> getRequestHeaderFields() {
            return request.build().headers().toMultimap();
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields() {
            return response.headers().toMultimap();
        }

        @Override
        public String getResponseHeaderField(String name) {
            return response.header(name);
        }

        @Override
        public boolean setRequestMethod(String method) {
            // A null body is accepted for GET and HEAD; OkHttp rejects it for methods that need a
            // body, such as POST.
            request.method(method, null);
            return true;
        }

        @Override
        public void execute() throws IOException {
            // A synchronous call on FileDownloader's thread; an IOException goes back to it.
            response = client.newCall(request.build()).execute();
        }

        @Override
        public int getResponseCode() {
            return response.code();
        }

        @Override
        public void ending() {
            // response is null when execute failed or never ran.
            if (response != null) response.close();
        }
    }
}
