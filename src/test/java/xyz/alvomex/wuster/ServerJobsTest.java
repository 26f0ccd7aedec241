/*
 * Exercises the app's network calls directly, without screens: sign-ins for the community and
 * academic accounts, timetable and score import, physics experiments, library search, image upload
 * and posting. One StandInServer is started for the whole class, and the wuster.server system
 * property is pointed at it before any test runs, so the calls built by UserHelper, UserSession,
 * ScheduleImporter, BookSearcher, CosUploader and RxHttp go there. Most tests block on the first
 * item of an Observable. The upload test instead drives the main looper through onMainLooper,
 * because its result is delivered on that thread. The tests share UserSession and User statics.
 */
package xyz.alvomex.wuster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.support.ApiException;
import app.support.ApiUtils;
import app.support.CosUploader;
import app.support.ScheduleImporter;
import app.support.UserHelper;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttp;
import search.BookSearcher;
import session.UserSession;
import standin.Campus;
import standin.StandInServer;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.Book;
import xyz.alvomex.wuster.bean.BookLendInfo;
import xyz.alvomex.wuster.bean.ScoreInfo;
import xyz.alvomex.wuster.bean.ScoreItem;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.ClassScheduleData;

/** The app's network jobs through its own classes and client, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The same student number serves for the academic sign-in and for the lesson lookup, so the
     * database query after the import finds the rows stored for this number.
     */
    private static final String STUDENT = "202113407001";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 is passed and the real port is read back with port(), so the address in the
        // property always matches the running server.
        server = StandInServer.start(0);
        System.setProperty("wuster.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before the server stops, so nothing run after this class reads the address of a
        // stopped server.
        System.clearProperty("wuster.server");
        server.stop();
    }

    /**
     * Expects the call to fail with an ApiException carried as the cause of the RuntimeException
     * that blockingFirst throws. If the call succeeds instead, e stays null and reading its code
     * throws, so the test still fails. A null message skips the message check; it is used where
     * only the code is fixed, as with -23 for a wrong academic password.
     */
    private static void assertFails(Observable<?> call, int code, String message) {
        Throwable e = null;
        try {
            call.blockingFirst();
        } catch (RuntimeException thrown) {
            e = thrown.getCause();
        }
        assertEquals(code, ((ApiException) e).getCode());
        if (message != null) assertEquals(message, e.getMessage());
    }

    @Test
    public void communitySignIn() {
        User user = UserHelper.login("wallace", "planet2021").blockingFirst();
        assertEquals("墙君", user.getNickname());
        assertTrue(user.isPlanetLogin());
        assertFails(UserHelper.login("wallace", "planet2020"), 1, "用户名或密码错误");
    }

    @Test
    public void academicSignInImportsTheTimetable() {
        // The wrong password goes through login to see code -23. The sign-in that follows uses
        // loginUser with the right password and yields the user record.
        assertFails(UserSession.getInstance().login(STUDENT, "Wust@2020", null), -23, null);
        User user = UserHelper.loginUser(UserSession.getInstance(), STUDENT, "Wust@2021").blockingFirst();
        assertEquals("李明", user.getName());
        assertEquals("软件工程2101", user.getClazz());

        // The first semester that Campus lists for today is parsed into a Semester, so the import
        // and the database query below use the same semester name.
        Semester semester = new Gson().fromJson(Campus.semesters(LocalDate.now()).get(0), Semester.class);
        ClassScheduleData data = UserSession.getInstance().fetchSchedule(semester, user).blockingFirst();
        assertEquals(7, data.getCount());
        // Importing again replaces the lessons rather than adding to them.
        UserSession.getInstance().fetchSchedule(semester, user).blockingFirst();
        // Counting the stored rows after the second import is what shows the replacement: adding
        // would give 14 rows, while replacing keeps 7.
        Lesson[] lessons = App.database.lessonDao().loadLessonArrayAsync(semester.getName(), STUDENT).blockingGet();
        assertEquals(7, lessons.length);
        // The practical courses have no cell; the one-week course starts and ends in that week.
        Lesson practical = Arrays.stream(lessons).filter(l -> l.getName().equals("数据结构课程设计")).findFirst().get();
        assertEquals(0, practical.getPosition());
        assertEquals("刘强", practical.getTeacher());
        assertEquals(18, practical.getStartWeek());
        assertEquals(18, practical.getEndWeek());
        // Positions are written as 2*7 plus a day, so 2*7+2 = 16 and 2*7+4 = 18 pick two cells of
        // one row, two days apart. The second cell is only compared by colour.
        Lesson tuesday = Arrays.stream(lessons).filter(l -> l.getPosition() == 2 * 7 + 2).findFirst().get();
        assertEquals("数据结构", tuesday.getName());
        assertEquals("刘强", tuesday.getTeacher());
        assertEquals("恒大楼S110", tuesday.getClassRoom());
        assertEquals(2, tuesday.getStartWeek());
        assertEquals(17, tuesday.getEndWeek());
        // Both lessons of a course take one colour of the palette.
        Lesson thursday = Arrays.stream(lessons).filter(l -> l.getPosition() == 2 * 7 + 4).findFirst().get();
        assertEquals(tuesday.getColor(), thursday.getColor());
        // The shared colour must also be one of the ints in R.array.colors, so a colour computed
        // outside the palette fails here.
        assertTrue(Arrays.stream(App.getContext().getResources().getIntArray(R.array.colors)).anyMatch(c -> c == tuesday.getColor()));
    }

    @Test
    public void scoresNeedTheSessionThenArriveWithGradePoints() {
        // Asking for scores before an academic login gives code -29. The login that follows, with
        // a null third argument, opens the session that the score request then succeeds on.
        assertFails(UserSession.getInstance().getScoreInfo(STUDENT, "Wust@2021"), -29, null);
        UserSession.getInstance().login(STUDENT, "Wust@2021", null).blockingFirst();
        List<ScoreItem> scores = UserSession.getInstance().getScoreInfo(STUDENT, "Wust@2021").blockingFirst().getScoreList();
        assertEquals(5, scores.size());
        ScoreItem letter = scores.stream().filter(s -> s.getName().equals("思想道德与法治")).findFirst().get();
        assertEquals("B+", letter.getMark());
        // The letter mark B+ carries a numeric score of 84 and a grade point of 3.3, checked to
        // within 0.001 because it is a float. A failed course gets grade point 0.
        assertEquals(84, letter.getScore(), 0);
        assertEquals(3.3f, letter.getGradePoint(), 0.001);
        ScoreItem failed = scores.stream().filter(s -> s.getName().equals("线性代数")).findFirst().get();
        assertEquals(0, failed.getGradePoint(), 0);
    }

    @Test
    public void physicsExperimentsImport() {
        // A wrong password gives the same code -23 as the academic login. The right one then lets
        // fetchCourses return two lessons for the term string.
        assertFails(ScheduleImporter.getInstance().loginSchool(STUDENT, "wrong"), -23, null);
        ScheduleImporter.getInstance().loginSchool(STUDENT, "phy2021").blockingFirst();
        List<Lesson> lessons = ScheduleImporter.getInstance().fetchCourses("2024-2025-1", STUDENT).blockingFirst();
        assertEquals(2, lessons.size());
        assertEquals("光的干涉", lessons.get(0).getName());
        // The first experiment lands at position 2*7+2 = 16 and begins in week 6.
        assertEquals(2 * 7 + 2, lessons.get(0).getPosition());
        assertEquals(6, lessons.get(0).getStartWeek());
    }

    @Test
    public void librarySearchShowsCopies() {
        // Two search paths are checked: the one returned by UserSession.getSessionToken, and a new
        // BookSearcher, which yields an empty book list rather than an error for an unknown title.
        List<Book> books = UserSession.getSessionToken().search("三体", null, 1).blockingFirst().getBooks();
        assertEquals(1, books.size());
        Book book = books.get(0);
        assertEquals("刘慈欣", book.getAuthor());
        assertEquals("重庆出版社", book.getPublisher());
        assertEquals("2008", book.getPubYear());
        // Holdings arrive as a JSON string inside the book. They are parsed here into one
        // BookLendInfo per copy, in the order the server sends them.
        BookLendInfo[] copies = new Gson().fromJson(book.getHoldings(), BookLendInfo[].class);
        assertEquals(2, copies.length);
        assertEquals("可借", copies[0].getStatus());
        assertEquals("借出", copies[1].getStatus());
        assertTrue(new BookSearcher().search("没有这本书", null, 1).blockingFirst().getBooks().isEmpty());
    }

    /** Waits for a call that hands its result to the main thread, running that thread's queue. */
    private static <T> TestObserver<T> onMainLooper(Observable<T> call) throws InterruptedException {
        // Each round waits up to 50 ms for the observer to finish and, if it has not, runs what is
        // queued on the main looper. 200 rounds bound the wait to about 10 seconds. The observer
        // is returned either way, so a call that never ends fails on the caller's assertions.
        TestObserver<T> observer = call.test();
        for (int i = 0; i < 200 && !observer.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer;
    }

    @Test
    public void anUploadedImageIsOnTheCdn() throws Exception {
        File image = new File(App.getContext().getCacheDir(), "photo.png");
        // A few bytes in the cache dir are enough; the same bytes are later compared with what the
        // preview URL serves.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // Without a community sign-in there are no upload credentials.
        User.setDefaultInstance();
        onMainLooper(CosUploader.uploadFileAsync(image.getPath(), "images")).assertError(Exception.class);
        User.setInstance(UserHelper.login("wallace", "planet2021").blockingFirst());
        String key = onMainLooper(CosUploader.uploadFileAsync(image.getPath(), "images")).values().get(0);
        // The key is passed as the assertion message so a failure shows it. It must sit under the
        // given folder and keep the file's extension.
        assertTrue(key, key.startsWith("images/") && key.endsWith(".png"));
        Request preview = new Request.Builder().url(ApiUtils.toPreviewUrl(key)).build();
        // try-with-resources closes the response and its body once the bytes are read.
        try (Response response = App.sharedService().newCall(preview).execute()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), response.body().bytes());
        }
    }

    @Test
    public void aPublishedPostIsInTheFeedWithItsLike() {
        // The post and the like are sent as this signed-in user, whose nickname the feed item must
        // then show.
        User.setInstance(UserHelper.login("xiaoyu", "rain2022").blockingFirst());
        JsonObject post = new JsonObject();
        post.addProperty("content", "#学习# 图书馆四楼有空位");
        post.addProperty("anonymous", 0);
        post.addProperty("images", "[]");
        APIResult published = RxHttp.postForm("https://api.campus.example/community/post")
                .add("post", post.toString()).asResult(null).blockingFirst();
        assertTrue(published.getMsg(), published.isSuccessful());
        // The new post's id is read from the reply and used both for the like and to find the post
        // in the feed.
        int id = published.getData().optInt("id");
        // The like goes to the encrypted host; the app sends it again in plain for the stand-in.
        APIResult like = RxHttp.postForm("https://api.service.example/community/like")
                .add("contentId", id).add("isLiked", 0).add("type", 0).asResult(null).blockingFirst();
        assertTrue(like.getMsg(), like.isSuccessful());

        APIResult feed = RxHttp.postForm("community/getPostList").add("latestTime", "2099-01-01 00:00:00")
                .add("page", 1).asResult(null).blockingFirst();
        JsonObject mine = null;
        // Only items whose itemType is post are compared by id, since the list can hold other
        // kinds. If no item matches, mine stays null and the first assertion after the loop
        // throws.
        for (JsonElement item : new Gson().fromJson(feed.getDataString(), JsonObject.class).getAsJsonArray("list")) {
            JsonObject o = item.getAsJsonObject();
            if (o.get("itemType").getAsString().equals("post") && o.get("id").getAsInt() == id) mine = o;
        }
        assertEquals("小雨", mine.get("nickname").getAsString());
        assertEquals("#学习# 图书馆四楼有空位", mine.get("content").getAsString());
        assertEquals(1, mine.get("likeCount").getAsInt());
        assertTrue(mine.get("isLiked").getAsBoolean());
    }
}
