/*
 * Feeds a home-screen list widget with one row per lesson of a single day. The service gives each
 * widget its own factory, keyed by the widget id in the intent. On every data change the factory
 * refreshes widget state, reads the campus setting and that widget's config, then queries the
 * lessons for the current user, term, week and day. The static term, weekIndex, tomorrowSuppressed
 * and showingTomorrow fields are shared by all factories, so a switch to tomorrow made in one
 * widget's pass is seen by every widget. getViewAt turns each lesson into a row, marks the live or
 * next lesson, and reports a scroll position after the last row.
 */
package xyz.alvomex.wuster.service;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.support.DateUtils;
import app.support.AppPrefs;

import java.util.Calendar;
import java.util.Locale;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.WidgetConfig;
import xyz.alvomex.wuster.views.DayScheduleWidget;

/**
 * 小部件列表任务，在列表初始化和数据变更时调用
 */
public class WidgetListService extends RemoteViewsService {
    
    /**
     * Builds a new factory on each call, bound to the widget id carried by the intent.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(getApplicationContext(), intent);
    }
    
    public static class ListRemoteViewsFactory implements RemoteViewsFactory {
        public Lesson[] lessons;    // 不同的小部件显示的课程可能不同
        public final int widgetId;
        public Context context;
        public int campusArea;
        public WidgetConfig config;
        public User user;
        // 以下内容适用于全部的小部件
        public static String term;
        public static int weekIndex;
        public static boolean tomorrowSuppressed;
        /**
         * When true, the query targets the following day, findNextLessonIndex returns -1 and
         * isLessonLive returns false, so no row is marked.
         */
        public static boolean showingTomorrow;
        
        public final void log(String text) {
        }
        
        public ListRemoteViewsFactory(Context context, Intent intent) {
            log("new ListRemoteViewsFactory");
            widgetId = intent.getIntExtra("widgetId", 0);
            this.context = context;
        }
        
        @Override
        public void onCreate() {
            log("ListRemoteViewsFactory onCreate");
        }
        
        @Override
        public void onDataSetChanged() {
            DayScheduleWidget.refreshState(context);
            
            campusArea = AppPrefs.prefs.getInt("campusArea", 0);
            config = DayScheduleWidget.loadConfig(context, widgetId);
            // Returning early leaves lessons as it was, so getCount keeps showing the previous
            // result, or 0 if nothing was ever loaded.
            if (term == null) {
                return;
            }
            user = User.getInstance();
            if (user.isDefault()) {
                return;
            }
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so minus one gives Sunday=0 and
            // Monday=1; Sunday becomes 7 so tomorrow can be counted with Monday first.
            int today = Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_WEEK) - 1;
            if (today == 0) {
                today = 7;
            }
            if (showingTomorrow) {
                // The day after Sunday is Monday of the next week, so the shared weekIndex goes up
                // by one on each such pass.
                if (today == 7) {
                    weekIndex++;
                    today = 1;
                } else {
                    today++;
                }
            }
            // The query uses Sunday=0 again; e.g. Saturday with tomorrow shown goes 6, then 7,
            // then 0.
            if (today == 7) {
                today = 0;
            }
            int _day = today;
            lessons = DayScheduleWidget.database.lessonDao().queryLessons(user.getStudentId(), term, weekIndex, _day);
            log("QUERY DAY lessons result:count=" + lessons.length + " args=" + showingTomorrow + " " + user.getStudentId() + " " + term + " " + weekIndex + " " + _day);
            // Switches only when not suppressed, enabled in this widget's config, not already
            // switched and shouldShowTomorrow agrees; it sets the shared flag, asks for this
            // widget to be updated and clears lessons so this pass shows no rows instead of
            // today's list.
            if (!tomorrowSuppressed && config.isAutoShowTomorrow() && !showingTomorrow && shouldShowTomorrow()) {
                log("shouldShowTomorrow");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                showingTomorrow = true;
                
                DayScheduleWidget.updateWidgets(context, appWidgetManager, new int[]{widgetId});
                lessons = null;
            }
            
        }
        
        @Override
        public void onDestroy() {
            lessons = null;
            context = null;
            user = null;
        }
        
        @Override
        public int getCount() {
            if (lessons == null || user == null) {
                return 0;
            }
            return lessons.length;
        }
        
        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.item_widget_list);
            if (lessons == null || position >= lessons.length) {
                return null;
            }
            Lesson lesson = lessons[position];
            itemViews.setTextViewText(R.id.item_widget_listTvName, lesson.getName());
            itemViews.setTextViewText(R.id.item_widget_listTvTime, formatTime(lesson.getPosition(), campusArea));
            // Drops the campus-name substrings from the room text, then appends the teacher after
            // a bar.
            itemViews.setTextViewText(R.id.item_widget_listTvInfo, lesson.getClassRoom().replace("黄家湖", "").replace("校区", "").replace("青山", "")
                    + " | " + lesson.getTeacher());
            itemViews.setTextColor(R.id.item_widget_listTvName, config.getLessonTextColor());
            itemViews.setTextColor(R.id.item_widget_listTvTime, config.getLessonTextColor());
            itemViews.setTextColor(R.id.item_widget_listTvInfo, config.getLessonTextColor());
            itemViews.setInt(R.id.item_widget_listIvClock, "setColorFilter", config.getLessonTextColor());
            itemViews.setInt(R.id.item_widget_listIvBg, "setColorFilter", lesson.getColor());
            // The alpha is scaled by 255 and truncated, so 0.5 gives 127.
            itemViews.setInt(R.id.item_widget_listIvBg, "setImageAlpha", (int) (config.getLessonAlpha() * 255F));
            
            boolean isLessonLive = isLessonLive(lesson.getPosition());
            // The badge shows on the lesson in progress or on the row findNextLessonIndex picks,
            // and its text says which of the two it is.
            if (isLessonLive || findNextLessonIndex() == position) {
                itemViews.setViewVisibility(R.id.item_widget_listTvNext, View.VISIBLE);
                itemViews.setTextViewText(R.id.item_widget_listTvNext, context.getString(isLessonLive ? R.string.now_live_section : R.string.next_section));
                itemViews.setTextColor(R.id.item_widget_listTvNext, lesson.getColor() % 0x1000000);
            } else {
                itemViews.setViewVisibility(R.id.item_widget_listTvNext, View.GONE);
            }
            
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("lesson", lesson);
            itemViews.setOnClickFillInIntent(R.id.item_widget_listRoot, mainIntent);
            // 显示下一课程
            if (position == getCount() - 1) {
                // Runs while the last row is built and passes the next index, which is -1 when
                // tomorrow is shown and lessons.length when every lesson has already started.
                DayScheduleWidget.updateScrollPosition(context, widgetId, findNextLessonIndex());
            }
            return itemViews;
        }
        
        @SuppressLint("DefaultLocale")
        public static String formatTime(int position, int campusArea) {
            int time = getPeriodTime(position, campusArea);
            return String.format("%02d:%02d", time / 100, time % 100);
        }
        
        /**
         * Maps a position to an HHMM start time in bands of seven (up to 7, 14, 21, 28, 35, then
         * above); campus 0 differs only in the first two bands, e.g. position 10 gives 1015 there
         * and 1010 otherwise.
         */
        public static int getPeriodTime(int position, int campusArea) {
            boolean isHuangjiaHu = campusArea == 0;
            if (position <= 7) {
                return isHuangjiaHu ? 820 : 800;
            } else if (position <= 14) {
                return isHuangjiaHu ? 1015 : 1010;
            } else if (position <= 21) {
                return 1400;
            } else if (position <= 28) {
                return 1600;
            } else if (position <= 35) {
                return 1900;
            } else {
                return 2050;
            }
        }
        
        @Override
        public RemoteViews getLoadingView() {
            return null;
        }
        
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        
        @Override
        public long getItemId(int i) {
            return i;
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        /**
         * Scans in list order for the first lesson whose start is not before now, so it relies on
         * lessons being sorted by start; e.g. at 1030 with starts 820 and 1400 it returns 1.
         */
        public final int findNextLessonIndex() {
            if (lessons == null || user == null || showingTomorrow) {
                return -1;
            }
            int time = DateUtils.nowHourMinute();
            int i = 0;
            for (; i < lessons.length; i++) {
                int s = getPeriodTime(lessons[i].getPosition(), campusArea);
                if (s >= time) {
                    return i;
                }
            }
            // When no lesson is left today the result is lessons.length, an index no row has.
            return i;
        }
        
        /**
         * A lesson counts as live for 100 minutes from its start, computed with Calendar so the
         * hour carries over: 1400 ends at 1540 and 2050 at 2230.
         */
        public final boolean isLessonLive(int position) {
            if (showingTomorrow) {
                return false;
            }
            int time = DateUtils.nowHourMinute();
            int startTime = getPeriodTime(position, campusArea);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, startTime / 100);
            calendar.set(Calendar.MINUTE, startTime % 100);
            calendar.add(Calendar.MINUTE, 100);
            int endTime = Integer.parseInt(String.format("%02d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            return time >= startTime && endTime > time;
        }
        
        /**
         * From 22:30 it always switches; from 19:00 only if lessons were loaded and either none
         * exist or the last one starts in the 1600 band or earlier (position up to 28), e.g. a
         * last position of 25 switches and 30 does not.
         */
        public final boolean shouldShowTomorrow() {
            int time = DateUtils.nowHourMinute();
            if (time >= 2230) {
                return true;
            } else if (time >= 1900) {
                return lessons != null && (lessons.length == 0 || lessons[lessons.length - 1].getPosition() <= 28);
            } else {
                return false;
            }
        }
    }
}
