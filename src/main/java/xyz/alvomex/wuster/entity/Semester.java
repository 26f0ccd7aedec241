/*
 * Semester record holding a name, begin date, grade and default/current flags, plus one
 * process-wide current semester. InstanceHolder loads the current semester lazily from the
 * database, or derives one from today's date when nothing is stored. setInstance replaces it in
 * memory and stores its name in the database on a background thread.
 */
package xyz.alvomex.wuster.entity;

import app.support.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.event.SemesterEvent;

public class Semester implements Serializable {

    private String name = ""; // 学期名 如 2019-2020-1
    private Date beginDate; // 学期开始日期
    private int grade;
    private boolean isDefault = false; // 是否是默认学期信息
    private boolean current = false; // 是否是当前学期

    /**
     * The first call loads InstanceHolder, whose static block reads the database on the calling
     * thread.
     */
    public static Semester getInstance() {
        return InstanceHolder.ins;
    }

    /**
     * Back to the semester that the server last marked current (the start-up sync keeps its
     * SemesterEvent), else to one derived from today's date.
     */
    public static void resetInstance() {
        // The sticky event may be absent or carry no current semester; either case falls back to
        // the date-derived default.
        SemesterEvent server = App.eventBus().getStickyEvent(SemesterEvent.class);
        Semester current = server == null ? null : server.current();
        setInstance(current != null ? current : InstanceHolder.getDefaultSemester());
    }

    public static void setInstance(Semester ins) {
        // The write runs on a new thread, so the in-memory swap below takes effect at once while
        // persisting finishes later.
        new Thread(() -> App.database.semesterDao().setCurrentSemester(ins.getName())).start();
        InstanceHolder.ins = ins;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public long getBeginDateLong() {
        // Throws NullPointerException if no begin date was ever set.
        return beginDate.getTime();
    }

    public String getBeginDateString() {
        return DateUtils.formatDate(beginDate);
    }

    public int getGrade() {
        return grade;
    }

    public String getName() {
        return name;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setBeginDate(Date beginDateStr) {
        this.beginDate = beginDateStr;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class InstanceHolder {

        /**
         * 当前学期信息
         */
        private static Semester ins;

        static {
            // 读入数据库中存储的学期
            Semester semester = App.database.semesterDao().getCurrentSemester();
            // A stored semester takes priority; otherwise the date-derived default is used.
            InstanceHolder.ins = semester != null ? semester : getDefaultSemester();
        }

        private InstanceHolder() {
        }

        private static Semester getDefaultSemester() {
            // 通过当前时间返回default semester
            Semester semester;
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;

            String name;
            // For a month of year Y from August to December, the name is Y-(Y+1)-1 and the term
            // begins 1 September. For January to July, it is (Y-1)-Y-2 and begins 1 March. set
            // changes only year, month and day, so the begin date keeps the current time of day.
            if (month >= 8) {
                name = year + "-" + (year + 1) + "-1";
                calendar.set(calendar.get(Calendar.YEAR), Calendar.SEPTEMBER, 1);
            } else {
                name = (year - 1) + "-" + year + "-2";
                calendar.set(calendar.get(Calendar.YEAR), Calendar.MARCH, 1);
            }
            semester = new Semester();
            semester.setName(name);
            // Flags the semester as derived from the clock rather than loaded.
            semester.setDefault(true);
            semester.setBeginDate(calendar.getTime());
            return semester;
        }
    }
}
