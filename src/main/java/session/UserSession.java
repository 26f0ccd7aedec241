/*
 * Talks to the school's academic system through plain HTTP requests and HTML scraping. logon
 * fetches a key pair, mixes the credentials in with encode and posts them. The public methods wrap
 * logon and the page readers in callables on the io scheduler. The readers parse tables with Jsoup
 * and build JSON where a bean is needed, then let Gson map it. Failures surface as ApiException
 * codes, and fetchSchedule also writes the parsed lessons to the local database.
 */
package session;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.support.ApiException;
import app.support.ApiUtils;
import app.support.AppPrefs;
import app.support.DateUtils;
import app.support.ScheduleImporter;
import app.support.ViewUtils;
import dao.LessonDao;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;
import search.BookSearcher;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.bean.SchoolArea;
import xyz.alvomex.wuster.bean.ScoreInfo;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.ClassScheduleData;
import xyz.alvomex.wuster.fragments.school.LessonInputFragment;

/**
 * The school session: signs in to the academic system (bkjx) with its key exchange, and reads the
 * student's profile, timetable, scores, credit and training-plan pages; changes the password; names
 * the campus areas. The session is the cookie in App's cookie jar: a page that asks to sign in
 * again fails with code -29, and the callers sign in again with the stored password.
 */
public class UserSession {
    private static final String BKJX = "http://bkjx.wust.edu.cn";
    /**
     * The single shared instance; apart from the fixed areas list, the class keeps no state
     * between calls.
     */
    private static final UserSession instance = new UserSession();
    private static final BookSearcher bookSearcher = new BookSearcher();
    /**
     * Order matters: the stored campusArea index picks an entry, so 0 is the first campus and 1
     * the second.
     */
    private final List<SchoolArea> areas = Arrays.asList(new SchoolArea("黄家湖校区"), new SchoolArea("青山校区"));

    public static UserSession getInstance() {
        return instance;
    }

    /** The library search that the school session hands to the library page. */
    public static BookSearcher getSessionToken() {
        return bookSearcher;
    }

    public String getUnivId() {
        return "10488";
    }

    public String getUnivUid() {
        return "wust";
    }

    public List<SchoolArea> getAreas() {
        return areas;
    }

    public SchoolArea getCurrentArea() {
        // The stored index must be 0 or 1 for this two-entry list; it defaults to 0 when unset.
        return areas.get(AppPrefs.prefs.getInt("campusArea", 0));
    }

    private static String get(String path) throws Exception {
        // A synchronous request; callers here make it from code running on the io scheduler, or
        // from loginBlocking, which blocks its caller.
        return ApiUtils.executeSync(new Request.Builder().url(BKJX + path).build());
    }

    private static String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Fields alternate name and value, so the count must be even: post(p, "a", "1", "b", "2")
        // sends a=1 and b=2, and no fields give an empty form.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        return ApiUtils.executeSync(new Request.Builder().url(BKJX + path).post(form.build()).build());
    }

    /** A page that asks to sign in again: the session has expired. */
    private static String checkSession(String body) throws ApiException {
        // Either marker is taken as an expired session; any other body passes through unchanged.
        if (body.contains("用户登录") || body.startsWith("<script languge='javascript'>window.location.href=")) {
            throw new ApiException(-29);
        }
        return body;
    }

    /**
     * Mixes the key pair "key1#key2" into "id%%%password": each of the first 20
     * characters is followed by the next key2[i] characters of key1, then the rest follows as is.
     */
    static String encode(String keys, String raw) {
        // Both halves are required; a key string without "#" has no second element.
        String key1 = keys.split("#")[0], key2 = keys.split("#")[1];
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            // Only the first 20 characters get key material; any longer input is copied straight
            // through from index 20.
            if (i >= 20) {
                encoded.append(raw.substring(i));
                break;
            }
            // Each key2 digit is how many key1 characters to insert, so key2 needs a digit for
            // every mixed character. For example, keys "abcdef#210" and raw "xyz" give "xab", then
            // "yc", then "z", which makes "xabycz".
            int len = key2.charAt(i) - '0';
            encoded.append(raw.charAt(i)).append(key1, 0, len);
            key1 = key1.substring(len);
        }
        return encoded.toString();
    }

    /** Signs in: -23 for a wrong password, -25 when the system asks for a new password first. */
    void logon(String studentId, String password) throws Exception {
        // The key pair comes from a separate request first, and the encoded value must be built
        // from that same pair.
        String encoded = encode(get("/Logon.do?method=logon&flag=sess").trim(), studentId + "%%%" + password);
        // The account and password fields are sent empty; the credentials travel only in the
        // encoded field.
        String body = post("/Logon.do?method=logon", "userAccount", "", "userPassword", "", "encoded", encoded);
        // The wrong-password check runs before the success check; any other page gives -25 if it
        // asks for a new password and -26 otherwise.
        if (body.contains("密码错误")) throw new ApiException(-23);
        if (body.contains("我的桌面")) return;
        throw new ApiException(body.contains("确认新密码") ? -25 : -26);
    }

    public Observable<String[]> login(String studentId, String password, String captcha) {
        return Observable.fromCallable(() -> {
            logon(studentId, password);
            // The academic password that the timetable, scores and pages sign in again with.
            AppPrefs.setEasPassword(password);
            // Reached only when logon throws nothing, so the password is stored only after the
            // system has accepted it.
            return new String[]{studentId, password};
        }).subscribeOn(Schedulers.io());
    }

    /** Signs the bound student in again with the given password. */
    public Observable<String[]> login(Context context, String password, String captcha) {
        // Uses the current user's student id together with the given password.
        return login(User.getInstance().getStudentId(), password, captcha);
    }

    /**
     * The student's profile as the current user: the signed-in community fields stay, the
     * academic ones come from the profile page. Signs in first when the session has expired.
     */
    public User loginBlocking(String studentId, String password) throws Exception {
        // Reads the profile page first and logs on only if it shows the sign-in form, so a live
        // session costs one request.
        String html = get("/jsxsd/grxx/xsxx");
        if (html.contains("用户登录")) {
            logon(studentId, password);
            html = get("/jsxsd/grxx/xsxx");
        }
        // Starts from the current user's JSON, so fields the profile page lacks keep their values.
        JsonObject user = new Gson().toJsonTree(User.getInstance()).getAsJsonObject();
        String[][] fields = {{"学号", "studentId"}, {"姓名", "name"}, {"院系", "college"}, {"专业", "major"}, {"班级", "clazz"}};
        for (Element tr : Jsoup.parse(checkSession(html)).select("#xjkpTable tr")) {
            // A row needs a label cell and a value cell; shorter rows are skipped.
            if (tr.children().size() < 2) continue;
            String label = tr.child(0).text(), value = tr.child(1).text();
            for (String[] f : fields) if (label.equals(f[0])) user.addProperty(f[1], value);
            // Gender becomes 0 or 1 for the two known labels and 2 for anything else.
            if (label.equals("性别")) user.addProperty("gender", value.equals("女") ? 0 : value.equals("男") ? 1 : 2);
        }
        // Throws before returning when the id is missing or different, so a mismatched profile is
        // never returned.
        if (!user.has("studentId") || !studentId.equals(user.get("studentId").getAsString())) throw new ApiException(-27);
        return new Gson().fromJson(user, User.class);
    }

    /** Signs in again and stores the refreshed profile as the current user. */
    public Observable<String[]> refreshUserInfo(Context context, String password, String captcha) {
        String studentId = User.getInstance().getStudentId();
        return login(studentId, password, captcha).map(result -> {
            // Runs after login emits, on the same io thread, so the profile read follows a fresh
            // logon.
            User.setInstance(loginBlocking(studentId, password));
            return result;
        });
    }

    /**
     * Reads the semester's week grid (6 blocks of two periods by 7 days; a cell may hold several
     * lessons split by a dashed line) and replaces the student's lessons of that semester.
     */
    public Observable<ClassScheduleData> fetchSchedule(Semester semester, User user) {
        return Observable.fromCallable(() -> {
            // The semester name is sent as the term id, and checkSession turns a sign-in page into
            // -29.
            String html = checkSession(post("/jsxsd/xskb/xskb_list.do", "sfFD", "1", "xnxq01id", semester.getName()));
            Document doc = Jsoup.parse(html);
            List<Lesson> lessons = new ArrayList<>();
            List<Element> rows = doc.select("#kbtable tr");
            // Row 0 is the header; at most six period rows and seven day cells are read, and any
            // extra ones are ignored.
            for (int row = 1; row < rows.size() && row <= 6; row++) {
                List<Element> cells = rows.get(row).select("td");
                for (int day = 0; day < cells.size() && day < 7; day++) {
                    // Several lessons in one cell are separated by ten or more dashes, and each
                    // part is parsed on its own.
                    for (String part : cells.get(day).select(".kbcontent").html().split("-{10,}")) {
                        Document cell = Jsoup.parseBodyFragment(part);
                        // The lesson name is the first direct text node; parts without one are
                        // dropped.
                        String name = cell.body().textNodes().isEmpty() ? "" : cell.body().textNodes().get(0).text().trim();
                        if (name.isEmpty()) continue;
                        // Position counts across the week row by row: row 2 with day index 3 gives
                        // 7 + 3 + 1 = 11, so grid lessons run from 1 to 42.
                        lessons.add(lesson(cell, name, semester, user, (row - 1) * 7 + day + 1));
                    }
                }
            }
            // The remark row under the grid lists the practical courses, which have no time slot
            // ("name teacher weeks周;" each): lessons without a cell, at position 0.
            Matcher practical = Pattern.compile("([^\\s;]+) (\\S+) (\\d+)(?:-(\\d+))?周")
                    .matcher(doc.select("#kbtable th:containsOwn(备注) + td").text());
            // For example, "Lab T 3-4周" gives the name Lab, the teacher T and weeks 3 to 4; a
            // single week number sets both ends.
            while (practical.find()) {
                Lesson lesson = lesson(Jsoup.parseBodyFragment(""), practical.group(1), semester, user, 0);
                lesson.setTeacher(practical.group(2));
                lesson.setStartWeek(Integer.parseInt(practical.group(3)));
                lesson.setEndWeek(Integer.parseInt(practical.group(practical.group(4) != null ? 4 : 3)));
                lessons.add(lesson);
            }
            // One colour from the palette for every lesson of a course.
            Map<String, String> colors = new HashMap<>();
            // Colors are picked anew on each fetch; within one fetch, all lessons with the same
            // name share a color.
            for (Lesson lesson : lessons) lesson.setBgColor(colors.computeIfAbsent(lesson.getName(),
                    name -> LessonInputFragment.toHexColor(ViewUtils.randomColor(App.getContext()))));
            LessonDao dao = App.database.lessonDao();
            // Only TYPE_WEB lessons are removed, so lessons of other types in this semester stay;
            // blockingGet waits for the load to finish.
            for (Lesson old : dao.loadLessonArrayAsync(semester.getName(), user.getStudentId()).blockingGet()) {
                if (old.getType() == Lesson.TYPE_WEB) dao.deleteLesson(old);
            }
            dao.insertLessons(lessons);
            ScheduleImporter.saveWeeks(semester, user.getStudentId());
            ClassScheduleData data = new ClassScheduleData();
            data.setCount(lessons.size());
            data.setSemester(semester);
            // An empty grid and remark row still count as a successful fetch, with a message
            // instead of an error.
            data.setMsg(lessons.isEmpty() ? "本学期课表为空" : "");
            data.setUpdateTime(DateUtils.nowDateTime());
            return data;
        }).subscribeOn(Schedulers.io());
    }

    private static Lesson lesson(Document cell, String name, Semester semester, User user, int position) {
        // Marked TYPE_WEB so the next fetch can find and replace it.
        Lesson lesson = new Lesson(Lesson.TYPE_WEB);
        lesson.setName(name);
        lesson.setTeacher(cell.select("font[title=老师]").text());
        lesson.setClassRoom(cell.select("font[title=教室]").text());
        lesson.setClassName(user.getClazz());
        lesson.setSemester(semester.getName());
        lesson.setStudentId(user.getStudentId());
        lesson.setPosition(position);
        lesson.setVisible(true);
        // Matches text such as "1-16(周)[01-02节]", which gives weeks 1 to 16; a lone "8(周)" means
        // week 8 only.
        Matcher weeks = Pattern.compile("(\\d+)(?:-(\\d+))?\\(周\\)(?:\\[(\\d+)-(\\d+)节])?")
                .matcher(cell.select("font[title=周次(节次)]").text());
        if (weeks.find()) {
            lesson.setStartWeek(Integer.parseInt(weeks.group(1)));
            lesson.setEndWeek(Integer.parseInt(weeks.group(weeks.group(2) != null ? 2 : 1)));
            // The span is the period count divided by two, at least 1: periods 1 to 4 give 2,
            // periods 1 to 2 give 1, and no period range gives 1.
            lesson.setSpan(weeks.group(3) == null ? 1 : Math.max(1, (Integer.parseInt(weeks.group(4)) - Integer.parseInt(weeks.group(3)) + 1) / 2));
        }
        return lesson;
    }

    /** Letter grades as the scores they stand for; anything unknown counts as a fail. */
    static float scoreOf(String mark) {
        try {
            // Numeric marks pass through unchanged, so "95" scores 95.
            return Float.parseFloat(mark);
        } catch (NumberFormatException e) {
            int i = Arrays.asList("A", "A-", "B+", "B", "B-", "C+", "C", "C-", "D").indexOf(mark);
            // "B+" is index 2 and scores 84; an unlisted mark scores 59, just under the 60 that
            // gradePoint needs for any points.
            return i < 0 ? 59 : new float[]{100, 89, 84, 81, 77, 74, 71, 67, 63}[i];
        }
    }

    static float gradePoint(float score) {
        if (score < 60) return 0;
        float[] upTo = {63, 67, 71, 74, 77, 81, 84, 89};
        float[] points = {1, 1.5f, 2, 2.3f, 2.7f, 3, 3.3f, 3.7f};
        // Each bound is inclusive: 60 gives 1, 84 gives 3.3, 85 gives 3.7, and anything over 89
        // gives 4.
        for (int i = 0; i < upTo.length; i++) if (score <= upTo[i]) return points[i];
        return 4;
    }

    /**
     * All scores from the score list page (15 columns a row); code 2 when the teachers must be
     * evaluated first.
     */
    public Observable<ScoreInfo> getScoreInfo(String studentId, String password) {
        return Observable.fromCallable(() -> {
            // The filter fields are sent empty.
            String html = post("/jsxsd/kscj/cjcx_list", "kksj", "", "kcxz", "", "kcmc", "", "xsfs", "all", "sfxsbcxq", "1");
            Document doc = Jsoup.parse(html);
            // Checks the session here rather than through checkSession, matching either a redirect
            // script or a page title that contains the sign-in word.
            if (html.startsWith("<script languge='javascript'>window.location.href=") || doc.title().contains("登录")) {
                throw new ApiException(-29);
            }
            if (html.contains("请先完成评教")) throw new ApiException(2, "请先完成评教");
            JsonArray list = new JsonArray();
            List<Element> rows = doc.select("#dataList tr");
            // Walks from the last row up to row 1, skipping the header, so scores come out in
            // reverse page order.
            for (int i = rows.size() - 1; i > 0; i--) {
                List<Element> td = rows.get(i).select("td");
                // A single one-cell row, when it is the only data row, is skipped and leaves the
                // list empty.
                if (td.size() == 1 && rows.size() == 2) continue;
                // Any other short row means the table is not in the expected 15-column layout, and
                // the whole read fails with code 3.
                if (td.size() < 15) throw new ApiException(3, "成绩页面无法识别");
                JsonObject item = new JsonObject();
                String mark = td.get(5).text().trim();
                // The score and grade point derive from the mark, so "B+" gives 84 and 3.3.
                float score = scoreOf(mark);
                item.addProperty("semester", td.get(1).text().trim());
                item.addProperty("name", td.get(3).text().trim());
                item.addProperty("mark", mark);
                item.addProperty("score", score);
                item.addProperty("gradePoint", gradePoint(score));
                float credit = 0;
                try {
                    // A credit cell that is not a number counts as 0 credits.
                    credit = Float.parseFloat(td.get(7).text().trim());
                } catch (NumberFormatException ignored) {
                }
                item.addProperty("credit", credit);
                item.addProperty("hour", td.get(8).text().trim());
                item.addProperty("reviewSemester", td.get(10).text().trim());
                item.addProperty("testStatus", td.get(12).text().trim());
                item.addProperty("attribute", td.get(13).text().trim());
                item.addProperty("minor", td.get(14).text().contains("辅修"));
                list.add(item);
            }
            JsonObject info = new JsonObject();
            info.add("scoreList", list);
            // Marked as freshly fetched, and stamped with the fetch time.
            info.addProperty("isCache", false);
            info.addProperty("updateTime", DateUtils.nowDateTime());
            return new Gson().fromJson(info, ScoreInfo.class);
        }).subscribeOn(Schedulers.io());
    }

    /** The page's content table alone, in a page that fits the phone's width. */
    private static String cleanPage(String html, String title) throws ApiException {
        // Non-breaking space entities are dropped before parsing, and a sign-in page fails with
        // -29 before any cleanup.
        Document doc = Jsoup.parse(checkSession(html.replace("&nbsp;", "")));
        doc.title(title);
        // Removes frames, scripts, styles, images, inputs and the page's own title block, leaving
        // the tables and text.
        doc.select("iframe, meta, script, link, img, input, .title").remove();
        // Fixed widths, inline styles and borders are stripped so the tables can reflow to the
        // viewport set below.
        doc.select("table, td, th, p, span").removeAttr("style").removeAttr("width").removeAttr("border");
        doc.head().append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">");
        return doc.outerHtml();
    }

    public Observable<String> getCreditPage() {
        // Posted with an empty form; the result is cleaned HTML, not parsed data.
        return Observable.fromCallable(() -> cleanPage(post("/jsxsd/xxwcqk/xxwcqkOnkcxz.do"), "学分明细"))
                .subscribeOn(Schedulers.io());
    }

    public Observable<String> getTrainingPlan() {
        return Observable.fromCallable(() -> cleanPage(post("/jsxsd/pyfa/topyfamx"), "培养方案"))
                .subscribeOn(Schedulers.io());
    }

    /** Signs in with the old password, then sends the new one with a fresh key pair. */
    public Observable<Boolean> changePassword(User user, String oldPassword, String newPassword) {
        return Observable.fromCallable(() -> {
            // A wrong old password throws from logon, so no change is sent.
            logon(user.getStudentId(), oldPassword);
            String encoded = encode(get("/Logon.do?method=logon&flag=sess").trim(), user.getStudentId() + "%%%" + newPassword);
            // True only when the reply carries the success marker; any other page gives false
            // rather than an error.
            return post("/yhxigl.do?method=changMyUserInfo", "id", "", "encoded", encoded).contains("修改密码成功");
        }).subscribeOn(Schedulers.io());
    }
}
