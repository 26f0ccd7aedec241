package xyz.alvomex.wuster.fragments.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import app.support.AppPrefs;
import app.support.UserHelper;
import session.UserSession;
import standin.StandInServer;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Semester;

/** Shared by the school screen tests: the stand-in server, the semester it serves, and MainActivity. */
abstract class SchoolScreens {
    static final String STUDENT = "202113407001", PASSWORD = "Wust@2021";
    static StandInServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wuster.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("wuster.server");
        server.stop();
    }

    @After
    public void closeActivity() {
        if (controller != null) controller.pause().stop().destroy();
    }

    static Semester semester() {
        Semester semester = new Semester();
        semester.setName("2024-2025-1");
        semester.setBeginDate(new GregorianCalendar(2024, 8, 2).getTime());
        return semester;
    }

    /** The seeded student signed in to the academic system, as the sign-in page leaves them. */
    static void signIn() {
        AppPrefs.store.edit().putString("current_v", App.getVersionName()).apply();
        User.setInstance(UserHelper.loginUser(UserSession.getInstance(), STUDENT, PASSWORD).blockingFirst());
        Semester.setInstance(semester());
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The page that the activity shows on top under this tag, once it is there. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T page(String tag) throws InterruptedException {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
