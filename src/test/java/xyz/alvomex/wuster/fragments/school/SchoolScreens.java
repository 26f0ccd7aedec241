/*
 * Gives the school screen tests a signed-in student, the semesters the server serves for today, a
 * launched MainActivity and helpers that drive it. Each test starts signed out, may call signIn,
 * and then calls launch, which stores the activity that page reads. waitFor, dialog and page poll
 * while moving the main looper's clock, so work posted from other threads and delayed UI steps can
 * finish. pickMenu, find and ok act on views the way a tap would.
 */
package xyz.alvomex.wuster.fragments.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.support.AppPrefs;
import app.support.UserHelper;
import session.UserSession;
import standin.Campus;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.StandInScreens;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Semester;

/** Shared by the school screen tests: the stand-in server, the semester it serves, and MainActivity. */
abstract class SchoolScreens extends StandInScreens {
    /**
     * The seeded student's academic account. signIn uses it, and tests type it into the sign-in
     * pages.
     */
    static final String STUDENT = "202113407001", PASSWORD = "Wust@2021";
    MainActivity activity;

    /** Statics outlive a test in the same sandbox: start each one signed out. */
    @Before
    public void signedOut() {
        User.setDefaultInstance();
    }

    /** The semester that the stand-in server marks current today. */
    static Semester semester() {
        return semester(0);
    }

    /** The server's semesters, newest first, as the app reads them. */
    static Semester semester(int i) {
        // Each entry is one semester as JSON from the server's list for today's date, parsed into
        // the app's own type. Index 0 is the one that semester() treats as current.
        return new Gson().fromJson(Campus.semesters(LocalDate.now()).get(i), Semester.class);
    }

    /** The seeded student signed in to the academic system, as the sign-in page leaves them. */
    static void signIn() {
        signIn(semester());
    }

    static void signIn(Semester current) {
        // Signs in through the shared session and blocks for the first user, then makes the given
        // semester the app's current one.
        User.setInstance(UserHelper.loginUser(UserSession.getInstance(), STUDENT, PASSWORD).blockingFirst());
        Semester.setInstance(current);
    }

    /** MainActivity as it starts on this version (no upgrade, so no forced logout). */
    MainActivity launch() {
        AppPrefs.store.edit().putString("current_v", App.getVersionName()).apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Draining the looper lets the activity's fragments finish their first pass before the
        // activity is handed back.
        idle();
        return activity = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the condition, letting the main looper's clock and the server's threads run. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1500 rounds of 10 ms sleep plus 25 ms of looper time, which is about 15 s
        // real time and 37.5 s of looper clock, before the assert fails the test.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The newest DialogX dialog of this kind that is showing. */
    @SuppressWarnings("unchecked")
    static <T extends BaseDialog> T dialog(Class<T> kind) throws InterruptedException {
        waitFor(() -> BaseDialog.getRunningDialogList().stream().anyMatch(kind::isInstance));
        List<BaseDialog> running = BaseDialog.getRunningDialogList();
        // Walks back from the newest dialog. The loop has no bound because waitFor has already
        // seen at least one dialog of this kind.
        for (int i = running.size() - 1; ; i--) if (kind.isInstance(running.get(i))) return (T) running.get(i);
    }

    /** Presses a DialogX message (or input) dialog's main button. */
    static void ok(MessageDialog dialog) {
        // Clicks the positive button view itself, so the dialog's own click handling runs, as it
        // would for a user.
        dialog.getDialogImpl().btnSelectPositive.performClick();
        idle();
    }

    /** Picks an entry of the popup menu that the view opens. */
    static void pickMenu(View anchor, String title) {
        anchor.performClick();
        idle();
        // The latest popup window is the one the anchor just opened, and its first ListView holds
        // the menu entries.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                // The row id passed here is the same as the position.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The first view of this kind in the tree. */
    static <V extends View> V find(View root, Class<V> kind) {
        // Searches depth-first, root before children and earlier children first, and returns null
        // when nothing matches.
        if (kind.isInstance(root)) return kind.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page that the activity shows on top under this tag, once it is there. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T page(String tag) throws InterruptedException {
        // Waits until the tag is registered, so a page that is added after a network reply is
        // still found.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
