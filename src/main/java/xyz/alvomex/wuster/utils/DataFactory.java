/*
 * Wraps the app's network and storage work for the student timetable, scores, login, calendar
 * export, update check and library search. Most flows fetch an academic-system page, detect a
 * login page or error text, parse the HTML locally or through a remote parser, then write the
 * result to `App.db` or preferences. Reactive methods return `Observable`/`Single` chains
 * scheduled on `Schedulers.io()`. Callback methods report through `postEvent` or the event bus
 * instead. Lessons are placed in the week grid by a shared "position" (section and weekday) that
 * `parseWeekday`, `periodToSection` and `computeLessonDate` all agree on.
 */
package xyz.alvomex.wuster.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VAlarm;
import biweekly.component.VEvent;
import biweekly.parameter.Related;
import biweekly.property.Description;
import biweekly.property.Trigger;
import biweekly.util.Duration;

import c.r.n_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import m.k_2;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.AppInfo;
import xyz.alvomex.wuster.bean.Book;
import xyz.alvomex.wuster.bean.BookLendInfo;
import xyz.alvomex.wuster.bean.DateInfo;
import xyz.alvomex.wuster.bean.ErrorInfo;
import xyz.alvomex.wuster.bean.SchoolImageInfo;
import xyz.alvomex.wuster.bean.ScoreInfo;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Student;
import xyz.alvomex.wuster.entity.Vacation;
import xyz.alvomex.wuster.entity.Week;
import xyz.alvomex.wuster.event.BookDataEvent;
import xyz.alvomex.wuster.event.BookLendDataEvent;
import xyz.alvomex.wuster.event.CheckUpdate;
import xyz.alvomex.wuster.event.ClassScheduleData;
import xyz.alvomex.wuster.event.HttpWorkStatus;
import xyz.alvomex.wuster.event.NoticeEvent;
import xyz.alvomex.wuster.event.PasswordChange;
import xyz.alvomex.wuster.event.RefreshSchedule;
import xyz.alvomex.wuster.event.SchoolListEvent;
import xyz.alvomex.wuster.event.SemesterEvent;
import xyz.alvomex.wuster.event.VacationEvent;
import xyz.alvomex.wuster.event.VersionUpdate;
import xyz.alvomex.wuster.list.NoticeListItem;

/**
 * Both callback-style requests (`newRequest`, `postEvent`, inherited from `HttpWorker`) and
 * reactive chains are used here, so some results arrive as events and others as stream items.
 */
public class DataFactory extends HttpWorker<DataFactory> {
    // Cached start times (seconds of the day) of the six sections
    public int[] sectionStartTimes;

    /**
     * The argument is only passed to the `HttpWorker` constructor.
     */
    public DataFactory(n_2 ex) {
        super(ex);
    }

    /**
     * Empty hook that `postError` calls with the stack-trace text and the page HTML that failed; a
     * subclass can override it to keep these.
     */
    public void onErrorRecorded(String method, String error, String htmlText) {

    }

    /**
     * Turns a raw `Response` into its body text or throws `ApiException`. Callers can rely on a
     * non-empty string whenever it returns.
     */
    public static String readResponseBody(Response response) throws Exception {
        System.out.println(response.request().url().toString() + " code:" + response.code());
        // A 403 is deliberately let through, so its body is still read and checked by the caller.
        // Any other non-2xx code fails at once with -22.
        if (!response.isSuccessful() && response.code() != 403) {
            throw new ApiException(-22);
        }
        // A missing body, or a body that reads as empty, falls through to the -26 throw below.
        ResponseBody body = response.body();
        if (body != null) {
            String result = body.string();
            // The body and response are closed only on this successful path, after the text has
            // been read.
            if (!TextUtils.isEmpty(result)) {
                body.close();
                response.close();
                return result;
            }
        }
        // Reached both when the body is absent and when it is empty.
        throw new ApiException(-26);
    }

    /**
     * Synchronous call on the calling thread, so it must only run inside work already moved off
     * the main thread (the reactive chains here subscribe on io).
     */
    public static String executeForString(Request request) throws Exception {
        return readResponseBody(App.httpClient().newCall(request).execute());
    }

    /**
     * Wraps the exception in an `ErrorInfo` holding its full stack-trace text. It passes the same
     * text and the page HTML to the hook, then publishes the `ErrorInfo` on the event bus.
     */
    public final void postError(String method, Exception ex, String htmlText) {
        ex.printStackTrace();
        ErrorInfo errorInfo = new ErrorInfo(method, stackTraceToString(ex));
        onErrorRecorded(method, errorInfo.error, htmlText);
        App.eventBus().l(errorInfo);
    }

    /**
     * Renders the whole stack trace, including causes, into a string. If printing itself throws,
     * that exception's `toString` is returned instead.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        try (PrintWriter printWriter = new PrintWriter(stringWriter)) {
            e.printStackTrace(printWriter);
            return stringWriter.toString();
        } catch (Exception e1) {
            return e1.toString();
        }
    }

    /**
     * Two-step password change. It fetches a key pair from the logon endpoint, encodes
     * "studentId%%%password" with it, and posts the result. Status 1 means a network failure, 2
     * means an empty or unrecognised answer, 0 means success.
     */
    public void changePassword(final String studentId, final String password) {
        newRequest("http://bkjx.wust.edu.cn/Logon.do?method=logon&flag=sess")
                .get(new HttpRequest.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        postEvent(new PasswordChange(1));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String body = HttpRequest.bodyString(response);
                        // An empty key response is treated like a rejected change (2), not as a
                        // network failure.
                        if (TextUtils.isEmpty(body)) {
                            postEvent(new PasswordChange(2));
                            return;
                        }
                        try {
                            // The response is expected as "key1#key2". If there is no '#', the
                            // index below throws and the error is routed to `reportError` instead
                            // of a `PasswordChange` event.
                            String encodedKey1 = body.split("#")[0];// 乱序密钥 key1
                            String encodedKey2 = body.split("#")[1];// 截取顺序密钥 key2

                            String raw = studentId + "%%%" + password;
                            StringBuilder encoded = new StringBuilder();
                            // Each of the first 20 characters is followed by the next N characters
                            // cut from key1, where N is the digit at the same index of key2.
                            // Example: key2 "21…", key1 "xyzw…", raw "20…" gives "2xy" then "0z".
                            for (int i = 0; i < raw.length(); i++) {
                                if (i < 20) {
                                    int len = Integer.parseInt(encodedKey2.substring(i, i + 1));
                                    encoded.append(raw.charAt(i))
                                            .append(encodedKey1.substring(0, len));
                                    encodedKey1 = encodedKey1.substring(len);
                                } else {
                                    encoded.append(raw.substring(i));
                                    i = raw.length();
                                }
                            }
                            // The new password itself is not sent as a separate field here; only
                            // the encoded string and an empty id are posted.
                            newRequest("http://bkjx.wust.edu.cn/yhxigl.do?method=changMyUserInfo")
                                    .param("id", "")
                                    .param("encoded", encoded.toString()).post(new HttpRequest.Callback() {
                                @Override
                                public void onFailure(Call call, IOException ex) {
                                    postEvent(new PasswordChange(1));
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String body = HttpRequest.bodyString(response);
                                    if (TextUtils.isEmpty(body)) {
                                        postEvent(new PasswordChange(2));
                                        return;
                                    }
                                    // Success is recognised only by the page containing the
                                    // "password changed successfully" text; any other page reports
                                    // status 2.
                                    if (body.contains("修改密码成功")) {
                                        postEvent(new PasswordChange(0));
                                    } else {
                                        postEvent(new PasswordChange(2));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Parsing failures (bad split, non-digit in key2, key1 too short) end
                            // here, and no `PasswordChange` event is posted on this path.
                            reportError(DataFactory.this, "changePassword", e, body);
                        }
                    }
                });
    }

    /**
     * Sends the serialized `AppInfo` to the update API and applies every section of the reply. The
     * `feedback` flag controls whether results the user did not ask about are shown: ignored
     * versions and failure messages.
     */
    public void checkUpdate2(final boolean feedback) {
        System.out.println("checkUpdate()");
        final Gson gson = new Gson();
        String jsonStr = gson.toJson(AppInfo.getInstance(), AppInfo.class);
        String url = "https://app.backend.example/wusterV4/api.php?act=update";
        // Debug builds add a `debug` flag to the query so the backend can answer differently.
        if (App.isDebug(App.context())) url += "&debug";
        k_2.q(url).t("data", jsonStr).f()
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiObserver<String>(null) {
                    // Kept on the observer so `onError` can still report the value reached before
                    // a failure.
                    public boolean needUpdate = false;

                    @Override
                    public void onResult(String s) throws Throwable {
                        if (isSuccess()) {
                            // Non-empty semester and vacation arrays are saved to the database and
                            // also posted, so listeners can refresh without re-querying.
                            JSONArray newSemesterArray = this.getData().getJSONArray("newSemester");
                            if (newSemesterArray.length() != 0) {
                                Semester[] semesters = gson.fromJson(newSemesterArray.toString(), new TypeToken<Semester[]>() {
                                }.getType());
                                App.db.semesterDao().insertAll(semesters);
                                postEvent(new SemesterEvent(semesters));
                            }
                            JSONArray vacationArray = getData().getJSONArray("newVacation");
                            if (vacationArray.length() != 0) {
                                Vacation[] vacations = gson.fromJson(vacationArray.toString(), new TypeToken<Vacation[]>() {
                                }.getType());
                                App.db.vacationDao().insertAll(vacations);
                                postEvent(new VacationEvent(vacations));
                            }
                            // `needUpdate` becomes true whenever a version object is present, even
                            // if that version is the one the user chose to ignore.
                            if (!this.getData().isNull("newVersion")) {
                                needUpdate = true;
                                VersionUpdate versionInfo = gson.fromJson(getData().getString("newVersion"), VersionUpdate.class);
                                // An ignored version is only posted when the user explicitly asked
                                // for the check (`feedback`); otherwise it stays silent.
                                if (versionInfo.name.equals(App.preferences.q("ignoreVersion", ""))) {
                                    if (feedback) postEvent(versionInfo);
                                } else {
                                    postEvent(versionInfo);
                                }
                            }
                            if (!this.getData().isNull("newNotice")) {
                                postEvent(gson.fromJson(getData().getString("newNotice"), NoticeEvent.class));
                            }
                            // When the server's cache version calls for it, the WebView databases,
                            // all cookies and all web storage are wiped, which also drops web
                            // login sessions.
                            if (App.shouldClearCache(this.getData().getInt("cacheVersion"))) {
                                System.out.println("=====================Clear WEB Cache====================");
                                App.context().deleteDatabase("webview.db");
                                App.context().deleteDatabase("webviewCache.db");
                                CookieManager.getInstance().removeAllCookies(null);
                                WebStorage.getInstance().deleteAllData();
                            }
                            // A newer schedule version only triggers a `RefreshSchedule` request;
                            // the download itself happens elsewhere.
                            int newScheduleVersion = getData().getInt("scheduleVersion");
                            if (App.shouldRefreshSchedule(newScheduleVersion)) {
                                App.eventBus().o(new RefreshSchedule(newScheduleVersion));
                            }
                        } else {
                            // A server-side failure is shown as the server's message only when the
                            // check was user-initiated.
                            if (feedback) {
                                e.k.a.k_2.o(getMessage());
                            }
                        }
                        // `CheckUpdate` is posted on every path, success, server error or network
                        // error, so a waiting UI can always finish.
                        postEvent(new CheckUpdate(needUpdate));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (feedback) {
                            e.k.a.k_2.o("检查更新失败，请检查网络:)");
                        }
                        // `needUpdate` here holds whatever `onResult` set before failing, usually
                        // false.
                        postEvent(new CheckUpdate(needUpdate));
                    }
                });
    }

    /**
     * Builds 25 consecutive week records from the semester start date and stores how many lessons
     * fall in each week. It must run after the lessons are saved, because the counts come from the
     * lesson table.
     */
    public static void saveWeeks(String studentId, Semester semester) {
        Calendar beginDate = Calendar.getInstance(Locale.CHINA);
        beginDate.setTime(semester.getBeginDate());
        // Week numbers are 1-based and stored at index i-1. Week 1 starts on the begin date, week
        // 2 seven days later, and so on up to week 25.
        Week[] weeks = new Week[25];
        for (int i = 1; i <= 25; i++) {
            long date = beginDate.getTimeInMillis();
            // Counts are per student and per semester name, so other students' lessons in the
            // table do not affect them.
            int lessonsCount = App.db.lessonDao().countLessons(i, studentId, semester.getName());
            weeks[i - 1] = new Week(i, lessonsCount, date, semester.getName());
            beginDate.add(Calendar.DATE, 7);
        }
        // Replaces or adds week rows depending on the DAO's conflict policy; the 25 rows are
        // always written together.
        App.db.weekDao().insertAll(weeks);
    }

    /**
     * Requests the timetable page for one semester, rejects login or redirect pages with -29, and
     * hands the HTML to `parseClassSchedule`. It runs on the io scheduler.
     */
    public Observable<ClassScheduleData> getClassSchedule(final Semester semester, final String studentId) {
        String url = "http://bkjx.wust.edu.cn/jsxsd/xskb/xskb_list.do";
        System.out.println("getClassSchedule:" + semester.getName());
        return k_2.l(url)
                .t("sfFD", "1")
                .t("xnxq01id", semester.getName())
                .c().map(response -> {
                    String body = readResponseBody(response);
                    // Detects an expired session in two ways: the login-page text, and a
                    // script-only body that redirects the browser.
                    if (body.contains("用户登录") || body.startsWith("<script languge='javascript'>window.location.href=")) {
                        throw new ApiException(-29);
                    }
                    return body;
                }).map(body -> parseClassSchedule(studentId, semester, body)).subscribeOn(Schedulers.io());
    }

    /**
     * Parsing is delegated to a remote parser that returns JSON with `error`, `lessons`, `count`
     * and `msg`. A non-zero `error` aborts before anything local changes.
     */
    private ClassScheduleData parseClassSchedule(String studentId, Semester semester, String html) throws Throwable {
        String url = "http://api.backend.example/parser/parseSchedule";
        String body = executeForString(k_2.q(url).t("html", html)
                .t("studentId", studentId).t("semester", semester.getName()).i());
        ClassScheduleData scheduleData;

        JSONObject jsObject = new JSONObject(body);
        // The check comes before the delete, so a parser failure keeps the previously stored
        // timetable.
        if (jsObject.getInt("error") != 0) {
            throw new ApiException(1, "解析错误");
        }
        String lessonsJson = jsObject.getString("lessons");
        List<Lesson> lessons = new Gson().fromJson(lessonsJson, new TypeToken<List<Lesson>>() {
        }.getType());
        // All of the student's lessons are replaced, not merged. A schedule re-fetched for one
        // semester removes lessons stored for other semesters of the same student.
        App.db.lessonDao().deleteLessons(studentId);
        App.db.lessonDao().insertAll(lessons);
        // Weeks are rebuilt after the insert so their lesson counts match the new data.
        saveWeeks(studentId, semester);
        scheduleData = new ClassScheduleData(jsObject.getInt("count"), semester, jsObject.getString("msg"));
        return scheduleData;
    }

    public static void reportError(DataFactory dataFactory, String method, Exception e, String body) {
        dataFactory.postError(method, e, body);
    }

    /**
     * Loads the lab-course page and converts its first result table into lessons. The page address
     * is fixed, so which semester it shows is decided by the server session.
     */
    public Observable<List<Lesson>> getExperimentSchedule(String semester, String account) {
        String url = "http://202.114.255.50:7101/Page/PEE/PEECM/PEECM0001.aspx?action=PEE110301&&parentId=PEE11";
        return k_2.l(url).f()
                .map(body -> parseExperimentSchedule(semester, account, body))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The system's error-page text is treated like an expired session (-29). A page without the
     * expected table yields an empty list and leaves stored lab lessons untouched.
     */
    private List<Lesson> parseExperimentSchedule(String semester, String account, String body) throws Throwable {
        if (body.contains("系统出错页面")) {
            throw new ApiException(-29);
        }
        // Only the first matching table is read; row 0 is its header, so the loop starts at 1.
        Elements tables = Jsoup.parse(body).select("#tblist .tab2");
        if (tables.size() == 0) {
            return new ArrayList<>();
        }
        Elements table = tables.get(0).select("tr");
        List<Lesson> lessons = new ArrayList<>();
        for (int i = 1; i < table.size(); i++) {
            Elements cols = table.get(i).select("td");
            // Rows with fewer than 7 cells, such as spacer or summary rows, are skipped silently.
            if (cols.size() >= 7) {
                Lesson lesson = new Lesson(3);
                lesson.setName(cols.get(1).text());
                lesson.setTeacher(cols.get(3).text());
                lesson.setClassRoom(cols.get(5).text());
                lesson.setSpan(1);
                lesson.setSemester(semester);
                lesson.setClassName(cols.get(2).text());
                // All lab lessons get the app's primary colour, formatted as a hex string from the
                // resource colour integer.
                lesson.setBgColor(String.format("#%06X",
                        Integer.valueOf(App.context().getResources().getColor(R.color.colorPrimary))));
                // In debug builds the lessons are stored under a fixed student id instead of the
                // given account.
                lesson.setStudentId(App.isDebug(App.context()) ? "201800000000" : account);
                String week = cols.get(4).text();
                // The week cell supplies both the single week (start equals end) and the grid
                // position. If no week or weekday pattern is found, the value is 0.
                int weekNumber = parseWeekNumber(week);
                lesson.setStartWeek(weekNumber);
                lesson.setEndWeek(weekNumber);
                lesson.setVisible(true);
                lesson.setPosition(parseWeekday(week));
                lessons.add(lesson);
                Log.i("getExperimentSchedule", lesson.toString());
            }
        }
        // Old lab lessons for the account are deleted just before inserting, so a re-fetch
        // replaces them rather than duplicating them.
        App.db.lessonDao().deleteExperimentLessons(account);
        App.db.lessonDao().insertAll(lessons);
        return lessons;
    }

    // Position = (section - 1) * 7 + weekday, weekday 1..7
    public final int parseWeekday(String schedule) {
        int day = 0;
        // Captures the weekday character after "星期" and the first period number of a range such as
        // "5-6节". Example: "星期三 第5-6节" gives "三" and 5.
        Matcher matcher = Pattern.compile("星期(.).*?(\\d\\d?)-\\d\\d?节").matcher(schedule);
        if (matcher.find()) {
            if (matcher.groupCount() > 1) {
                String weekday = matcher.group(1);
                int lesson = Integer.parseInt(matcher.group(2));
                // Pairs of periods form one section: periods 1-2 give section 1, 3-4 give 2, 5-6
                // give 3. With 5, (5+1)/2 = 3.
                lesson = (lesson + 1) / 2;
                day = "一二三四五六".indexOf(weekday);
                // Only Monday to Saturday appear in the lookup string, so any other character
                // (Sunday) lands on index 6, the seventh column.
                if (day == -1) day = 6;
                // Example: section 3, "三" at index 2 gives 7*2+2+1 = 17. A string that does not
                // match returns 0.
                day = 7 * (lesson - 1) + day + 1;
            }
        }
        return day;
    }

    public final int parseWeekNumber(String schedule) {
        int week = 0;
        // Takes the first one- or two-digit "第N周" match. Example: "第12周" gives 12; no match gives
        // 0.
        Matcher matcher = Pattern.compile("第(\\d\\d?)周").matcher(schedule);
        if (matcher.find()) {
            week = Integer.parseInt(matcher.group(1));
        }
        return week;
    }

    /**
     * Returns the seconds after midnight at which a section (1 to 6) starts. Only sections 1 and 2
     * differ between campus values, for example 28800 seconds is 08:00.
     */
    public final int getSectionStartSeconds(int section, int campusArea) {
        // A section of 0 or below maps to the last section (6). A section above 6 has no such
        // guard and would index past the array.
        if (section <= 0) section = 6;
        // The table is filled on the first call only, so the `campusArea` of that first call fixes
        // the first two entries for the life of this object.
        if (sectionStartTimes == null) {
            sectionStartTimes = new int[6];
            boolean south = campusArea == 0;
            sectionStartTimes[0] = south ? 30000 : 28800;
            sectionStartTimes[1] = south ? 36900 : 36600;
            sectionStartTimes[2] = 51000;
            sectionStartTimes[3] = 57600;
            sectionStartTimes[4] = 68400;
            sectionStartTimes[5] = 75000;
        }
        return sectionStartTimes[section - 1];
    }

    /**
     * Inverse of the row part of a position. Example: position 17 gives ceil(17/7) = ceil(2.43) =
     * 3, and positions 1-7 all give section 1.
     */
    public final int periodToSection(int period) {
        return (int) Math.ceil(period / 7F);
    }

    /**
     * Start date and time of one lesson: semester start plus whole weeks, plus the weekday column,
     * plus the section start in seconds.
     */
    public final Date computeLessonDate(Semester semester, int week, int position, int campusArea) {
        int lessStartTime = getSectionStartSeconds(periodToSection(position), campusArea);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(semester.getBeginDate());
        // (position-1)%7 is the day column. Example: week 2, position 17 adds 7 + 16%7 = 9 days.
        // This assumes the semester begin date is the first column's day.
        c.add(Calendar.DATE, (week - 1) * 7 + ((position - 1) % 7));
        c.add(Calendar.SECOND, lessStartTime);
        return c.getTime();
    }

    /**
     * Writes every visible lesson, once per week from start to end week, into the device calendar.
     * Events already created by `CalendarUtils` are cleared first, so repeated exports do not
     * duplicate.
     */
    private String addLessonsToCalendar(Context activity, Semester semester, List<Lesson> lessons) throws Throwable {
        // Clearing happens before the loop, so a failure part-way leaves the calendar with only
        // some of the lessons.
        CalendarUtils.clearEvents(activity);
        int campusArea = App.preferences.p("campusArea", 0);
        for (Lesson lesson : lessons) {
            if (activity == null) throw new Exception();
            // Hidden lessons are left out of the export entirely.
            if (!lesson.isVisible()) continue;
            for (int i = lesson.getStartWeek(); i <= lesson.getEndWeek(); i++) {
                Date date = computeLessonDate(semester, i, lesson.getPosition(), campusArea);
                // 6,000,000 ms is 100 minutes, the same length the ICS export uses.
                long end = date.getTime() + 6000000;
                String remark = lesson.getClassRoom() + " " + lesson.getTeacher() + " " + lesson.getClassName() +
                        "\n——由Wuster App为您生成:)";
                CalendarEvent event = new CalendarEvent();
                event.setStartTime(date.getTime());
                event.setEndTime(end);
                event.setTitle(lesson.getName());
                event.setColor(lesson.getColor());// Set color
                event.setLocation(lesson.getClassRoom());// Set location
                event.setDescription(remark);// Set description
                event.setReminderMinutes(15);// Set 15 min alarm
                // Any failed insert aborts the whole export with an exception, and the stream
                // errors instead of returning the success text.
                if (!CalendarUtils.addEvent(activity, event)) {
                    throw new Exception();
                }
            }
        }
        return "成功";
    }

    /**
     * Builds an iCalendar with one event per visible lesson per week, each 100 minutes long with a
     * display alarm 10 minutes before. It writes the calendar to external storage and returns the
     * file path.
     */
    private String exportLessonsToIcs(Semester semester, String studentId, List<Lesson> lessons) throws Throwable {
        ICalendar calendar = new ICalendar();
        int campusArea = App.preferences.p("campusArea", 0);
        for (Lesson lesson : lessons) {
            if (!lesson.isVisible()) continue;
            for (int i = lesson.getStartWeek(); i <= lesson.getEndWeek(); i++) {
                VEvent event = new VEvent();
                Date date = computeLessonDate(semester, i, lesson.getPosition(), campusArea);
                event.setSummary(lesson.getName()).setLanguage("zh-cn");
                event.setDateStart(date);
                event.setLocation(lesson.getClassRoom());//设置地点
                event.setDescription(new Description(lesson.getClassRoom() + " " + lesson.getTeacher() + " " + lesson.getName() +
                        "\r\n——Wuster APP为您生成:)"));//详情
                // The duration is fixed at 100 minutes regardless of the lesson's span.
                event.setDuration(new Duration.Builder().minutes(100).build());//时长
                Duration valarm = Duration.builder().prior(true).minutes(10).build();// 10分钟前提醒
                event.addAlarm(VAlarm.display(new Trigger(valarm, Related.START), lesson.getName() + " 10分钟后上课"));
                calendar.addEvent(event);
            }
        }
        // The file name joins the student id, an export label and the current time formatted by
        // `TimeUtils`, under a "Wuster" folder of external storage. The folder must already exist
        // and storage must be writable, or the write throws.
        File file = new File(Environment.getExternalStorageDirectory(), "/Wuster/"
                + studentId + "课表导出-" + TimeUtils.formatTime(Calendar.getInstance().getTimeInMillis()) + ".ics");
        Biweekly.write(calendar).go(file);
        String path = file.getAbsolutePath();

        return path;
    }

    /**
     * Posts the score query with all filters empty, rejects login or evaluation-pending pages, and
     * turns each table row into a `ScoreInfo` with a numeric score and grade point. The list is
     * then sorted with `ScoreInfo.Sorter(true)`.
     */
    public Observable<ArrayList<ScoreInfo>> getScores() {
        String url = "http://bkjx.wust.edu.cn/jsxsd/kscj/cjcx_list";
        return k_2.q(url)
                .t("kksj", "")
                .t("kcxz", "")
                .t("kcmc", "")
                .t("xsfs", "all")
                .t("sfxsbcxq", "1")
                .c().map(response -> {
                    String body = readResponseBody(response);
                    Document doc = Jsoup.parse(body);
                    if (doc == null) throw new ApiException(1, "");
                    // A session redirect script or a login page title both mean the session is
                    // gone (-29).
                    if(body.startsWith("<script languge='javascript'>window.location.href=") || doc.title().contains("登录"))
                        throw new ApiException(-29);
                    // The site withholds scores until course evaluation is done; this is reported
                    // as code 2 with the site's own message.
                    if(body.contains("请先完成评教")) throw new ApiException(2, "请先完成评教");
                    Elements trs = doc.select("#dataList tr");// Get rows
                    ArrayList<ScoreInfo> scoreInfos = new ArrayList<>();
                    // Rows are read from last to first and row 0, the header, is skipped. Order
                    // hardly matters, because the list is sorted at the end.
                    for (int i = trs.size() - 1; i > 0 ; i--) {
                        Elements cols = trs.get(i).select("td");
                        // A single short row fails the whole query (code 3) rather than being
                        // skipped, since the column indexes below assume the full layout.
                        if(cols.size() < 15) throw new ApiException(3,"");
                        String semester = cols.get(1).text().trim();//学期
                        String name = cols.get(3).text().trim();//名称
                        String m = cols.get(5).text().trim();//等级
                        String remark = cols.get(6).text().trim();//备注
                        String c = cols.get(7).text().trim();//学分
                        String h = cols.get(8).text().trim();//学时
                        String reviewSemester = cols.get(10).text().trim();//补学期
                        String method = cols.get(11).text().trim();//成绩方式
                        String testStatus = cols.get(12).text().trim();//考试状态
                        String attribute = cols.get(13).text().trim();//课程属性
                        String type = cols.get(14).text().trim();//课程类别

                        float credit = 0;
                        try {
                            credit = Float.parseFloat(c);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // Numeric marks are used directly. Letter marks are mapped to fixed
                        // scores, and anything unrecognised (for example a pass or fail word)
                        // becomes 59, which yields grade point 0.
                        float score = 0;
                        try {
                            score = Float.parseFloat(m);
                        } catch (NumberFormatException exception){
                            // Each letter score sits at the top of a grade-point band below.
                            // Example: "B+" gives 84, which lands in the ≤84 band and gives 3.3.
                            switch (m) {
                                case "A":score = 100;break;
                                case "A-":score = 89;break;
                                case "B+":score = 84;break;
                                case "B-":score = 77;break;
                                case "B":score = 81;break;
                                case "C+":score = 74;break;
                                case "C-":score = 67;break;
                                case "C":score = 71;break;
                                case "D":score = 63;break;
                                default: score = 59;
                            }
                        }

                        // Bands are inclusive upper limits. Example: 70 gives 2, 71 gives 2, 72
                        // gives 2.3, and 90 or more gives 4.
                        float gp = 0;
                        if (score < 60) gp = 0;
                        else if (score <= 63) gp = 1;
                        else if (score <= 67) gp = 1.5f;
                        else if (score <= 71) gp = 2;
                        else if (score <= 74) gp = 2.3f;
                        else if (score <= 77) gp = 2.7f;
                        else if (score <= 81) gp = 3;
                        else if (score <= 84) gp = 3.3f;
                        else if (score <= 89) gp = 3.7f;
                        else gp = 4;
                        ScoreInfo scoreInfo = new ScoreInfo();

                        scoreInfo.setAttribute(attribute);
                        scoreInfo.setCredit(credit);
                        scoreInfo.setGradePoint(gp);
                        scoreInfo.setHour(h);
                        scoreInfo.setMethod(method);
                        scoreInfo.setName(name);
                        scoreInfo.setReviewSemester(reviewSemester);
                        scoreInfo.setSemester(semester);
                        scoreInfo.setType(type);
                        scoreInfo.setScore(score);
                        scoreInfo.setMark(m);
                        scoreInfo.setTestStatus(testStatus);
                        scoreInfo.setRemark(remark);

                        scoreInfos.add(scoreInfo);
                    }
                    // The raw mark string is kept alongside the derived score, so the UI can show
                    // the original letter.
                    Collections.sort(scoreInfos, new ScoreInfo.Sorter(true));
                    return scoreInfos;
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the key pair, encodes "studentId%%%password", and posts it to the logon endpoint. It
     * emits an empty string on success and throws an `ApiException` that identifies the failure
     * otherwise.
     */
    public Observable<String> encodeAndLogin(final String studentId, final String password) {
        return k_2.l("http://bkjx.wust.edu.cn/Logon.do?method=logon&flag=sess")
                .c().map(response -> {
                    String body = readResponseBody(response);
                    // Same key format as `changePassword`: "key1#key2". A missing '#' throws
                    // inside the map and the stream errors.
                    String encodedKey1 = body.split("#")[0];// 乱序密钥 key1
                    String encodedKey2 = body.split("#")[1];// 截取顺序密钥 key2
                    String raw = studentId + "%%%" + password;
                    String encoded = "";
                    // Same encoding as in `changePassword`: each of the first 20 characters is
                    // followed by a key1 slice whose length is the matching digit of key2, and the
                    // remainder is copied as is.
                    for (int i = 0; i < raw.length(); i++) {
                        if (i < 20) {
                            int len = Integer.parseInt(encodedKey2.substring(i, i + 1));
                            encoded = encoded + raw.charAt(i) + encodedKey1.substring(0, len);
                            encodedKey1 = encodedKey1.substring(len);
                        } else {
                            encoded = encoded + raw.substring(i);
                            i = raw.length();
                        }
                    }
                    return encoded;
                }).map(encoded -> {
                    // The plain account and password fields are sent empty; only the encoded value
                    // carries the credentials.
                    String body = executeForString(k_2.q("http://bkjx.wust.edu.cn/Logon.do?method=logon")
                            .t("userAccount", "")
                            .t("userPassword", "")
                            .t("encoded", encoded).i());
                    if (TextUtils.isEmpty(body)) {
                        throw new ApiException(4, "网络错误");
                    }
                    // The page is classified by marker text in this order: wrong password (-23),
                    // desktop page meaning logged in (empty string), must-set-new-password (-25),
                    // anything else (-26).
                    if (body.contains("密码错误")) {
                        throw new ApiException(-23);
                    }
                    if (body.contains("我的桌面")) {
                        return "";
                    }
                    if (body.contains("确认新密码")) {
                        throw new ApiException(-25);
                    }
                    throw new ApiException(-26);
                }).subscribeOn(Schedulers.io());
    }

    /**
     * The token argument is not used; the profile is always fetched from the current session.
     */
    private Student loadStudentInfo(String token) throws Throwable {
        Student student = fetchStudentProfile();
        return student;
    }

    /**
     * Reads the profile page, sends its HTML to the remote parser, and maps the JSON onto
     * `Student`. It stores the token, nickname and avatar in preferences before returning.
     */
    public final Student fetchStudentProfile() throws Exception {
        String studentInfoSaveUrl = "http://bkjx.wust.edu.cn/jsxsd/grxx/xsxx";
        String body = executeForString(k_2.l(studentInfoSaveUrl).i());
        String parserUrl = "http://api.backend.example/parser/parseStudentInfo";
        body = executeForString(k_2.q(parserUrl).t("html", body).i());
        // The parser reply is accepted only if it contains the character "0" somewhere. A reply
        // without it is logged and rejected with -27.
        if(!body.contains("0")) {
            System.out.println(body);
            throw new ApiException(-27);
        }
        Student student = new Gson().fromJson(body, Student.class);
        if (student == null) {
            throw new ApiException(-27);
        }
        System.out.println(student);
        // Preferences are written only after a non-null `Student` was parsed, so a failed parse
        // leaves the saved token unchanged.
        App.preferences.l().g("token", student.token).g("nickname", student.nickname).g("avatar", student.avatar).a();
        return student;
    }

    /**
     * Loads semester and vacation dates for the student's grade and replaces all stored semesters.
     * It records the first semester's start and the last vacation's start in preferences, then
     * stores the student as the current user.
     */
    private Student saveUserSession(Student student) throws Throwable {
        DateInfo dateInfo = getDateInfo(student.getGrade());

        App.db.semesterDao().deleteAll();//Delete all old semesters
        // The first semester in the server's order is treated as the current one.
        if (dateInfo.getSemesters().length != 0) {
            dateInfo.getSemesters()[0].setCurrent(true);
        }
        App.db.semesterDao().insertAll(dateInfo.getSemesters());
        e.t.a.a.a.c_2 editor = App.preferences.l();
        // `getDateInfo` has already rejected an empty semester list, so index 0 exists here.
        editor.g("semesterDate", dateInfo.getSemesters()[0].getBeginDateString());
        if (dateInfo.getVacations().length != 0) {
            // The vacation date is written only when at least one vacation came back, taking the
            // last one in the server's order.
            editor.g("vacationDate", dateInfo.getVacations()[dateInfo.getVacations().length - 1].getBeginDateString());
        }
        editor.a();
        App.db.vacationDao().insertAll(dateInfo.getVacations());
        student.setCurrentUser(true);
        // Vacations are added without first deleting old ones, unlike semesters.
        App.db.studentDao().insert(student);
        return student;
    }

    /**
     * Runs `CalendarUtils.clearEvents` for the given context on the io scheduler and emits an
     * empty string when done.
     */
    public Single<String> clearWebData(Context context){
        return Single.just(context).map(activity -> {
            CalendarUtils.clearEvents(activity);
            return "";
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Asks the backend for the semester and vacation lists for a grade, sending the app version
     * code. Dates are parsed as yyyy-MM-dd.
     */
    public DateInfo getDateInfo(String grade) throws Exception {
        System.out.println("getDateInfo");
        String url = "https://app.backend.example/wusterV4/api.php?act=getDate";
        String body = executeForString(k_2.q(url).t("grade", grade)
                .t("version", String.valueOf(App.versionCode())).i());
        System.out.println(body);
        JSONObject jsonObject = new JSONObject(body);
        // The date format must match the server's date strings, or Gson fails to parse the
        // `Semester` and `Vacation` dates.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        if (jsonObject.getInt("error") != 0) {
            throw new ApiException(-28);
        }
        Semester[] depSemesters = gson.fromJson(jsonObject.getString("semesters"), new TypeToken<Semester[]>() {
        }.getType());
        Vacation[] depVacations;
        // An empty or missing semester list is treated the same as a server error (-28), so
        // callers may rely on at least one semester.
        if (depSemesters == null || depSemesters.length == 0) {
            throw new ApiException(-28);
        }
        depVacations = gson.fromJson(jsonObject.getString("vacations"), new TypeToken<Vacation[]>() {
        }.getType());

        return new DateInfo(depSemesters, depVacations);
    }

    /**
     * Full login: encoded logon, profile fetch, then local session setup. Any step's exception
     * ends the stream before the later steps run.
     */
    public Observable<Student> login(final String studentId, String password) {
        return encodeAndLogin(studentId, password)
                .map(s -> loadStudentInfo(s))
                .map(student -> {
                    saveUserSession(student);
                    return student;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Logs into the lab-course portal with a form postback, follows the link to the lab page, and
     * emits an empty string once that page shows the course menu.
     */
    public Observable<String> loginToPortal(String studentId, String password) {
        String url = "http://202.114.255.50:7100/Page/BI/BI000.aspx";
        return k_2.q(url)
                .t("__EVENTTARGET", "")
                .t("__EVENTARGUMENT", "")
                .t("__VIEWSTATE", "/wEPDwULLTEwNTgzMzY4NTgPZBYCZg9kFgICCQ9kFgJmD2QWBgINDw9kFgIeBVN0eWxlBZsBbGluZS1oZWlnaHQ6NThweDtwYWRkaW5nLWxlZnQ6NDVweDtwYWRkaW5nLXRvcDowcHg7d2lkdGg6MzE1cHg7aGVpZ2h0OjU0cHg7YmFja2dyb3VuZDp1cmwoLi4vLi4vUmVzb3VyY2UvQmFzaWNJbmZvL25ld0JHL+eUqOaIt+WQjS5wbmcpIG5vLXJlcGVhdCAwcHggMHB4OztkAg8PD2QWBB8ABZgBbGluZS1oZWlnaHQ6NThweDtwYWRkaW5nLWxlZnQ6NDVweDtwYWRkaW5nLXRvcDowcHg7d2lkdGg6MzE1cHg7aGVpZ2h0OjU0cHg7YmFja2dyb3VuZDp1cmwoLi4vLi4vUmVzb3VyY2UvQmFzaWNJbmZvL25ld0JHL+WvhueggS5wbmcpIG5vLXJlcGVhdCAwcHggMHB4OzseBXZhbHVlBQ5LaG0xNTM5MTg2MDI2NGQCGQ8PFgIeBFRleHQFG+ezu+e7n+iuv+mXruS6uuasoe+8mjIyMDE2M2RkGAEFHl9fQ29udHJvbHNSZXF1aXJlUG9zdEJhY2tLZXlfXxYFBQtpbWdCdG5DbG9zZQUIbGJ0YlNhdmUFCmxidG5DYW5jZWwFCGJ0bkxvZ2luBQpjYlNhdmVJbmZv")
                .t("hidUserID", "")
                .t("hidUserPassWord", "")
                .t("txtUserID", "请输入职工号或学号")
                .t("txtUsername", studentId)
                .t("txtPassword", password)
                .t("btnLogin.x", "118")
                .t("btnLogin.y", "22")
                .t("cbSaveInfo", "on").f()
                .map(body -> {
                    // A successful login page contains the system title. The lab-page link is
                    // pulled from it up to the closing quote of its attribute.
                    if (body.contains("教学管理与选排课系统")) {
                        Pattern p = Pattern.compile("(http.*/Page/PEE/PEE00/PEE0000BI.aspx.*?)\"");
                        Matcher m = p.matcher(body);
                        if (m.find()) {
                            return m.group(1);
                        } else {
                            throw new ApiException(-26);
                        }
                    } else if (body.contains("用户名或者密码有误")) {
                        throw new ApiException(-23);
                    } else {
                        throw new ApiException(-26);
                    }
                })
                .map(pageUrl -> {
                    // The extracted link is requested directly. Only a page showing "我的课程" counts
                    // as logged in; anything else is -26.
                    Request request = k_2.l(pageUrl).i();
                    String body = executeForString(request);
                    if (body.contains("我的课程")) {
                        return "";
                    }
                    throw new ApiException(-26);
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Builds one display label per stored lesson: name, "第N周" with the start week, and teacher,
     * separated by spaces. The array matches the query's order and length.
     */
    public Single<String[]> getLessonNames(String grade, String studentId){
        return App.db.lessonDao().queryLessons(studentId, grade)
                .map(lessons -> {
                    String[] less = new String[lessons.length];
                    int index = 0;
                    for (Lesson lesson : lessons) {
                        less[index] = lesson.getName() + " " + "第" + lesson.getStartWeek() + "周" + " " + lesson.getTeacher();
                        index++;
                    }
                    return less;
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Loads the semester's lessons for the student from the database and writes them to the device
     * calendar through the private overload.
     */
    public Single<String> addLessonsToCalendar(Context instance, Semester semester, String studentId) {
        return App.db.lessonDao().getLessons(semester.getName(), studentId)
                .map(lessons -> {
                    String result = addLessonsToCalendar(instance, semester, lessons);
                    return result;
                }).subscribeOn(Schedulers.io());
    }
    /**
     * Same lesson query as the calendar method, but the lessons are written to an ICS file and the
     * stream emits that file's path.
     */
    public Single<String> exportCalendar(Semester semester, String studentId) {
        return App.db.lessonDao().getLessons(semester.getName(), studentId)
                .map(lessons -> {
                    String result = exportLessonsToIcs(semester, studentId, lessons);
                    return result;
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the locally stored list version so the backend can tell whether the school page data
     * changed; the reply is turned into a `SchoolListEvent`.
     */
    public Observable<SchoolListEvent> getSchoolList() {
        System.out.println("getSchoolList");
        String url = "https://app.backend.example/wusterV4/api.php?act=getSchoolPageInfo";
        return k_2.q(url)
                .t("schoolListVersion", App.preferences.p("schoolListVersion", 0))
                .f()
                .map(s -> parseSchoolList(s))
                .subscribeOn(Schedulers.io());
    }

    /**
     * A non-zero `error` throws a bare exception. Otherwise the notice list and banner list are
     * decoded from JSON strings nested inside the reply.
     */
    private SchoolListEvent parseSchoolList(String body) throws Throwable{
        JSONObject dataJson = new JSONObject(body);
        if (dataJson.getInt("error") != 0) {
            throw new Exception();
        }
        SchoolListEvent schoolListEvent = new SchoolListEvent(0);
        schoolListEvent.point = dataJson.getBoolean("point");
        schoolListEvent.version = dataJson.getInt("version");
        schoolListEvent.listItems = new Gson().fromJson(dataJson.getString("notice"), new TypeToken<ArrayList<NoticeListItem>>() {
        }.getType());
        schoolListEvent.bannerImages = new Gson().fromJson(dataJson.getString("banner"), new TypeToken<ArrayList<SchoolImageInfo>>() {}.getType());
        return schoolListEvent;
    }

    /**
     * Fetches the training-plan page, strips its site chrome and inline styling, adds a mobile
     * viewport and the plan script and stylesheet, and posts the HTML with status 0. Status 1
     * means failure or an empty body, 2 means a login page.
     */
    public void getTrainingPlan() {
        String url = "http://bkjx.wust.edu.cn/jsxsd/pyfa/topyfamx";
        newRequest(url).post(new HttpRequest.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postEvent(new HttpWorkStatus<String>(1, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = HttpRequest.bodyString(response);
                if (TextUtils.isEmpty(body)) {
                    postEvent(new HttpWorkStatus<String>(1, null));
                    return;
                }
                // A login page means the session expired and is reported separately (2), so the UI
                // can send the user to log in.
                if (body.contains("用户登录")) {
                    postEvent(new HttpWorkStatus<String>(2, null));
                    return;
                }
                // Non-breaking-space entities and HTML comments are removed from the raw text
                // before parsing, so they never reach the rebuilt page.
                body = body.replace("&nbsp;", "");
                String pattern = "<!--.*?-->";
                body = body.replaceAll(pattern, "");
                Document doc = Jsoup.parse(body);
                doc.title("培养方案");
                // Frames, meta, scripts, links, images and ".title" blocks are removed, then
                // style, border and width attributes are stripped so the added stylesheet controls
                // layout.
                Elements trs0 = doc.select("iframe");
                trs0.remove();
                trs0 = doc.select("meta");
                trs0.remove();
                trs0 = doc.select("script");
                trs0.remove();
                trs0 = doc.select("link");
                trs0.remove();
                trs0 = doc.select("img");
                trs0.remove();
                trs0 = doc.select(".title");
                trs0.remove();
                trs0 = doc.select("table");
                trs0.removeAttr("style");
                trs0 = doc.select("table");
                trs0.removeAttr("border");
                trs0 = doc.select("td");
                trs0.removeAttr("style");
                trs0 = doc.select("th");
                trs0.removeAttr("style");
                trs0 = doc.select("td");
                trs0.removeAttr("border");
                trs0 = doc.select("td");
                trs0.removeAttr("width");
                trs0 = doc.select("th");
                trs0.removeAttr("width");
                trs0 = doc.select("table");
                trs0.removeAttr("width");
                trs0 = doc.select("p");
                trs0.removeAttr("style");
                trs0 = doc.select("span");
                trs0.removeAttr("style");
                doc.head().append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">");
                doc.head().append("<script src=\"https://cdn.staticfile.org/jquery/3.5.1/jquery.min.js\"></script>");
                // A random query value makes every load fetch the script and stylesheet again
                // rather than reuse a cached copy.
                doc.head().append("<script src=\"https://app.backend.example/wusterV4/plan/main.js?t=" + Math.random() + "\"></script>");
                doc.head().append("<link href=\"https://app.backend.example/wusterV4/plan/main.css?t=" + Math.random() + "\" rel=\"stylesheet\" type=\"text/css\" />");
                // When the data table exists, the body is replaced by that table's inner rows.
                // Otherwise the cleaned page body is kept as it is.
                Elements elements = doc.select("#dataList");
                if (elements.size() != 0) {
                    Elements table = elements.get(0).children();
                    doc.body().children().remove();
                    doc.body().append(table.html());
                }
                postEvent(new HttpWorkStatus<String>(0, doc.outerHtml()));
            }
        });
    }

    /**
     * Same flow and status codes as `getTrainingPlan`, for the credit-completion page. Attributes
     * are kept here, and inputs are removed as well.
     */
    public void getCreditCompletion() {
        newRequest("http://bkjx.wust.edu.cn/jsxsd/xxwcqk/xxwcqkOnkcxz.do").post(new HttpRequest.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postEvent(new HttpWorkStatus<String>(1, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = HttpRequest.bodyString(response);

                if (TextUtils.isEmpty(body)) {
                    postEvent(new HttpWorkStatus<String>(1, null));
                    return;
                }
                // A login page is reported with status 2 instead of being rendered.
                if (body.contains("用户登录")) {
                    postEvent(new HttpWorkStatus<String>(2, null));
                    return;
                }

                Document doc = Jsoup.parse(body);
                doc.title("学分明细");
                Elements trs0 = doc.select("iframe");
                trs0.remove();
                trs0 = doc.select("meta");
                trs0.remove();
                // Form inputs are dropped together with frames, scripts, links, images and
                // ".title" blocks before the credits script and stylesheet are added.
                trs0 = doc.select("input");
                trs0.remove();
                trs0 = doc.select("script");
                trs0.remove();
                trs0 = doc.select("link");
                trs0.remove();
                trs0 = doc.select("img");
                trs0.remove();
                trs0 = doc.select(".title");
                trs0.remove();
                doc.head().append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">");
                doc.head().append("<script src=\"https://cdn.staticfile.org/jquery/3.5.1/jquery.min.js\"></script>");
                doc.head().append("<script src=\"https://app.backend.example/wusterV4/credits/main.js?t=" + Math.random() + "\"></script>");
                doc.head().append("<link href=\"https://app.backend.example/wusterV4/credits/main.css?t=" + Math.random() + "\" rel=\"stylesheet\" type=\"text/css\" />");

                postEvent(new HttpWorkStatus<String>(0, doc.outerHtml()));
            }
        });
    }

    /**
     * Searches the library catalogue by the given field type and text, parses each result block
     * into a `Book`, and posts them all as one `BookDataEvent`. A network failure only shows a
     * message.
     */
    public void searchBooks(final String content, String type) {
        // Both placeholders are filled by plain text replacement; the query is inserted into the
        // URL as given.
        final String url = "http://122.205.143.145:8780/opac/openlink.php?s2_type=%type%&s2_text=%query%&search_bar=new&title=%query%&doctype=ALL&with_ebook=on&match_flag=forward&showmode=list&location=ALL".replace("%type%", type);
        newRequest(url.replace("%query%", content))
                .get(new HttpRequest.Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        super.onFailure(call, ex);
                        e.k.a.k_2.o("网络错误");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        String str = HttpRequest.bodyString(response);
                        Document doc = Jsoup.parse(str);
                        Elements items = doc.select(".book_list_info");
                        Element item;
                        ArrayList<Book> books = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            item = items.get(i);
                            // The book id is taken from the mouse-over handler text, from just
                            // after its first quote up to two characters before the end.
                            String onclick = item.select("p a").attr("onmouseover");
                            onclick = onclick.substring(onclick.indexOf("'") + 1, onclick.length() - 2);
                            String title = item.select("h3 a").text();
                            // Drops everything up to the first '.', the list numbering in front of
                            // the title.
                            title = title.substring(title.indexOf(".") + 1);
                            String type = item.select("h3 span").text();
                            // The counts block is split on line breaks after spaces are removed.
                            // Each count starts after a 5-character label, so total and lent
                            // numbers are read from index 5.
                            String[] no = item.select("p span").html().replace(" ", "").split("<br>");
                            int totalNumber = Integer.parseInt(no[0].substring(5));
                            int lendNumber = Integer.parseInt(no[1].substring(5));
                            // Publisher and location are the line-broken text between the first
                            // closing span and the last break. A missing part shows "未知".
                            str = item.select("p").html().replace("\n", "").replace(" ", "");
                            str = str.substring(str.indexOf("</span>") + 7, str.lastIndexOf("<br>"));
                            String[] params = str.split("<br>");
                            String publisher = params[0];
                            // An empty publisher, or a location made only of spaces, is shown as
                            // "未知".
                            if (publisher.equals("")) publisher = "未知";
                            String position = params[1];
                            position = position.replace("&nbsp;", "  ");
                            if (position.replace(" ", "").equals("")) position = "未知";
                            books.add(new Book(onclick, title, publisher, position, type, totalNumber, lendNumber));
                        }
                        App.eventBus().l(new BookDataEvent(books));
                    }
                });
    }

    /**
     * Loads the holdings table for one catalogue record and posts one `BookLendInfo` per copy. An
     * empty reply goes through the same failure path as a network error.
     */
    public void getBookLendInfo(final String marc_no) {
        final String url = "http://122.205.143.145:8780/opac/ajax_item.php?marc_no=%bookId%".replace("%bookId%", marc_no);
        newRequest(url).get(new HttpRequest.Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                super.onFailure(call, ex);
                e.k.a.k_2.o("请求数据失败，请稍候再试:(");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                String str = HttpRequest.bodyString(response);
                // An empty body calls this callback's own `onFailure`, so the user sees the same
                // failure message.
                if (TextUtils.isEmpty(str)) {
                    onFailure(call, new IOException("数据请求失败"));
                    return;
                }
                Document doc = Jsoup.parse(str);
                Element item;
                ArrayList<BookLendInfo> lendInfos = new ArrayList<>();
                Elements items = doc.select("table tr");
                // Row 0 is the table header. Each later row is expected to have at least five
                // cells, and the third cell is not used.
                for (int i = 1; i < items.size(); i++) {
                    item = items.get(i);
                    Elements cols = item.select("td");
                    String id = cols.get(0).text().replace(" ", "");
                    String name = cols.get(1).text().replace(" ", "");
                    String position = cols.get(3).text().replace(" ", "");
                    String lendState = cols.get(4).text().replace(" ", "");
                    // Any status mentioning "借出" (lent out), for example with a due date attached,
                    // is reduced to that single word.
                    if (lendState.contains("借出")) {
                        lendState = "借出";
                    }
                    lendInfos.add(new BookLendInfo(id, name, position, lendState));
                }
                App.eventBus().l(new BookLendDataEvent(lendInfos));
            }
        });
    }

}
