/*
 * Provides the daily-schedule home-screen widget. Each rebuild first refreshes shared static state
 * (database, current semester, week) in refreshState, then buildViews assembles the RemoteViews
 * and click intents and binds the lesson list to WidgetListService. The list factory's static
 * fields (showingTomorrow, tomorrowSuppressed, weekIndex, term) are shared between this provider
 * and the service, so changing them here alters what every widget's list shows on its next reload.
 * Custom REFRESH, NEXT_DAY and ALARM broadcasts arrive through onReceive. AlarmScheduler keeps one
 * exact alarm pending for the next time slot of the day, so the widget refreshes itself.
 */
package xyz.alvomex.wuster.views;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.support.AppPrefs;
import app.support.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.AppDatabase;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.activities.WidgetConfigureActivity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.WidgetConfig;
import xyz.alvomex.wuster.service.WidgetListService;
import xyz.alvomex.wuster.service.WidgetListService.ListRemoteViewsFactory;

public class DayScheduleWidget extends AppWidgetProvider {

    /**
     * Holds the last scheduled alarm time as MM-dd HH:mm text; it is assigned only when
     * scheduleAlarm actually sets an alarm.
     */
    public static String alarmTimeText;
    public static AppDatabase database; //数据库
    /**
     * Set by refreshState and read by buildViews, weekText and computeCurrentWeek, so refreshState
     * must run before them for current values.
     */
    public static Semester currentSemester; //当前学期
    public static int currentWeek; //当前周

    public static void logMessage(String s) {
        log(s); //打印日志信息
    }

    /**
     * 生成一个视图层次结构对象
     */
    public static RemoteViews buildViews(Context context, int widgetId) {
        // Shared static flag flipped by the NEXT_DAY broadcast; it chooses the tomorrow caption,
        // the empty-list text and the arrow icon below.
        boolean tomorrow = ListRemoteViewsFactory.showingTomorrow; //是否显示明天
        RemoteViews views = newRemoteViews(context); //创建新的视图
        WidgetConfig config = loadConfig(context, widgetId); //加载小部件配置信息
        boolean simpleMode = config.isSimpleMode(); //是否为简洁模式
        // Simple mode hides the date, tip and image; weekText then folds the date into the week
        // line instead.
        int simpleModeGone = simpleMode ? View.GONE : View.VISIBLE;
        views.setViewVisibility(R.id.widget_dayTvDate, simpleModeGone); //设置日期文本组件的可见性
        views.setViewVisibility(R.id.widget_dayTvTip, simpleModeGone); //设置提示文本组件的可见性
        views.setViewVisibility(R.id.widget_dayIvImg, simpleModeGone); //设置图片组件的可见性
        views.setInt(R.id.widget_dayIvBg, "setColorFilter", config.getBackgroundColor()); //设置背景图片组件的颜色滤镜
        // Alpha is a fraction scaled to 0-255, truncated: 0.5 gives 127.
        views.setInt(R.id.widget_dayIvBg, "setImageAlpha", (int) (255 * config.getAlpha())); //设置背景图片组件的透明度
        views.setTextColor(R.id.widget_dayTvDate, config.getTextColor()); //设置日期文本组件的颜色
        views.setTextColor(R.id.widget_dayTvTip, config.getTextColor()); //设置提示文本组件的颜色
        views.setTextColor(R.id.widget_dayTvEmpty, config.getTextColor()); //设置空视图文本组件的颜色
        views.setTextColor(R.id.widget_dayTvWeek, config.getTextColor()); //设置星期文本组件的颜色
        views.setTextViewText(R.id.widget_dayTvDate, currentDateText()); //设置当前日期文本
        views.setTextViewText(R.id.widget_dayTvWeek, tomorrow ? context.getString(R.string.tomorrow) : weekText(context, simpleMode)); //设置周几文本
        // With alarm tips on, the tip shows the current time above the next scheduled alarm time
        // instead of the configured tip text.
        if (App.isAlarmTipEnabled(context)) //如果启用了闹钟提醒
            views.setTextViewText(R.id.widget_dayTvTip, DateUtils.formatNow("HH:mm") + "\n" + alarmTimeText); //设置提醒文本
        else
            views.setTextViewText(R.id.widget_dayTvTip, config.getTip()); //设置默认文本
        Intent refreshIntent = new Intent(context, DayScheduleWidget.class); //创建刷新Intent
        refreshIntent.setAction("xyz.alvomex.wuster.REFRESH"); //设置动作
        // Intent.filterEquals ignores extras, so putting the intent's own URI into its data makes
        // intents with different extras compare unequal and keeps their PendingIntents from being
        // matched and merged.
        refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME))); //设置数据
        // Distinct request codes (1 to 4 here, 99 for the alarm) keep these PendingIntents apart;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 1, refreshIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); //创建刷新PendingIntent
        views.setOnClickPendingIntent(R.id.widget_dayIvImg, refreshPendingIntent); //设置图片组件的点击事件
        views.setOnClickPendingIntent(R.id.widget_dayTvWeek, refreshPendingIntent); //设置星期组件的点击事件

        Intent nextIntent = new Intent(context, DayScheduleWidget.class); //创建下一个Intent
        nextIntent.setAction("xyz.alvomex.wuster.NEXT_DAY"); //设置动作
        // onReceive reads this back under the "appWidgetId" key that EXTRA_APPWIDGET_ID stands
        // for, so NEXT_DAY rebuilds only this widget.
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId); //添加小部件id
        nextIntent.setData(Uri.parse(nextIntent.toUri(Intent.URI_INTENT_SCHEME))); //设置数据
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 2, nextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); //创建下一个PendingIntent
        views.setOnClickPendingIntent(R.id.widget_dayBtnNext, nextPendingIntent); //设置按钮组件的点击事件
        // The arrow reflects the current state: the prev icon while tomorrow is shown, the enter
        // icon otherwise.
        views.setImageViewResource(R.id.widget_dayBtnNext, tomorrow ? R.drawable.ic_arrow_prev : R.drawable.ic_arrow_enter); //设置按钮的图片资源

        Intent configureIntent = new Intent(context, WidgetConfigureActivity.class); //创建配置Intent
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId); //添加小部件id
        configureIntent.putExtra("config", true); //设置标志
        configureIntent.setData(Uri.parse(configureIntent.toUri(Intent.URI_INTENT_SCHEME))); //设置数据
        PendingIntent configurePendingIntent = PendingIntent.getActivity(context, 3, configureIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); //创建配置PendingIntent，设置按钮组件的点击事件
        views.setOnClickPendingIntent(R.id.widget_dayBtnSet, configurePendingIntent);

        Intent openAppIntent = new Intent(context, MainActivity.class); //创建打开应用Intent
        // Mutable: it is also the list's click template, which each row fills in with its lesson.
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 4, openAppIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); //创建打开应用PendingIntent，设置空视图的点击事件
        views.setOnClickPendingIntent(R.id.widget_dayTvEmpty, openAppPendingIntent);
        views.setViewVisibility(R.id.widget_dayLoading, View.GONE); //设置加载进度条的可见性
        // Users who are not logged in see a not-logged message in the empty view instead of an
        // empty-schedule message.
        if (User.getInstance().isDefault()) //如果当前用户为默认用户
            views.setTextViewText(R.id.widget_dayTvEmpty, context.getString(R.string.not_logged)); //设置空视图文本
        else
            //如果不是默认用户
            views.setTextViewText(R.id.widget_dayTvEmpty, context.getString(tomorrow ? R.string.empty_tomorrow_schedule : R.string.empty_today_schedule)); //设置空视图文本
        // Set before the semester check, so the list factory receives the week even when no
        // semester is loaded.
        ListRemoteViewsFactory.weekIndex = currentWeek; //设置当前周
        Intent serviceIntent = new Intent(context, WidgetListService.class); //创建服务Intent
        // Without a current semester, no remote adapter is attached, so the list, its empty view
        // and its click template stay unset on this rebuild.
        if (currentSemester == null) //如果当前学期为空，直接返回
            return views;
        ListRemoteViewsFactory.term = currentSemester.getName(); //设置当前学期
        // The service receives the config id. The URI data below keeps service intents for
        // different widgets unequal, so each widget gets its own list factory.
        serviceIntent.putExtra("widgetId", config.getId()); //添加配置信息id
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))); //设置数据
        views.setRemoteAdapter(R.id.widget_dayListView, serviceIntent); //设置远程适配器
        views.setEmptyView(R.id.widget_dayListView, R.id.widget_dayTvEmpty); //设置空视图
        views.setPendingIntentTemplate(R.id.widget_dayListView, openAppPendingIntent); //设置PendingIntent模板
        return views;
    }

    /**
     * 计算当前周数
     *
     * @return 周数
     */
    public static int computeCurrentWeek() {
        long now = System.currentTimeMillis(); //获取当前时间的毫秒数
        if (currentSemester == null) //如果当前学期为空，返回第一周
            return 1;
        long semesterStartMillis = currentSemester.getBeginDate().getTime(); //获取当前学期的开始日期的毫秒数
        if (now <= semesterStartMillis) //如果当前时间在学期开始前，返回第一周
            return 1;
        // Counts elapsed whole days, then whole weeks, starting from week 1: 10 days after the
        // start gives 10 / 7 = 1, so week 2.
        long daysPassed = (now - semesterStartMillis) / 86400000L;
        long weeksPassed = daysPassed / 7;
        int week = (int) (weeksPassed + 1);
        // Weeks 30 and beyond fall back to 1 and weeks 26 to 29 are clamped to 25, so every path
        // returns a week from 1 to 25.
        if (week >= 30)
            return 1;
        return Math.min(week, 25);
    }

    public static String currentDateText() {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        return DateUtils.formatMillis(cal.getTimeInMillis(), "MM/dd");
    }

    public static RemoteViews newRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_day_schedule); //创建新的远程视图
    }

    /**
     * 获取星期几的文本描述
     */
    public static String weekText(Context context, boolean simpleMode) {
        Calendar cal = Calendar.getInstance(Locale.CHINA); //获取中国地区的日历对象
        String[] weekDays = context.getResources().getStringArray(R.array.week_days); //获取星期描述数组
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week_days must hold seven
        // entries starting with Sunday.
        String weekText = weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1]; //获取当前日期对应的星期描述
        // The week number is prefixed only when a semester is loaded and a user is logged in. In
        // simple mode the date is prepended as well, because the separate date view is hidden.
        if (currentSemester != null && !User.getInstance().isDefault()) { //如果当前学期不为空且不是默认用户
            weekText = context.getString(R.string.schedule_week, String.valueOf(currentWeek)) + " " + weekText; //添加当前周数的描述
            if (simpleMode) //如果是简洁模式
                weekText = currentDateText() + " " + weekText; //添加当前日期的描述
        }
        return weekText;
    }

    /**
     * 加载小部件配置信息
     *
     * @param context  Context
     * @param widgetId 小部件id
     * @return 配置信息
     */
    public static WidgetConfig loadConfig(Context context, int widgetId) {
        if (database == null) //如果数据库为空，初始化数据库对象
            database = App.getDatabase(context);
        WidgetConfig config = database.widgetConfigDao().getWidgetConfig(widgetId);
        // A missing config yields a default with the default tip and the primary text color; this
        // method does not store it.
        if (config == null) //如果配置信息为空，返回默认配置信息
            config = WidgetConfig.newInstance(widgetId, context.getString(R.string.default_widget_tip), context.getResources().getColor(R.color.primaryText));
        return config;
    }

    /**
     * 刷新状态
     *
     * @param context 上下文
     */
    public static void refreshState(Context context) {
        if (database == null) //如果数据库为空，初始化数据库对象
            database = App.getDatabase(context);
        if (AppPrefs.store == null || AppPrefs.prefs == null) //如果prefs对象为空，初始化prefs对象
            AppPrefs.init(context);
        // Reloads the semester on every call and then derives the week from it; computeCurrentWeek
        // depends on this order.
        currentSemester = database.semesterDao().getCurrentSemester(); //查询当前学期信息
        currentWeek = computeCurrentWeek(); //计算当前周数
    }

    /**
     * 日志打印
     */
    public static void log(String s) {

    }

    /**
     * A partial update changes only the list's scroll position and leaves the widget's other views
     * as they are.
     */
    public static void updateScrollPosition(Context context, int appWidgetId, int p) { //设置小部件滚动位置，上下文，小部件id，滚动位置
        log("setScroll:p="+ p);
        if (context == null) //判断上下文是否为空，为空则返回
            return;
        RemoteViews views = newRemoteViews(context);
        views.setScrollPosition(R.id.widget_dayListView, p); //为小部件的列表视图设置滚动位置
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context); //获取小部件管理器
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views); //更新小部件视图
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { //更新小部件
        refreshState(context); //更新当前状态
        // The alarm is rescheduled before the empty-id check, so every update keeps the alarm
        // chain going even when no widget ids are passed.
        new AlarmScheduler(context).scheduleAlarm();
        if (appWidgetIds == null || appWidgetIds.length == 0) { //检查 appWidgetIds 是否为空或者长度为0
            return;
        }
        for (int appWidgetId : appWidgetIds) { //循环遍历所有 App 小部件
            RemoteViews views = buildViews(context, appWidgetId); //构建 RemoteViews 对象 views
            appWidgetManager.updateAppWidget(appWidgetId, views); //更新指定的 App 小部件
        }
        // Rebuilding the RemoteViews does not reload the list rows; this notification makes each
        // widget's list factory fetch its data again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_dayListView); //通知 AppWidgetManager 更新 appWidgetIds 下的视图
    }

    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context); //获取小部件管理器
        ComponentName provider = new ComponentName(context, DayScheduleWidget.class.getName()); //创建小部件提供者的组件名称
        // Gathers every placed instance of this provider, so all of them are rebuilt together.
        updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(provider)); //更新所有指定提供者的App小部件
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) { //Widget被删除
        if (database == null) {
            database = App.getDatabase(context); //初始化数据库
        }
        log("onDeleted:ids=" + Arrays.toString(appWidgetIds));
        // Only the deleted ids lose their stored config; the remaining widgets keep theirs.
        database.widgetConfigDao().deleteWidgetConfigs(appWidgetIds); //删除数据库中与已删除的 Widget 相关的配置项。
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) { //当 Widget 被禁用时被调用，
        // refreshState ensures database is set before use. onDisabled follows removal of the last
        // instance, after which every stored config is dropped.
        refreshState(context);
        log("onDisabled");
        database.widgetConfigDao().deleteAllWidgetConfigs(); //删除数据库中所有与 Widget 相关的配置项。
    }

    @Override
    public void onEnabled(Context context) { //在添加第一个 Widget 时被调用，
        log("onWidgetEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) { //Widget收到广播消息
        // Every broadcast, including the standard widget ones, refreshes the shared semester and
        // week before it is handled.
        refreshState(context);
        log("OnReceive: Action=" + intent.getAction());
        String action = intent.getAction();
        if (action == null) { //检查广播 Intent（intent）的 Action 是否为空
            super.onReceive(context, intent);
            return;
        }
        // A missing id defaults to 0; of the custom actions, only NEXT_DAY carries one.
        int widgetId = intent.getIntExtra("appWidgetId", 0); //获取 Intent 中的额外参数 appWidgetId
        switch (action) {
            case "xyz.alvomex.wuster.REFRESH": //根据不同的 Action，执行相应的操作
                Toast toast = Toast.makeText(context, R.string.schedule_has_refreshed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show(); //显示一个短时间的提示消息
                // Once the user has refreshed by tapping, showWidgetRefreshTip is stored as false.
                AppPrefs.prefs.edit().putBoolean("showWidgetRefreshTip", false).apply(); //在应用偏好设置中保存不再显示刷新提示的设置
                // Refresh and alarm both return every widget to today. NEXT_DAY instead sets
                // tomorrowSuppressed and flips showingTomorrow.
                ListRemoteViewsFactory.tomorrowSuppressed = false; //重置与显示课程相关的标志
                ListRemoteViewsFactory.showingTomorrow = false;
                refreshAll(context); //刷新所有 App 小部件。
                break;
            case "xyz.alvomex.wuster.NEXT_DAY": //显示下一天
                AppWidgetManager gr = AppWidgetManager.getInstance(context); //获取 AppWidgetManager
                ListRemoteViewsFactory.tomorrowSuppressed = true;
                // showingTomorrow is static, so the toggle is shared: other widgets also show the
                // toggled day the next time their lists reload, although only this widget is
                // rebuilt now.
                ListRemoteViewsFactory.showingTomorrow = !ListRemoteViewsFactory.showingTomorrow;
                gr.updateAppWidget(widgetId, buildViews(context, widgetId)); //更新指定的 App 小部件视图
                gr.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_dayListView); //通知 AppWidgetManager 更新指定的 App 小部件中的列表视图
                break;
            case "xyz.alvomex.wuster.ALARM": //闹钟
                ListRemoteViewsFactory.tomorrowSuppressed = false;
                ListRemoteViewsFactory.showingTomorrow = false; //重置 showingTomorrow 和 tomorrowSuppressed 标志
                refreshAll(context);
                break;
        }
        // The superclass dispatches standard widget actions to onUpdate, onDeleted, onEnabled and
        // onDisabled; the custom actions match none of them.
        super.onReceive(context, intent); //调用父类的 onReceive 方法，保证继承链的正常执行
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { //小部件更新
        log("onUpdate:" + Arrays.toString(appWidgetIds));
        // Only tomorrowSuppressed is reset here; showingTomorrow keeps its value across system
        // updates.
        ListRemoteViewsFactory.tomorrowSuppressed = false; //重置显示课程的标志
        updateWidgets(context, appWidgetManager, appWidgetIds); //调用 updateWidgets 方法来处理实际的小部件更新
    }

    /**
     * Finds the next time slot of the day and keeps a single exact alarm pending that sends the
     * ALARM broadcast back to this provider.
     */
    public static class AlarmScheduler { //小部件时间线

        public final Context context;
        public final Integer[] times;

        public AlarmScheduler(Context context) { //获取时间线
            this.context = context;
            if (AppPrefs.prefs == null)
                AppPrefs.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The slots are read once from the campusArea preference when the scheduler is built;
            // a later change applies only to the next scheduler.
            times = buildTimeSlots();
        }

        public long nextAlarmTime() {
            int now = DateUtils.nowHourMinute(); //获取当前时间的小时和分钟表示
            int next = 0;
            // The slots are HHmm integers in ascending order, so the first one later than now is
            // the next slot. At 1005 with campusArea 0 it picks 1015; if no slot is later, next
            // stays 0.
            for (int n : times) { //遍历 times 数组中的每个时间点
                if (n > now) { //如果当前时间点 n 大于当前时间 now，说明下一个闹钟时间找到了
                    next = n; //将 next 设置为当前时间点 n
                    break;
                }
            }
            return toMillis(next);
        }

        /**
         * 根据不同的校区计算每一个时间点
         *
         * @return 定义好每一个时间点的数组
         */
        public Integer[] buildTimeSlots() { //构建时间线
            List<Integer> list = new ArrayList<>();
            int area = AppPrefs.prefs.getInt("campusArea", 0); //校区的值，默认为 0
            // Area 0 picks the first value of each of the four conditionals and any other area the
            // second; from 1400 onward both lists are identical.
            boolean zh = area == 0; //如果 area 为 0，则 zh 为 true，否则为 false
            list.add(zh ? 820 : 800); //添加时间点到 list 中
            list.add(zh ? 1000 : 940);
            list.add(zh ? 1015 : 1010);
            list.add(zh ? 1155 : 1150);
            list.add(1400);
            list.add(1540);
            list.add(1600);
            list.add(1735);
            list.add(1900);
            list.add(2040);
            list.add(2050);
            list.add(2230);
            return list.toArray(new Integer[0]); //将 list 转换为数组返回
        }

        public void scheduleAlarm() {
            if (context == null)
                return;

            long timeMillis = nextAlarmTime(); //获取下一个闹钟时间的毫秒表示
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); //获取 AlarmManager
            if (alarmManager == null) {
                logMessage("alarmManager Null"); //AlarmManager 为空，则输出日志并返回
                return;
            }
            try {
                Intent intent = new Intent(context, DayScheduleWidget.class); //启动 DayScheduleWidget
                intent.putExtra("id", 99); //在 Intent 中传递额外参数 id
                intent.setAction("xyz.alvomex.wuster.ALARM"); //设置 Intent 的动作
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 99, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); //获取 PendingIntent
                // The same component, action and request code 99 make this match any alarm set
                // earlier, so at most one stays pending.
                alarmManager.cancel(pendingIntent); //取消已有的闹钟
                // A time already past leaves no alarm pending, because the earlier one was just
                // cancelled.
                if (timeMillis < System.currentTimeMillis()) //如果下一个闹钟时间在当前时间之前，则直接返回
                    return;

                AppPrefs.prefs.edit().putLong("widgetAlarmTime", timeMillis).apply(); //将下一个闹钟时间存储到 AppPrefs 中
                // setExactAndAllowWhileIdle also fires in Doze idle mode. RTC, unlike RTC_WAKEUP,
                // does not wake a sleeping device, so delivery waits until the device next wakes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //设置精确的闹钟
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, timeMillis, pendingIntent);
                else
                    alarmManager.setExact(AlarmManager.RTC, timeMillis, pendingIntent);

                alarmTimeText = DateUtils.formatMillis(timeMillis, "MM-dd HH:mm"); //设置闹钟时间的文本表示
                logMessage("Alarm set:time=" + alarmTimeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("DefaultLocale") //根据给定的时间点（HHmm 形式）计算对应的毫秒表示
        public final long toMillis(int time) {
            // For example, 1015 becomes "10:15", which is appended to today's date string and
            // parsed back into millis.
            String timeStr = String.format("%02d:%02d", time / 100, time % 100); //将时间转换为字符串表示
            String nowStr = DateUtils.formatNow(DateUtils.dateFormat); //获取当前日期的字符串表示
            nowStr += " " + timeStr;
            // The added 200 ms places the alarm just after the slot's minute begins.
            long timeMillis = DateUtils.parseMillis(nowStr, DateUtils.dateFormat + " HH:mm") + 200; //将字符串表示的日期时间转换成毫秒表示
            // A 0 from nextAlarmTime means no slot is left today. Today's 00:00 plus 200 ms plus
            // 86405000 ms (one day and five seconds) lands at 00:00:05.2 after the coming
            // midnight.
            return time == 0 ? timeMillis + 86405000 : timeMillis;
        }
    }

}
