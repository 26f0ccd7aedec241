/*
 * Opens the School tab as the signed-in student and drives each tile's page through the real
 * fragments, checking what the student would see. This covers the greeting, banner and news, the
 * scores and their filter, the library, news and downloads, the web pages and the profile. Every
 * test starts in openSchoolTab, which signs in, launches the activity and moves to page 1. A tile
 * is tapped by its adapter position, and the page it opens is found by fragment tag. A test must
 * therefore pop the back stack before it opens a second page under the same tag.
 */
package xyz.alvomex.wuster.fragments.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.support.AppPrefs;
import home.SectionTextItem;
import web.CacheDirs;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Book;
import xyz.alvomex.wuster.bean.News;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.fragments.AlertFragment;
import xyz.alvomex.wuster.fragments.BaseWebFragment;
import xyz.alvomex.wuster.fragments.PhotoFragment;
import xyz.alvomex.wuster.fragments.UserFragment;
import xyz.alvomex.wuster.views.LineChart;
import xyz.alvomex.wuster.views.PieChart;

/** The School tab and the pages its tiles open, as the signed-in student uses them. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTabTest extends SchoolScreens {
    /**
     * The School tab fragment, set again before each test.
     */
    private SchoolFragment school;

    @Before
    public void openSchoolTab() {
        signIn();
        launch();
        // The switch is made without smooth scrolling, so one idle is enough to settle it.
        activity.binding.viewPager.setCurrentItem(1, false);
        idle();
        school = (SchoolFragment) activity.fragments.get(1);
    }

    /** Taps a function tile (0 = scores … 7 = training plan). */
    private void tapTile(int position) {
        // The tile grid is in the second child of the School list's header, and its positions
        // follow the numbering in the comment above.
        RecyclerView tiles = school.adapter.getHeaderLayout().getChildAt(1).findViewById(R.id.recyclerView);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private String loadedUrl(BaseWebFragment page) {
        // The URL that the page's WebView last loaded by address, as opposed to loaded as data.
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    private String loadedHtml(BaseWebFragment page) throws InterruptedException {
        // Pages that render their own HTML call loadDataWithBaseURL. This waits for that call and
        // returns the HTML passed to it.
        waitFor(() -> shadowOf(page.getWebView()).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page.getWebView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theTabGreetsAndShowsTheBannerTheNewsAndEightTiles() throws Exception {
        // The greeting may be any entry of the greetings array, so the test only checks that it is
        // one of them.
        assertTrue(Arrays.asList(school.getResources().getStringArray(R.array.greetings))
                .contains(school.headerBinding.tvGreeting.getText().toString()));
        waitFor(() -> school.bannerPager.getData().size() == 1);
        // The list's first row is a section header and the second is a notice, so the casts below
        // follow that order.
        waitFor(() -> school.adapter.getData().size() == 4);
        assertEquals("教务通知", ((SectionTextItem) school.adapter.getData().get(0)).getText());
        assertEquals("关于2024-2025学年第一学期期末考试安排的通知", ((News) school.adapter.getData().get(1)).title);
        RecyclerView tiles = school.adapter.getHeaderLayout().getChildAt(1).findViewById(R.id.recyclerView);
        assertEquals(8, tiles.getAdapter().getItemCount());

        idle();
        // Tapping the banner's first page opens the photos page for that banner item.
        find(school.bannerPager, RecyclerView.class).getChildAt(0).performClick();
        SchoolImageFragment photo = page("photos");
        assertEquals("黄家湖校区的秋天", photo.binding.tvDesc.getText().toString());
        PhotoFragment picture = (PhotoFragment) photo.fragments.get(0);
        // The picture counts as shown once its image has loaded with a source width of 320 pixels.
        waitFor(() -> picture.binding != null && picture.binding.scaleImageView.getSWidth() == 320);
    }

    @Test
    public void scoresShowTheGpaAndTheFilterLeavesACourseOut() throws Exception {
        AppPrefs.store.edit().putBoolean("showFilterTip", false).apply();
        tapTile(0);
        ScoreFragment scores = page("ScoreFragment");
        // All five courses must arrive from the server before any figure is checked.
        waitFor(() -> scores.scoreList.size() == 5);
        // Credit-weighted grade points: (5×3.7 + 3×3.3 + 3.5×4 + 2.5×0 + 2×3.7) / 16 credits.
        assertEquals("3.113", scores.binding.tvGPA.getText().toString());
        assertEquals("82.000", scores.binding.tvAvg.getText().toString());
        // Two semesters, each a header and its courses.
        assertEquals(7, scores.scoreAdapter.getData().size());

        // A course ticked and then cancelled stays counted when the list is next rebuilt.
        scores.binding.btnFilter.performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        // The filter dialog lists courses in excludedMap's key order, so a course's index among
        // those keys is its row in the dialog.
        int course = Arrays.asList(scores.excludedMap.keySet().toArray()).indexOf("线性代数");
        cancelled.getListView().performItemClick(cancelled.getListView(), course, course);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Toggling the mode twice rebuilds the list with no net change of mode, which shows
        // whether the cancelled tick leaked into the filter.
        scores.binding.switchMode.performClick();
        scores.binding.switchMode.performClick();
        assertEquals("3.113", scores.binding.tvGPA.getText().toString());

        scores.binding.btnFilter.performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        int failed = Arrays.asList(scores.excludedMap.keySet().toArray()).indexOf("线性代数");
        filter.getListView().performItemClick(filter.getListView(), failed, failed);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The failed 2.5 credits leave the sum: 49.8 / 13.5.
        assertEquals("3.689", scores.binding.tvGPA.getText().toString());
        // The average also leaves out the failed course.
        assertEquals("88.000", scores.binding.tvAvg.getText().toString());

        // The chart: a slice a grade point (3.7, 3.3, 4.0, 0), a line point a semester.
        scores.binding.btnChart.performClick();
        ChartFragment chart = page("ChartFragment");
        assertEquals(4, find(chart.getView(), PieChart.class).slices.length);
        assertEquals(2, find(chart.getView(), LineChart.class).entries.length);

        // A course's row opens its detail.
        scores.binding.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        AlertFragment detail = page("AlertDialog");
        assertEquals(scores.getString(R.string.score_detail), detail.title);
    }

    @Test
    public void withoutABoundAccountATileOnlyAsksForTheBinding() throws Exception {
        // The default user replaces the one signed in by openSchoolTab, so the tile finds no bound
        // account.
        User.setDefaultInstance();
        tapTile(0);
        page("BindAccountDialog");
        // The scores page must not open behind the binding dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ScoreFragment"));
    }

    @Test
    public void anExpiredSessionSignsInAgainWithTheStoredPassword() throws Exception {
        // Clearing every cookie loses the academic session, so the credit page can load only after
        // a fresh sign-in.
        App.cookieJar.clearAll();
        tapTile(3);
        String html = loadedHtml(page("CreditFragment"));
        // The HTML is passed as the assert's message, so a failing test prints the page.
        assertTrue(html, html.contains("要求学分") && html.contains("必修") && html.contains("130"));
    }

    @Test
    public void theTrainingPlanListsTheCourses() throws Exception {
        tapTile(7);
        String html = loadedHtml(page("PlanFragment"));
        assertTrue(html, html.contains("培养方案") && html.contains("C语言程序设计") && html.contains("数据结构"));
    }

    @Test
    public void theLibrarySearchFindsTheBook() throws Exception {
        tapTile(1);
        LibFragment library = page("LibFragment");
        library.binding.etText.setText("三体");
        library.binding.btnQuery.performClick();
        waitFor(() -> library.bookAdapter.getData().size() == 1);
        Book book = (Book) library.bookAdapter.getData().get(0);
        assertEquals("刘慈欣", book.getAuthor());
        assertEquals(View.GONE, library.binding.ivTip.getVisibility());
        idle();
        View card = library.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        // The card shows available copies over total copies: one of two here.
        assertEquals("可借 1/2", ((TextView) card.findViewById(R.id.tvAvailable)).getText().toString());
        card.findViewById(R.id.bookCard).performClick();
        CustomDialog detail = dialog(CustomDialog.class);
        idle();
        // The book's detail dialog lists two rows, as many as the total copies on the card.
        assertEquals(2, find(detail.getCustomView(), RecyclerView.class).getAdapter().getItemCount());
    }

    @Test
    public void theNewsPageListsNoticesAndOpensOne() throws Exception {
        tapTile(2);
        NewsFragment news = page("NewsFragment");
        // The first item opens as a web page, and the second is a file.
        waitFor(() -> news.newsAdapter.getData().size() == 3);
        News notice = (News) news.newsAdapter.getData().get(0);
        idle();
        news.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.newsCard).performClick();
        idle();
        // A notice opens in the web page at the address that CacheDirs derives from the notice's
        // URL.
        assertEquals(CacheDirs.newsPage(notice.url), loadedUrl(page("WebFragment")));

        // The second item is a file (tapped after the list's 250 ms click throttle): the download writes it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Thread.sleep(300);
        News file = (News) news.newsAdapter.getData().get(1);
        news.binding.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.newsCard).performClick();
        // Confirming the download prompt leads the downloader to request its service.
        ok(dialog(MessageDialog.class));
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric records a service start but does not run the service, so the recorded intent
        // is fed to a service built here, with flags 0 and start id 1.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        // The file lands in the Wuster folder of external storage under its served name.
        File written = new File(Environment.getExternalStorageDirectory(), "Wuster/transfer2025.doc");
        waitFor(written::exists);
        assertArrayEquals(file.title.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(written.toPath()));
    }

    @Test
    public void theWebTilesOpenBusPhoneBookAndCalendar() throws Exception {
        tapTile(4);
        BaseWebFragment bus = page("WebFragment");
        // The bus tile loads the school bus page's address directly.
        assertEquals("http://ewcsc.wust.edu.cn:8090/thirdpart_ydxy/schoolBus/index/0", loadedUrl(bus));
        // The page finishes as a WebView reports it: to its client, then as full progress.
        WebView web = bus.getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl(bus));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Once the page has finished, the toolbar title is the page's URL and the progress bar is
        // hidden.
        assertEquals(loadedUrl(bus), bus.getToolbar().getTitle().toString());
        assertEquals(View.GONE, find(bus.getView(), ProgressBar.class).getVisibility());
        // Popping this page before the next tile keeps page() from returning the old WebFragment
        // under the same tag.
        activity.getSupportFragmentManager().popBackStackImmediate();
        tapTile(5);
        assertEquals(CacheDirs.phoneBookPage, loadedUrl(page("WebFragment")));
        activity.getSupportFragmentManager().popBackStackImmediate();
        tapTile(6);
        // The calendar page's address depends on the current semester's name.
        assertEquals(CacheDirs.calendarPage(semester().getName()), loadedUrl(page("WebFragment")));
    }

    @Test
    public void theProfileShowsTheAcademicDetails() throws Exception {
        // The profile is fragment 3 of the activity.
        UserFragment me = (UserFragment) activity.fragments.get(3);
        activity.binding.viewPager.setCurrentItem(3, false);
        idle();
        me.binding.tvSchoolUserInfo.performClick();
        UserInfoFragment profile = page("UserInfoFragment");
        // Rows 0, 1 and 3 hold the name, the student number and the class, out of five rows in
        // all.
        assertEquals("李明", profile.userInfoItems.get(0).value);
        assertEquals(STUDENT, profile.userInfoItems.get(1).value);
        assertEquals("软件工程2101", profile.userInfoItems.get(3).value);
        assertEquals(5, profile.binding.recyclerView.getAdapter().getItemCount());
    }
}
