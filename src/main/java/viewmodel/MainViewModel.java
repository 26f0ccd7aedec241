/*
 * Holds the timetable's week state and schedule display switches, computed from the stored
 * semester begin date and the app preferences. currentWeek is fixed once at construction by
 * weekOf, and weekLive starts at that value. Screens post the selected week to weekLive, and
 * getSelectedWeek falls back to currentWeek while it holds null. Settings wraps three preference
 * flags as LiveData read once at construction, so a later preference write reaches observers only
 * if the writer also posts the new value. rowAt maps the time of day to a lesson row through a
 * flat table of section times.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import app.support.AppPrefs;
import app.support.DateUtils;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Week;
import xyz.alvomex.wuster.views.SectionBar;

/**
 * The activity's view model: the timetable's weeks and the schedule settings that the settings
 * page changes and the timetable watches.
 */
public class MainViewModel extends ViewModel {

    /**
     * Milliseconds in one day; the week arithmetic assumes every day is exactly this long.
     */
    public static final long DAY = 86400000L;

    /** True until the first week has been shown, when the timetable may move on to next week. */
    public boolean firstLoad = true;

    public final Settings settings = new Settings();

    /**
     * Field initializers run in order, so currentWeek is computed before weekLive copies it; if
     * the two lines were swapped, weekLive would be seeded with 0.
     */
    private int currentWeek = calculateCurrentWeek();

    private final MutableLiveData<Integer> weekLive = new MutableLiveData<>(currentWeek);

    public static class Settings {
        private final MutableLiveData<Boolean> showOtherWeek =
                new MutableLiveData<>(AppPrefs.prefs.getBoolean("showOtherWeek", true));
        private final MutableLiveData<Boolean> showLessonTime =
                new MutableLiveData<>(AppPrefs.prefs.getBoolean("showLessonTime", true));
        private final MutableLiveData<Boolean> showVacation =
                new MutableLiveData<>(AppPrefs.prefs.getBoolean("showVacation", true));

        public MutableLiveData<Boolean> getShowOtherWeek() {
            return showOtherWeek;
        }

        public MutableLiveData<Boolean> getShowLessonTime() {
            return showLessonTime;
        }

        public MutableLiveData<Boolean> getShowVacation() {
            return showVacation;
        }
    }

    /**
     * Week 1 holds the begin date; before it the week is 1, from week 30 on (a semester long over)
     * it is 1 again, and weeks 26 to 29 stay at 25.
     */
    public static int weekOf(long beginMillis, long nowMillis) {
        if (nowMillis <= beginMillis) return 1;
        // Whole days since the begin date, divided by 7, plus one: at day 13 this gives 13 / 7 =
        // 1, so week 2; at day 14 it gives week 3.
        int week = (int) ((nowMillis - beginMillis) / DAY / 7) + 1;
        // At day 200 the week is 200 / 7 + 1 = 29, capped to 25; at day 203 it is 30, which
        // becomes 1.
        return week >= 30 ? 1 : Math.min(week, 25);
    }

    public int calculateCurrentWeek() {
        return weekOf(Semester.getInstance().getBeginDateLong(), System.currentTimeMillis());
    }

    public int getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(int currentWeek) {
        // Changes only the field; weekLive and its observers are not told.
        this.currentWeek = currentWeek;
    }

    public MutableLiveData<Integer> getWeekLive() {
        return weekLive;
    }

    public int getSelectedWeek() {
        Integer week = weekLive.getValue();
        // weekLive starts non-null, so it is null only after something posts null to it.
        return week == null ? currentWeek : week;
    }

    /** The 25 weeks of the current semester, for when none are stored. */
    public List<Week> getDefaultWeeks() {
        Semester semester = Semester.getInstance();
        List<Week> weeks = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            // Each week begins (i - 1) whole weeks after the begin date, so week 1 starts on it
            // and week 25 starts 168 days later; count is always 0.
            weeks.add(new Week(i, 0, semester.getBeginDateLong() + (i - 1) * 7 * DAY, semester.getName()));
        }
        return weeks;
    }

    public MutableLiveData<Boolean> getShowOtherWeekLive() {
        return settings.getShowOtherWeek();
    }

    public MutableLiveData<Boolean> getTimeVisibleLive() {
        return settings.getShowLessonTime();
    }

    public MutableLiveData<Boolean> getShowVacationLive() {
        return settings.getShowVacation();
    }

    public boolean isShowOtherWeek() {
        // Reads the preference directly rather than the LiveData, so the two can differ after a
        // value is posted but not saved.
        return AppPrefs.prefs.getBoolean("showOtherWeek", true);
    }

    public boolean isAutoNextWeek() {
        return AppPrefs.prefs.getBoolean("autoNextWeek", true);
    }

    /**
     * The row (1 to 6) of today's lesson that is on or comes next at this campus, or 0 once the
     * day's last one is over.
     */
    public int getNotice() {
        int[] times = new SectionBar(App.getContext()).getSectionTimes(AppPrefs.prefs.getInt("campusArea", 0));
        return rowAt(times, DateUtils.nowHourMinute());
    }

    public static int rowAt(int[] times, int hhmm) {
        for (int row = 1; row <= 6; row++) {
            // Each row owns four entries in times, and index row * 4 - 1 is the row's last one:
            // row 1 reads times[3] and row 6 reads times[23], so times needs at least 24 entries
            // in the same hhmm form. A time after row 2's last entry but not after row 3's returns
            // 3.
            if (hhmm <= times[row * 4 - 1]) return row;
        }
        return 0;
    }
}
