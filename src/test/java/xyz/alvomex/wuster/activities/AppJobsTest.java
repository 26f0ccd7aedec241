/*
 * Drives whole app features from the launcher against the server the base class starts: the
 * start-up checks, the notice dialog, the Me tab, settings, the update download, the in-app
 * browser and image viewer, and the login help menu. Each test calls launch, which signs in when
 * asked and builds MainActivity. Pages are then found by fragment tag with page, and DialogX
 * dialogs with dialog, message and pick. The app posts results back to the main looper from
 * background work, so waitFor keeps sleeping and advancing the looper clock until a condition
 * holds.
 */
package xyz.alvomex.wuster.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.support.AppPrefs;
import app.support.CosUploader;
import app.support.UserHelper;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.StandInScreens;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.dialog.UpdateFragment;
import xyz.alvomex.wuster.fragments.AboutFragment;
import xyz.alvomex.wuster.fragments.ImagePreviewFragment;
import xyz.alvomex.wuster.fragments.LoginFragment;
import xyz.alvomex.wuster.fragments.PhotoFragment;
import xyz.alvomex.wuster.fragments.SettingsFragment;
import xyz.alvomex.wuster.fragments.UserFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.fragments.community.PostDetailFragment;
import xyz.alvomex.wuster.fragments.school.ScheduleFragment;

/** The app-wide jobs beside the start (J1, J35–J38, J41, J42), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest extends StandInScreens {
    /**
     * Set by launch. page, meTab and uploadedImage read it, so they fail if called before launch.
     */
    private MainActivity activity;

    /** Statics outlive a test: start signed out. */
    @Before
    public void signedOut() {
        User.setDefaultInstance();
    }

    /** MainActivity on this version, signed in to the community account if one is named; the offered update set aside. */
    private MainActivity launch(String username, String password) {
        // The community login blocks until the server replies. With a null username the default
        // user set by signedOut stays, and the start shows the login overlay.
        if (username != null) User.setInstance(UserHelper.login(username, password).blockingFirst());
        // Marks the stored version as the current one, as signIn in MainActivityTest does.
        // ignoreVersion 320 is the code the update dialog stores when its offer is declined, so
        // that dialog stays away from the page under test.
        AppPrefs.store.edit().putString("current_v", App.getVersionName()).putInt("ignoreVersion", 320).apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity = controller.get();
    }

    /**
     * idle runs only the tasks already due on the main looper and does not move its clock; delayed
     * posts are left for waitFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time for background threads, then advances the main
        // looper clock by 25 ms and runs what falls due. 1500 rounds cap the wait at about 15
        // seconds of real time and 37.5 seconds of looper time before the final assertion fails.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(String tag) throws InterruptedException {
        // The cast is unchecked, so a fragment of another type under that tag fails only where the
        // caller uses it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The newest DialogX dialog of this kind that shows and passes the test. */
    private static <T extends BaseDialog> T dialog(Class<T> kind, Predicate<T> test) throws InterruptedException {
        // Matches are only added on the poll that ends the wait, since any earlier poll that found
        // one would already have ended it. So found holds a single scan of the running list, and
        // its last entry is taken.
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (BaseDialog d : BaseDialog.getRunningDialogList()) if (kind.isInstance(d) && test.test(kind.cast(d))) found.add(kind.cast(d));
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    private static MessageDialog message(String title) throws InterruptedException {
        // String.valueOf turns a null title into text, so the comparison cannot throw.
        return dialog(MessageDialog.class, d -> title.equals(String.valueOf(d.getTitle())));
    }

    /** Picks an entry of the bottom menu that shows. */
    private static void pick(String text, int index) throws InterruptedException {
        // Any showing BottomMenu qualifies. Its click listener is called directly with the entry's
        // text and index, so both must match the menu the screen built, and idle then runs what
        // the click posted.
        BottomMenu menu = dialog(BottomMenu.class, d -> true);
        menu.getOnMenuItemClickListener().onClick(menu, text, index);
        idle();
    }

    /** A picture uploaded to the bucket as a post's image is, by its key. */
    private String uploadedImage() throws Exception {
        File png = new File(activity.getCacheDir(), "campus.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 40×30 bitmap saved as PNG in the cache dir serves as the image to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> keys = new ArrayList<>();
        // The key arrives later, on the main thread, so it is collected into a list and polled for
        // with waitFor instead of a blocking call.
        CosUploader.uploadFileAsync(png.getPath(), "images").subscribe(keys::add);
        waitFor(() -> !keys.isEmpty());
        return keys.get(0);
    }

    private UserFragment meTab() {
        // Index 3 is the user tab. Passing false switches without the page animation, and idle
        // lets the pager attach that page before its fragment is read.
        activity.binding.viewPager.setCurrentItem(3, false);
        idle();
        return (UserFragment) activity.fragments.get(3);
    }

    @Test
    public void theStartSavesSemestersRenewsTheCacheOffersATimetableRefreshAndBadgesMessages() throws Exception {
        // The stored schedule version is set older than the last event time, so the start finds a
        // newer timetable and offers the refresh. Accepting it copies the event time into
        // scheduleVersion.
        AppPrefs.store.edit().putString("scheduleVersion", "2024-08-01 00:00:00").apply();
        AppPrefs.setLastEventTime("2024-09-01 00:00:00");
        launch("wallace", "planet2021");
        // The semesters are saved asynchronously, so the count is polled until both rows are in.
        waitFor(() -> App.database.semesterDao().getAllSemesters().size() == 2);
        assertEquals(3, AppPrefs.store.getInt("cacheVersion", 0));
        MessageDialog refresh = message(activity.getString(R.string.refresh_schedule));
        refresh.getDialogImpl().btnSelectPositive.performClick();
        assertEquals("2024-09-01 00:00:00", AppPrefs.store.getString("scheduleVersion", null));
        // The badge view sits inside the third navigation item, the community tab. New messages
        // are marked by a single space there rather than by a count.
        TextView badge = activity.binding.navigationBar.getViewAtPosition(2)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        waitFor(() -> " ".equals(badge.getText().toString()));
    }

    @Test
    public void aNoticeButtonOpensItsLinkAndMarksTheNoticeRead() throws Exception {
        // A stored notice time earlier than the server's notice makes the start show it. Pressing
        // its button opens post 2 and stores the notice's own time, so the same notice counts as
        // read.
        AppPrefs.setNoticeTime("2024-08-01 00:00:00");
        launch("wallace", "planet2021");
        MessageDialog notice = message("欢迎使用");
        assertEquals("新学期课表已可导入\n2024-09-01 08:00:00", notice.getMessage().toString());
        notice.getDialogImpl().btnSelectPositive.performClick();
        idle();
        assertEquals(2, this.<PostDetailFragment>page("PostDetailFragment").postId);
        assertEquals("2024-09-01 08:00:00", AppPrefs.getNoticeTime());
    }

    @Test
    public void theMeTabSwitchesTheCampusAndSharesTheApp() throws Exception {
        launch("wallace", "planet2021");
        UserFragment me = meTab();
        me.binding.tvCampus.performClick();
        // Index 1 picks the second campus. The choice is saved as campusArea 1 and reaches both
        // the Me tab's label and the timetable's section bar.
        pick("青山校区", 1);
        assertEquals(1, AppPrefs.prefs.getInt("campusArea", 0));
        assertEquals("青山校区", me.binding.tvCampus.getRightString());
        assertEquals(1, ((ScheduleFragment) activity.fragments.get(0)).binding.sectionBar.getCampus());

        // Share starts a chooser whose EXTRA_INTENT holds the actual share intent, and the same
        // text is also put on the clipboard.
        me.binding.toolbar.getMenu().performIdentifierAction(R.id.user_menuShare, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = activity.getString(R.string.share_app_text);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void closingTheCommunityTakesEffectAtTheNextStartAndTheCacheIsCleared() throws Exception {
        launch("wallace", "planet2021");
        meTab().binding.tvSettings.performClick();
        SettingsFragment settings = page("SettingsFragment");
        // Turning the switch on only shows a toast; the pager keeps its four pages until the app
        // starts again.
        settings.binding.tvCloseCommunity.getSwitch().setChecked(true);
        assertEquals("下次打开应用时生效", ShadowToast.getTextOfLatestToast());
        assertEquals(4, activity.pagerAdapter.getItemCount());
        // A one-byte file in the cache dir shows whether clearing the cache empties that folder.
        File cached = new File(activity.getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[]{1});
        settings.binding.tvClearCache.performClick();
        assertFalse(cached.exists());

        // The first activity is closed here by hand because launch replaces controller, and the
        // base class's @After closes only the one it holds at the end.
        controller.pause().stop().destroy();
        launch(null, null);
        // Relaunched signed out, the app now builds three pages and three navigation items,
        // without the community tab.
        assertEquals(3, activity.pagerAdapter.getItemCount());
        assertEquals(3, activity.binding.navigationBar.getItemsCount());
    }

    @Test
    public void aboutChecksForTheUpdateWhichDownloadsAndOffersTheInstall() throws Exception {
        launch("wallace", "planet2021");
        meTab().binding.tvSettings.performClick();
        this.<SettingsFragment>page("SettingsFragment").binding.tvAbout.performClick();
        AboutFragment about = page("AboutFragment");
        // The version line is the version_name string formatted with 1.0.
        assertEquals(activity.getString(R.string.version_name, "1.0"), about.binding.tvVersion.getText().toString());
        about.binding.btnUpdate.performClick();
        // The set-aside version is offered again when asked for.
        UpdateFragment update = page("update");
        // Waiting for the check button to be enabled again lets the check finish before the
        // dialog's own update button is pressed.
        waitFor(() -> about.binding.btnUpdate.isEnabled());
        update.binding.btnUpdate.performClick();
        // Android starts the download service that FileDownloader asks for.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        // The install intent is started once the download completes. It names the APK through the
        // app's FileProvider content URI, and the file under the external cache dir must hold
        // exactly the text compared below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://xyz.alvomex.wuster.FileProvider/apk/wuster_v3.2.0.apk", install.getDataString());
        File apk = new File(activity.getExternalCacheDir(), "Wuster/wuster_v3.2.0.apk");
        assertArrayEquals("Wuster 3.2.0".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theBrowserSignsItsAgentAndHandsOnAppAndPhoneLinksAndTheViewerSavesTheOriginal() throws Exception {
        launch("wallace", "planet2021");
        WebFragment web = WebFragment.createPage("https://help.example/extension/ics.html", null);
        // The page is shown with show2 on the activity's fragment manager, and idle lets its view
        // be created before getWebView is called.
        web.show2(activity.getSupportFragmentManager());
        idle();
        WebView view = web.getWebView();
        assertTrue(view.getSettings().getUserAgentString().endsWith(" WusterApp/1.0"));
        WebViewClient links = shadowOf(view).getWebViewClient();
        // Returning true means the app handled the URL itself instead of loading it; the app link
        // opens post 2 as a page on top.
        assertTrue(links.shouldOverrideUrlLoading(view, "wuster://app/post?postId=2"));
        idle();
        assertEquals(2, this.<PostDetailFragment>page("PostDetailFragment").postId);
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:02768862222"));
        // Robolectric resolves no activity for an intent unless one is registered. An empty
        // ResolveInfo for the dial intent therefore lets the tel link be handed on, and the
        // started intent carries the same URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, new ResolveInfo());
        assertTrue(links.shouldOverrideUrlLoading(view, "tel:02768862222"));
        assertEquals("tel:02768862222", shadowOf(activity).getNextStartedActivity().getDataString());

        ImagePreviewFragment.newSingleInstance(uploadedImage()).show2(activity.getSupportFragmentManager());
        PhotoFragment photo = (PhotoFragment) this.<ImagePreviewFragment>page("photos").pages.get(0);
        // The PhotoFragment's binding is null until the viewer's pager creates its view, and the
        // original-size button must also be visible before it can be pressed.
        waitFor(() -> photo.binding != null && photo.binding.btnImgOrigin.getVisibility() == View.VISIBLE);
        photo.binding.btnImgOrigin.performClick();
        // Pressing it switches the page to the original image, whose URL ends in -origin.webp. The
        // save then goes through the More menu.
        waitFor(() -> photo.url.endsWith("-origin.webp"));
        photo.binding.btnMore.performClick();
        pick("保存到相册", 1);
        dialog(PopTip.class, tip -> "保存成功!".equals(String.valueOf(tip.getMessage())));
        // The save is checked through the content resolver's first insert, which must be typed as
        // image/jpeg.
        assertEquals("image/jpeg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
    }

    @Test
    public void theLoginHelpMenuOpensThePasswordResetAndTheFeedbackPage() throws Exception {
        launch(null, null);
        // Signed out, the start shows the login overlay under the tag LOGIN, and its help button
        // opens a bottom menu.
        LoginFragment login = page("LOGIN");
        login.mBinding.btnLoginProblem.performClick();
        pick("忘记教务处密码", 1);
        // The positive button of the reset dialog opens a WebFragment on the account's
        // password-reset page.
        message("重置教务处密码").getDialogImpl().btnSelectPositive.performClick();
        idle();
        WebFragment reset = page("WebFragment");
        assertEquals("https://auth.wust.edu.cn:4102/#/password/passwordFound", shadowOf(reset.getWebView()).getLastLoadedUrl());
        // Popping the reset page is needed because page finds fragments by tag. Otherwise the next
        // lookup of WebFragment could return this page instead of the support page.
        activity.getSupportFragmentManager().popBackStackImmediate();

        login.mBinding.btnLoginProblem.performClick();
        pick("其他问题", 2);
        // For other problems, the negative button is the one that opens the support page.
        message("其他问题").getDialogImpl().btnSelectNegative.performClick();
        idle();
        // The support page is posted the user's id, nickname and avatar.
        WebFragment.Builder support = (WebFragment.Builder) this.<WebFragment>page("WebFragment").getArguments().getSerializable("builder");
        assertEquals(Set.of("openid", "nickname", "avatar"), support.getParams().keySet());
    }
}
