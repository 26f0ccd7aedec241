/*
 * Imports a student's timetable from the school's ASP.NET system and turns it into calendar data.
 * loginSchool posts the login form, pulls the course-page link from the reply and fetches that
 * page to confirm the login. fetchCourses then loads the course list, and parseLessons turns each
 * table row into a Lesson, replacing the student's stored lessons. A position encodes day and
 * section in a 7-column grid; computeLessonDate and periodStartOffset turn a position and week
 * back into a start time, which exportIcs writes to an .ics file and addReminders inserts into the
 * device calendar. One shared instance lives in Holder, and every periodStartOffset call rewrites
 * periodStartTimes.
 */
package app.support;

import android.content.Context;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VAlarm;
import biweekly.component.VEvent;
import biweekly.parameter.Related;
import biweekly.property.Description;
import biweekly.property.Trigger;
import biweekly.util.Duration;
import biweekly.util.Frequency;
import biweekly.util.Recurrence;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import rxhttp.RxHttp;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Week;

public class ScheduleImporter {

	/**
	 * Section start times in seconds after midnight, rebuilt by every periodStartOffset call for
	 * the campus asked for; null until the first call.
	 */
	public int []periodStartTimes;

	public ScheduleImporter() {
	}

	/**
	 * Parsing and the database writes in parseLessons run on the IO scheduler along with the
	 * request.
	 */
	public Observable<List<Lesson>> fetchCourses(String semester, String studentId) {
		return RxHttp.get("http://203.0.113.50:7101/Page/PEE/PEECM/PEECM0001.aspx?action=PEE110301&&parentId=PEE11")
				.asString()
				.map(html -> parseLessons(semester, studentId, html))
				.subscribeOn(Schedulers.io());
	}

	/**
	 * Replays the login page's form post with fixed hidden fields and button coordinates; only
	 * username and password vary. The reply is mapped to the course-page URL and then verified, so
	 * the Observable emits "" on success and an ApiException otherwise.
	 */
	public Observable<String> loginSchool(String username, String password) {
		return RxHttp.postForm("http://203.0.113.50:7100/Page/BI/BI000.aspx")
				.add("__EVENTTARGET", "")
				.add("__EVENTARGUMENT", "")
				.add("__VIEWSTATE", "/wEPDwULLTEwNTgzMzY4NTgPZBYCZg9kFgICCQ9kFgJmD2QWBgINDw9kFgIeBVN0eWxlBZsBbGluZS1oZWlnaHQ6NThweDtwYWRkaW5nLWxlZnQ6NDVweDtwYWRkaW5nLXRvcDowcHg7d2lkdGg6MzE1cHg7aGVpZ2h0OjU0cHg7YmFja2dyb3VuZDp1cmwoLi4vLi4vUmVzb3VyY2UvQmFzaWNJbmZvL25ld0JHL+eUqOaIt+WQjS5wbmcpIG5vLXJlcGVhdCAwcHggMHB4OztkAg8PD2QWBB8ABZgBbGluZS1oZWlnaHQ6NThweDtwYWRkaW5nLWxlZnQ6NDVweDtwYWRkaW5nLXRvcDowcHg7d2lkdGg6MzE1cHg7aGVpZ2h0OjU0cHg7YmFja2dyb3VuZDp1cmwoLi4vLi4vUmVzb3VyY2UvQmFzaWNJbmZvL25ld0JHL+WvhueggS5wbmcpIG5vLXJlcGVhdCAwcHggMHB4OzseBXZhbHVlBQ5LaG0xNTM5MTg2MDI2NGQCGQ8PFgIeBFRleHQFG+ezu+e7n+iuv+mXruS6uuasoe+8mjIyMDE2M2RkGAEFHl9fQ29udHJvbHNSZXF1aXJlUG9zdEJhY2tLZXlfXxYFBQtpbWdCdG5DbG9zZQUIbGJ0YlNhdmUFCmxidG5DYW5jZWwFCGJ0bkxvZ2luBQpjYlNhdmVJbmZv")
				.add("hidUserID", "")
				.add("hidUserPassWord", "")
				.add("txtUserID", "请输入职工号或学号")
				.add("txtUsername", username)
				.add("txtPassword", password)
				.add("btnLogin.x", "118")
				.add("btnLogin.y", "22")
				.add("cbSaveInfo", "on")
				.asString()
				.map(ScheduleImporter::extractCoursePage)
				.map(ScheduleImporter::verifyCoursePage)
				.subscribeOn(Schedulers.io());
	}

	/**
	 * Runs synchronously inside the map chain, which is already on the IO thread. A page without
	 * the course marker text fails with -26.
	 */
	public static String verifyCoursePage(String url) throws Throwable {
		String result = ApiUtils.executeSync(RxHttp.get(url).buildRequest());
		if (!result.contains("我的课程")) {
			throw new ApiException(-26);
		}
		return "";
	}

	/**
	 * A reply with the system title marker must contain the course-page link, captured up to the
	 * closing quote. A reply with the wrong-credentials marker gives -23, and anything else gives
	 * -26.
	 */
	public static String extractCoursePage(String html) throws Throwable {
		if (html.contains("教学管理与选排课系统")) {
			Matcher matcher = Pattern.compile("(http.*/Page/PEE/PEE00/PEE0000BI.aspx.*?)\"").matcher(html);
			if (matcher.find()) {
				return matcher.group(1);
			} else {
				throw new ApiException(-26);
			}
		} else if (html.contains("用户名或者密码有误")) {
			throw new ApiException(-23);
		} else {
			throw new ApiException(-26);
		}
	}

	public static ScheduleImporter getInstance() {
		return Holder.getInstance();
	}

	/**
	 * Runs saveWeeks on a new plain thread; nothing reports when it finishes or fails.
	 */
	public static void exportScheduleAsync(String studentId, Semester semester) {
		new Thread(() -> {
			saveWeeks(semester, studentId);
		}).start();
	}

	/**
	 * One label per lesson, in array order: name, week and teacher separated by spaces.
	 */
	public static String[] buildLessonNames(Lesson[] lessons) throws Throwable {
		String[] names = new String[lessons.length];
		int i = 0;
		for (Lesson lesson : lessons) {
			names[i] = lesson.getName() + " 第" + lesson.getStartWeek() + "周" + " " + lesson.getTeacher();
			i++;
		}
		return names;
	}

	private List<Lesson> parseLessons(String semester, String studentId, String html) throws Throwable {
		// The error-page marker maps to -29 before any parsing.
		if (html.contains("系统出错页面")) {
			throw new ApiException(-29);
		}

		ArrayList<Element> elements = Jsoup.parse(html).select("#tblist .tab2");

		if (elements.size() == 0) return new ArrayList<>();
		ArrayList<Element> trList = elements.get(0).select("tr");
		List<Lesson> resultList = new ArrayList<>();
		// Row 0 is the header, and rows with fewer than seven cells are skipped. Columns used: 1
		// name, 2 class name, 3 teacher, 4 time text, 5 classroom.
		for (int i = 1; i < trList.size(); i++) {
			ArrayList<Element> tdList = trList.get(i).select("td");
			if (tdList.size() < 7) continue;
			Lesson scheduleResult = new Lesson(3);
			scheduleResult.setName(tdList.get(1).text());//课程名
			scheduleResult.setTeacher(tdList.get(3).text());//教师
			scheduleResult.setClassRoom(tdList.get(5).text());//课室
			scheduleResult.setSpan(1);
			scheduleResult.setSemester(semester);
			scheduleResult.setClassName(tdList.get(2).text());
			// %X prints the int's bits unsigned, so an opaque color gives eight hex digits with
			// the alpha byte first.
			scheduleResult.setBgColor(String.format("#%06X",
					App.getContext().getResources().getColor(R.color.colorPrimary)));
			scheduleResult.setStudentId(App.isDebugMode(App.getContext()) ? "201800000001" : studentId);
			String timeText = tdList.get(4).text();
			int startWeek = parseStartWeek(timeText);
			scheduleResult.setStartWeek(startWeek);
			// Each row covers one week, so start and end week are equal and any recurrence built
			// from them has a count of 1.
			scheduleResult.setEndWeek(startWeek);
			scheduleResult.setVisible(true);
			scheduleResult.setPosition(parsePosition(timeText));
			resultList.add(scheduleResult);
			scheduleResult.toString();
		}
		// The delete runs only after the whole page has parsed, so a parse failure leaves the old
		// rows in place.
		App.database.lessonDao().deleteByTeacher(studentId);
		App.database.lessonDao().insertLessons(resultList);
		return resultList;
	}

	/**
	 * @param weekText eg:星期X 第X[-X]节 第X周
	 * @return position in the weekly grid, (section - 1) * 7 + day of week; 0 if not found
	 */
	public final int parsePosition(String weekText) {
		// Newlines become spaces because '.' in the regex does not match a newline, so day and
		// section on different lines can still match.
		weekText = weekText.replace("\n", " ");
		Pattern pattern = Pattern.compile("星期(.).*?(\\d+.?\\d+)节");
		Matcher matcher = pattern.matcher(weekText);
		int position = 0;
		if (matcher.find() && matcher.groupCount() > 1) {
			String day = matcher.group(1);
			// Example "星期三 第3-4节": group 2 is "3-4" and the digits are "34". Fewer than four
			// digits means a one-digit first section, so 3 is taken, (3+1)/2 = 2, and 三 is index
			// 2, giving (2-1)*7+2+1 = 10. With "11-12" the four digits give 11, which is section
			// 6.
			String section = matcher.group(2).replaceAll("[^0-9]", "");
            int sectionPos = Integer.parseInt(section.substring(0, section.length() < 4 ? 1 : 2));
            sectionPos = (sectionPos + 1) / 2; // 1-6
			position = sectionPos;
			final String DAY_NAMES = "一二三四五六日";
			int dayPos = DAY_NAMES.indexOf(day);
			// A day character not in the list goes to the last column.
			if (dayPos == -1) dayPos = 6;
			position = (position - 1) * 7 + dayPos + 1;
		}
		return position;
	}

	/**
	 * @param weekText text containing "第N周"
	 * @return startWeek, 0 if not found
	 */
	public final int parseStartWeek(String weekText) {
		// Example "星期三 第3-4节 第5周" gives 5; "第3-4节" doesn't match because the digits must be
		// followed directly by 周.
		Pattern pattern = Pattern.compile("第(\\d+)周");
		Matcher matcher = pattern.matcher(weekText);
		if (matcher.find()) {
			int startWeek = Integer.parseInt(matcher.group(1));
			return startWeek;
		}
		return 0;
	}

	public static void saveWeeks(Semester semester, String studentId) {
		// Builds 25 consecutive weeks from the semester start. Each week gets its starting time,
		// and its isTermWeek value is the count of the student's lessons in that week.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);//获取时间
		calendar.setTime(semester.getBeginDate());
		Week[] weeks = new Week[25];
		for (int i = 1; i <= 25; i++) {
			long time = calendar.getTimeInMillis();
			int isTermWeek = App.database.lessonDao().countLessons(i, studentId, semester.getName());
			Week weekObj = new Week(i, isTermWeek, time,
					semester.getName());
			weeks[i - 1] = weekObj;
			calendar.add(Calendar.DATE, 7);//进一周
		}
		App.database.weekDao().insertWeeks(weeks);
	}

	/**
	 * Turns a grid position into its row: 10 becomes ceil(10/7) = 2. Position 0 becomes 0, which
	 * periodStartOffset treats as section 6.
	 */
	public final int periodToSection(int position) {
		return (int) Math.ceil(position / 7f);
	}

	/**
	 * Only clears the local calendar; the empty string just gives prepareImport's Single a value.
	 */
	public static String initImport(Context context) throws Throwable {
		CalendarHelper.deleteLocalCalendar(context);
		return "";
	}

	private String exportIcs(Semester semester, String studentId, List lessons) throws Throwable {
		ICalendar cal = new ICalendar();
		List<Lesson> lessonList = lessons;
		// The campus index from preferences, 0 when unset, picks the morning start times.
		int regionIndex = AppPrefs.prefs.getInt("campusArea", 0);
		for (Lesson lesson : lessonList) {
			if (!lesson.isVisible()) {
				continue;
			}
			VEvent event = new VEvent();
			Date date = computeLessonDate(semester, lesson.getStartWeek(), lesson.getPosition(), regionIndex);
			event.setSummary(lesson.getName()).setLanguage("zh-cn");
			event.setDateStart(date);
			event.setLocation(lesson.getClassRoom());
			event.setDescription(new Description(lesson.getClassRoom() + " " + lesson.getTeacher() + " " + lesson.getName() + "\r\n——Wuster APP为您生成:)"));
			// Repeats once a week from start week to end week inclusive: weeks 3 to 5 give a count
			// of 3.
			int count = lesson.getEndWeek() - lesson.getStartWeek() + 1;
			event.setRecurrenceRule(new Recurrence.Builder(Frequency.WEEKLY)
					.count(count)
					.build());
			// Each class lasts 100 minutes, and the alarm fires 10 minutes before it starts.
			Duration alarm1 = new Duration.Builder().minutes(100).build();
			event.setDuration(alarm1);

			// 总是提醒-上课前十分钟
			Duration alarm = Duration.builder().prior(true).minutes(10).build();
			event.addAlarm(VAlarm.display(new Trigger(alarm, Related.START), lesson.getName() + " 10分钟后上课"));

			cal.addEvent(event);
		}
		// The file goes to the app's external files directory, named by student ID and today's
		// date, so a second export on the same day writes to the same name.
		File icsFile = new File(App.getContext().getExternalFilesDir(null), "/" + studentId + "课表导出-" + DateUtils.formatDay(Calendar.getInstance().getTimeInMillis()) + ".ics");
		Biweekly.write(cal).go(icsFile);
		return icsFile.getAbsolutePath();
	}

	private String addReminders(Context context, Semester semester, List lessons) throws Throwable {
		// Clears the local calendar before any events are inserted.
		CalendarHelper.deleteLocalCalendar(context);
		List<Lesson> lessonList = lessons;
		int regionIndex = AppPrefs.prefs.getInt("campusArea", 0);
		for (Lesson lesson : lessonList) {
			if (context == null) {
				throw new Exception();
			}
			if (!lesson.isVisible()) continue;
			Date beginTime = computeLessonDate(semester, lesson.getStartWeek(), lesson.getPosition(), regionIndex);
			// 6,000,000 ms is 100 minutes, the same length as the duration in exportIcs.
			Date endTime = new Date(beginTime.getTime() + 6000000);
			int count = lesson.getEndWeek() - lesson.getStartWeek() + 1;
			String description = lesson.getClassRoom() + " " + lesson.getTeacher() + " " + lesson.getClassName() + "\n——由Wuster App为您生成:)";
			EventBuilder builder = new EventBuilder();
			builder.setStartTime(beginTime.getTime());
			builder.setEndTime(endTime.getTime());
			builder.setTitle(lesson.getName());
			builder.setColor(lesson.getColor());
			builder.setLocation(lesson.getClassRoom());
			builder.setDescription(description);
			builder.setReminderMinutes(15);
			builder.setRecurrenceRule("FREQ=WEEKLY;COUNT=" + count);

			// A failed insert ends the loop with an exception; events already inserted stay.
			if (!CalendarHelper.insertEvent(context, builder)) {
				throw new Exception();
			}
		}
		return "成功";
	}

	/**
	 * Example: startWeek 5, position 10, campus 0. Section 2 starts at 10:15 (36,900 s), and the
	 * day offset is 4*7 + (10-1)%7 = 30, so the result is 30 days after the begin date plus 10 h
	 * 15 min.
	 */
	public final Date computeLessonDate(Semester semester, int startWeek, int position, int regionIndex) {
		int startSecond = periodStartOffset(periodToSection(position), regionIndex);
		Calendar calendar = Calendar.getInstance(Locale.CHINA);//获取时间
		calendar.setTime(semester.getBeginDate());
		calendar.add(Calendar.DATE, (startWeek - 1) * 7 + (position - 1) % 7);
		calendar.add(Calendar.SECOND, startSecond);
		Date beginTime = calendar.getTime();
		return beginTime;
	}

	public final int periodStartOffset(int section, int regionIndex) {
		final int sec = 3600; // 3600秒 1小时
		// Sections 1 to 6 index the array directly.
		if (section <= 0) section = 6; // 使用最后一时间
		// Start of each section in seconds after midnight; campus 0 starts the first two sections later
		boolean firstCampus = regionIndex == 0;
		// Campus 0 starts at 8:20 and 10:15, other campuses at 8:00 and 10:10; the afternoon and
		// evening sections are the same for every campus.
		periodStartTimes = new int[] {8*sec + (firstCampus ? 20*60 : 0), 10*sec + (firstCampus ? 15*60 : 10*60), 14*sec, 15*sec+55*60, 19*sec, 20*sec+50*60};
		return periodStartTimes[section-1];
	}

	/**
	 * Loads the semester's lessons for the student asynchronously, writes the file on the IO
	 * scheduler and emits its absolute path.
	 */
	public Single<String> exportIcsAsync(Semester semester, String studentId) {
		return App.database.lessonDao().loadLessonsAsync(semester.getName(), studentId)
				.map(lessons -> exportIcs(semester, studentId, lessons))
				.subscribeOn(Schedulers.io());
	}


	public Single<String> prepareImport(Context context) {
		return Single.just(context)
				.map(ScheduleImporter::initImport)
				.subscribeOn(Schedulers.io());
	}

	public Single<String[]> getLessonNames(String studentId, String semesterName) {
		return App.database.lessonDao().loadLessonArrayAsync(semesterName, studentId)
				.map(lessons -> buildLessonNames(lessons))
				.subscribeOn(Schedulers.io());
	}

	/**
	 * Loads lessons the same way as exportIcsAsync, but inserts device calendar events and emits
	 * the success text.
	 */
	public Single<String> importReminders(Context context, Semester semester, String studentId) {
		return App.database.lessonDao().loadLessonsAsync(semester.getName(), studentId)
				.map(lessons -> addReminders(context, semester, lessons))
				.subscribeOn(Schedulers.io());
	}

	/**
	 * A single instance created eagerly and shared by every caller of getInstance, including its
	 * periodStartTimes.
	 */
	public static class Holder {
		public static final ScheduleImporter instance = new ScheduleImporter();
		public static ScheduleImporter getInstance() { return instance; }
	}
}
