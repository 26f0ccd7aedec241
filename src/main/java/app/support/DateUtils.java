/*
 * Converts between date strings, Date objects and epoch millis using two shared patterns,
 * dateFormat and dateTimeFormat, and builds display text such as relative times, ages and zodiac
 * signs. Parsing goes through parseDate, which returns the current time for empty or unparsable
 * input instead of failing. So formatRelativeString, parseMillis, yearsSince and zodiacOf all
 * treat bad input as "now".
 */
package app.support;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    /**
     * Uses the shared dateFormat pattern, so changing that static field changes the output here
     * and in every other caller.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Input in dateTimeFormat; unparsable text becomes the current time, which formatRelative
     * renders as the "just now" label.
     */
    public static String formatRelativeString(String string, boolean withTime) {
        return formatRelative(parseMillis(string, dateTimeFormat), withTime);
    }

    /**
     * Picks a label by comparing calendar fields with now. On the same day it shows "just now"
     * under one minute, otherwise HH:mm. One or two days back in the same year it shows the
     * yesterday or day-before label, other days in the same year show M/d, and other years show
     * yyyy/M/d. withTime adds " HH:mm" to every label except the same-day ones.
     */
    public static String formatRelative(long olddate, boolean withTime) {
        String newstr = null;
        Date old = new Date(olddate);
        try {

            String time = "";
            // The time suffix is built once and appended only in the non-same-day branches.
            if (withTime) {
                time = " " + formatMillis(olddate, "HH:mm");
            }
            GregorianCalendar cl = new GregorianCalendar();
            Date now = new Date();
            cl.setTime(now);
            int nowYear = cl.get(Calendar.YEAR);
            int nowMonth = cl.get(Calendar.MONTH) + 1;
            int nowDay = cl.get(Calendar.DAY_OF_MONTH);

            GregorianCalendar oldCl = new GregorianCalendar();
            oldCl.setTime(old);
            int oldYear = oldCl.get(Calendar.YEAR);
            int oldMonth = oldCl.get(Calendar.MONTH) + 1;
            int oldDay = oldCl.get(Calendar.DAY_OF_MONTH);

            if (nowYear == oldYear) {
                long diff = cl.getTimeInMillis() - oldCl.getTimeInMillis();

                // A future timestamp on today's date gives a negative diff, so it also shows as
                // "just now".
                if (nowMonth == oldMonth && nowDay == oldDay) {
                    if (diff < 60000) {//小于1分钟
                        newstr = "刚刚";
                    } else {
                        newstr = formatMillis(olddate, "HH:mm");
                    }
                } else {
                    // These hold now minus one and now minus two days; only their month and day
                    // are compared, since this branch already requires the same year.
                    GregorianCalendar oldDay1 = new GregorianCalendar();
                    GregorianCalendar oldDay2 = new GregorianCalendar();
                    oldDay1.add(Calendar.DAY_OF_MONTH, -1);
                    oldDay2.add(Calendar.DAY_OF_MONTH, -2);

                    if (oldMonth == oldDay1.get(Calendar.MONTH) + 1 && oldDay == oldDay1.get(Calendar.DAY_OF_MONTH)) {
                        newstr = "昨天" + time;
                    } else if (oldMonth == oldDay2.get(Calendar.MONTH) + 1 && oldDay == oldDay2.get(Calendar.DAY_OF_MONTH)) {
                        newstr = "前天" + time;
                    } else {
                        newstr = formatMillis(olddate, "M/d") + time;
                    }
                }
            } else {
                newstr = formatMillis(olddate, "yyyy/M/d") + time;
            }

        } catch (Exception ex) {
            // Any exception yields the literal text "null" rather than a null reference.
            System.err.println("计算出错：" + ex.getMessage());
            newstr = "null";
        }
        return newstr;
    }

    /**
     * Whole years elapsed since a yyyy-MM-dd date, as for an age. Empty input, unparsable input
     * (treated as now) and future dates all give 0.
     */
    public static Integer yearsSince(String day) {
        if (TextUtils.isEmpty(day)) return 0; // 如果输入的日期字符串为空，则返回0
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date birthDate = null;
        try {
            birthDate = simpleDateFormat.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (birthDate == null) birthDate = new Date();

        Calendar currentCalendar = Calendar.getInstance();
        Calendar birthDateCalendar = Calendar.getInstance();

        currentCalendar.setTime(new Date());
        birthDateCalendar.setTime(birthDate);

        if (birthDateCalendar.after(currentCalendar)) { // 如果出生日期在当前日期之后，则返回0
            return 0;
        }

        int year = currentCalendar.get(Calendar.YEAR) - birthDateCalendar.get(Calendar.YEAR);
        // A day-of-year earlier than the birth day-of-year means this year's anniversary has not
        // passed. For example, a 30-year gap with current day 150 and birth day 200 gives 30 − 1 =
        // 29.
        int dayOfYear = currentCalendar.get(Calendar.DAY_OF_YEAR) - birthDateCalendar.get(Calendar.DAY_OF_YEAR);

        if (dayOfYear < 0) { // 如果当前日期的年份天数小于出生日期的年份天数，则年份需要减1
            year--;
        }

        return year;
    }

    /**
     * Parses a yyyy-MM-dd date and picks a sign name from its month and day; empty or bad input
     * uses today's date.
     */
    public static String zodiacOf(String birthDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(birthDay, DateUtils.dateFormat));

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // zodiacDays[m−1] is the first day of month m that belongs to the next sign. Before it the
        // index is m−1, else m; for example, month 3, day 25 against cutoff 21 gives index 3.
        // Month 12 past its cutoff gives 12, which is why zodiacNames has 13 entries with the same
        // sign first and last.
        int index = day < zodiacDays[month - 1] ? month - 1 : month;
        return zodiacNames[index];
    }

    public static final int[] zodiacDays = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    public static final String[] zodiacNames = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};


    public static String formatNow(String format) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);//using china
        return formatMillis(calendar.getTimeInMillis(), format);
    }

    /**
     * Current time as an HHmm number, so 09:05 becomes 905.
     */
    public static int nowHourMinute() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);//using china
        return Integer.parseInt(formatMillis(calendar.getTimeInMillis(), "HHmm"));
    }


    public static String formatDay(long timestampInMilliseconds) {
        Date date = new Date(timestampInMilliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
        return sdf.format(date);
    }


    public static String formatMillis(long millis, String format) {
        Date date = new Date(millis);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // 格式化时间并赋值
        return sdf.format(date);
    }

    /**
     * Never returns null: empty input and parse failures both fall back to the current date.
     */
    public static Date parseDate(String dateString, String format) {
        if (TextUtils.isEmpty(dateString))
            return new Date();
        //  构造解析对象
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date date = null;
        try {
            // 格式化
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        // 返回
        return date;
    }

    public static long parseDefaultMillis(String dateString) {
        return parseMillis(dateString, DateUtils.dateFormat);
    }

    /**
     * Epoch millis of the parsed date; because parseDate falls back to now, bad input yields the
     * current time.
     */
    public static long parseMillis(String dateString, String format) {
        Date date = parseDate(dateString, format);
        return date == null ? 0 : date.getTime();
    }


    public static String nowDateTime() {
        return formatMillis(System.currentTimeMillis(), dateTimeFormat);
    }

    /**
     * Shared, mutable patterns read by several methods above; reassigning them changes parsing and
     * formatting everywhere.
     */
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static String dateFormat = "yyyy-MM-dd";

}
