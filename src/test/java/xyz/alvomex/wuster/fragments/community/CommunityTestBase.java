/*
 * Builds MainActivity for a community account and gives the community tests their shared steps:
 * waiting on a condition while the main looper runs, showing a fragment, finding one by tag,
 * confirming the newest dialog and writing an image file. launch must run first, because show and
 * top read the activity it stores.
 */
package xyz.alvomex.wuster.fragments.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.support.AppPrefs;
import app.support.UserHelper;
import ui.fragment.CommentInputFragment;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.StandInScreens;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.bean.User;

/** MainActivity for a community account against a stand-in server of its own, and the steps the tests share. */
public abstract class CommunityTestBase extends StandInScreens {
    MainActivity activity;

    /**
     * Polls at most 750 times, sleeping 20 ms and draining the main looper each round, so it waits
     * about 15 s of real time; the final assert fails the test if the condition still does not
     * hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** MainActivity for the given community account (none: a new user), on this app version. */
    CommunityFragment launch(String username, String password) {
        // A null username means the default, signed-out user; otherwise the first result of the
        // login becomes the current user before the activity is built.
        if (username == null) User.setDefaultInstance();
        else User.setInstance(UserHelper.login(username, password).blockingFirst());
        // Storing this build's version as the current one means the start-up sees no version
        // change.
        AppPrefs.store.edit().putString("current_v", App.getVersionName()).apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Only a signed-in user is moved to the third tab, but the fragment at index 2 is returned
        // either way.
        if (username != null) activity.binding.navigationBar.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return (CommunityFragment) activity.fragments.get(2);
    }

    <T extends Fragment> T show(T fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Any fragment that is not a BaseFragment is cast to CommentInputFragment and shown on the
        // activity.
        if (fragment instanceof xyz.alvomex.wuster.fragments.BaseFragment) {
            ((xyz.alvomex.wuster.fragments.BaseFragment) fragment).show2(fm);
        } else {
            ((CommentInputFragment) fragment).show(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    <T> T top(String tag) {
        // Unchecked cast; the result is null when no fragment has that tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses OK on the confirm dialog on top. */
    static void confirm() {
        // The last running dialog is the newest one. It must be a MessageDialog, and its OK
        // listener is called directly with no view.
        List<BaseDialog> dialogs = BaseDialog.getRunningDialogList();
        MessageDialog dialog = (MessageDialog) dialogs.get(dialogs.size() - 1);
        dialog.getOkButtonClickListener().onClick(dialog, null);
    }

    static File image() throws Exception {
        // Every call writes to the same cache path and overwrites the previous file.
        File file = new File(App.getContext().getCacheDir(), "photo.png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 9, 8, 7});
        return file;
    }

}
