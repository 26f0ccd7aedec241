/*
 * Checks MainActivity's start-up behaviour against the server the base class runs: the four tabs,
 * no crash screen when offline, the login overlay for a signed-out user, links forwarded from
 * IntentHandlerActivity, the update dialog, logout, and the crash handler. signIn sets a User
 * built from JSON, so no network login is needed. launch builds the activity and runs the main
 * looper once, and waitFor covers results that arrive from background work.
 */
package xyz.alvomex.wuster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.support.AppPrefs;
import standin.StandInServer;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.StandInScreens;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.dialog.UpdateFragment;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.fragments.LoginFragment;
import xyz.alvomex.wuster.fragments.UserFragment;
import xyz.alvomex.wuster.fragments.community.CommunityFragment;
import xyz.alvomex.wuster.fragments.community.PostDetailFragment;
import xyz.alvomex.wuster.fragments.school.ScheduleFragment;
import xyz.alvomex.wuster.fragments.school.SchoolFragment;

/** The app-wide jobs from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInScreens {
    private static final String STUDENT = "202113407001";

    @Before
    public void signedOut() {
        User.setDefaultInstance();
    }

    /** A student signed in with the academic account, on this version (no forced logout). */
    private static void signIn() {
        // Only studentId and name are set; that is enough for the app to treat the user as signed
        // in and leave out the login overlay.
        User.setInstance(new Gson().fromJson("{\"studentId\":\"" + STUDENT + "\",\"name\":\"李明\"}", User.class));
        AppPrefs.store.edit().putString("current_v", App.getVersionName()).apply();
    }

    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of a 25 ms sleep and an idle of the main looper, about 15 seconds,
        // before the final assertion fails. Unlike the waitFor in AppJobsTest, it does not advance
        // the looper clock.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsWithItsFourTabs() {
        signIn();
        MainActivity activity = launch(null);
        assertEquals(4, activity.pagerAdapter.getItemCount());
        assertTrue(activity.fragments.get(0) instanceof ScheduleFragment);
        assertTrue(activity.fragments.get(1) instanceof SchoolFragment);
        assertTrue(activity.fragments.get(2) instanceof CommunityFragment);
        assertTrue(activity.fragments.get(3) instanceof UserFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LOGIN"));

        // Selecting the fourth navigation item also moves the view pager, once idle runs the
        // change.
        activity.binding.navigationBar.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.binding.viewPager.getCurrentItem());
    }

    @Test
    public void anOfflineStartOpensNoCrashScreen() throws Exception {
        signIn();
        int port = server.port();
        // The server is stopped so every start-up call fails to connect. Its port is kept because
        // the wuster.server property still names it.
        server.stop();
        try {
            launch(null);
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // About a second of looper runs lets those failures arrive. No started activity means
            // the crash screen did not open.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Restarting on the same port gives the remaining tests a live server at the address
            // in the property. Storing it in the shared field lets @AfterClass stop this new one.
            server = StandInServer.start(port);
        }
    }

    @Test
    public void aNewUserGetsTheLoginOverlayUntilSignedIn() {
        MainActivity activity = launch(null);
        Fragment login = activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
        assertTrue(login instanceof LoginFragment);
        // The login overlay's adapter holds two pages.
        assertEquals(2, ((LoginFragment) login).mAdapter.getCount());

        // Signing in after the start, without relaunching, is enough: after idle the overlay is
        // gone.
        signIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LOGIN"));
    }

    @Test
    public void aWusterPostLinkOpensThePost() {
        signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wuster://app/post?postId=2"));
        IntentHandlerActivity handler = Robolectric.buildActivity(IntentHandlerActivity.class, link).setup().get();
        // IntentHandlerActivity forwards the link to MainActivity and finishes. Launching
        // MainActivity with that forwarded intent opens the post page with id 2.
        Intent forwarded = shadowOf(handler).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(handler.isFinishing());

        MainActivity activity = launch(forwarded);
        Fragment post = activity.getSupportFragmentManager().findFragmentByTag("PostDetailFragment");
        assertTrue(post instanceof PostDetailFragment);
        assertEquals(2, ((PostDetailFragment) post).postId);
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialog() throws Exception {
        signIn();
        MainActivity activity = launch(null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update") != null);
        UpdateFragment update = (UpdateFragment) activity.getSupportFragmentManager().findFragmentByTag("update");
        assertEquals("3.2.0", update.versionUpdate.name);
        assertEquals("3.2.0", update.binding.tvNew.getText().toString());

        // "Not again" stores the code that the update check skips.
        update.binding.cbIgnore.setChecked(true);
        update.binding.btnCancel.performClick();
        // Checking the box and cancelling writes 320, the same value that launch in AppJobsTest
        // seeds.
        assertEquals(320, AppPrefs.store.getInt("ignoreVersion", 0));
    }

    @Test
    public void logoutClearsTheUserThePasswordAndTheTimetable() throws Exception {
        signIn();
        AppPrefs.setEasPassword("Wust@2021");
        // A lesson for the signed-in student and semester is stored first, so that its removal by
        // logout can be seen.
        Lesson lesson = new Lesson();
        lesson.setName("数据结构");
        lesson.setStudentId(STUDENT);
        lesson.setSemester("2024-2025-1");
        lesson.setPosition(9);
        lesson.setStartWeek(1);
        lesson.setEndWeek(16);
        App.database.lessonDao().insertLesson(lesson);
        launch(null);

        // postLogout is called with two nulls. The user reset, the removed user key and the
        // emptied password show after one idle, while the lessons are deleted later and are polled
        // for.
        UserFragment.postLogout(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(User.getInstance().isDefault());
        assertNull(AppPrefs.store.getString("user", null));
        // After logout the password reads back as an empty string, not null.
        assertEquals("", AppPrefs.getEasPassword());
        waitFor(() -> App.database.lessonDao().loadLessonArrayAsync("2024-2025-1", STUDENT).blockingGet().length == 0);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("LOGIN"));
    }

    @Test
    public void theCrashHandlerOpensTheCrashScreenWithTheCode() {
        // Calling the default handler directly, on the test thread, runs the app's crash path
        // without ending any thread. The handler starts CrashActivity with the error text in the
        // code extra, and that screen shows it in etError, starting with the exception's class and
        // message.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom in the timetable"));
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(crash.getStringExtra("code").contains("boom in the timetable"));

        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        assertTrue(screen.binding.etError.getText().toString().startsWith("java.lang.IllegalStateException: boom"));
    }
}
