/*
 * Writes events into the Android calendar provider under an app-owned local calendar account.
 * insertEvent finds or creates that calendar through getCalendarId, which tries queryCalendarId
 * and falls back to createLocalCalendar. It then fills the event row via fillEventValues, which
 * builds the recurrence text with buildRrule and RecurrenceFormat, and finally adds an optional
 * reminder row. buildRrule works through the static ruleBuilder shared by every call. The create
 * and delete paths return -2 when WRITE_CALENDAR is not granted on API 23 and above.
 */
package app.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日 历 数 据 库 工 具 类
 */
@SuppressLint("MissingPermission")
public class CalendarHelper {

    // 日程名
    public static String calendarName = "Wuster";
    // 日程账户名
    public static String accountName = "com.example.wuster";
    // 日程账户显示名
    public static String calendarDisplayName = "Wuster日程账户";
    /**
     * Scratch buffer shared by every buildRrule call; it is emptied at the start of each call and
     * its content is copied out with toString.
     */
    public static final StringBuilder ruleBuilder = new StringBuilder();

    /**
     * Formats millisecond timestamps into the date and weekday pieces of an RRULE string.
     */
    public static class RecurrenceFormat {
        /**
         * Formats in the device's default time zone, so the date is the local calendar day of the
         * timestamp.
         */
        public static String formatDate(long toUntilTime) {
            Date date = new Date(toUntilTime);
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            return sdf.format(date);
        }

        public static String formatUntil(long toUntilTime) {
            // Appends end-of-day 23:59:59 with the UTC marker to the yyyyMMdd date, giving UNTIL
            // text in the form yyyyMMddT235959Z.
            return formatDate(toUntilTime) + "T235959Z";
        }

        /**
         * Returns 1–31 in the default time zone; buildRrule appends it after the BYMONTHDAY= key.
         */
        public static int getDayOfMonth(long toUntilTime) {
            Date date = new Date(toUntilTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_MONTH);
        }

        public static String getWeekday(long toUntilTime) {
            Date date = new Date(toUntilTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). Subtracting 1 gives 0–6, which
            // weekdayCode maps to SU through SA; for example, a Thursday gives 5 − 1 = 4, which
            // maps to "TH".
            int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            return weekdayCode(index < 0 ? 0 : index);
        }

        /**
         * Maps 0–6 to the two-letter RFC 5545 weekday codes starting at Sunday; any other index
         * yields null.
         */
        public static String weekdayCode(int index) {
            switch (index) {
                case 0:
                    return "SU";
                case 1:
                    return "MO";
                case 2:
                    return "TU";
                case 3:
                    return "WE";
                case 4:
                    return "TH";
                case 5:
                    return "FR";
                case 6:
                    return "SA";
                default:
                    return null;
            }
        }
    }

    /* *************************** 事件操作 **************************** */


    /**
     * 插入一条事件
     */
    public static boolean insertEvent(Context context, EventBuilder insertEvent) {

        // b is never changed, so every failure path returns false directly and reaching the end
        // means both inserts succeeded.
        boolean b = true;
        // 获取日历账户id
        long calId = getCalendarId(context);

        Uri uri_events = CalendarContract.Events.CONTENT_URI;
        Uri uri_reminders = CalendarContract.Reminders.CONTENT_URI;

        ContentValues values = new ContentValues();
        // getCalendarId returns an existing id, a newly created one, or -1 or -2 when creation
        // failed or permission is missing.
        values.put(CalendarContract.Events.CALENDAR_ID, calId);

        fillEventValues(insertEvent, values);

        ContentResolver cr = context.getContentResolver();
        // insert returns null when the provider rejects the row, which ends the method with false
        // before any reminder is written.
        Uri uri_values = cr.insert(uri_events, values);

        if (uri_values == null) {
            return false;
        }

        int minutes = insertEvent.getReminderMinutes();
        // A reminder minute value of -2 means no reminder row is written; any other value adds an
        // alert reminder that many minutes before the start.
        if (-2 != minutes) {
            long id = ContentUris.parseId(uri_values);
            ContentValues contentVal = new ContentValues();
            contentVal.put(CalendarContract.Reminders.EVENT_ID, id);
            contentVal.put(CalendarContract.Reminders.MINUTES, minutes);
            contentVal.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // If this second insert fails, the event row written above stays in the calendar while
            // the method returns false.
            uri_values = cr.insert(uri_reminders, contentVal);
            if (uri_values == null) {
                return false;
            }
        }
        return b;
    }

    @SuppressLint("Range")
    public static long queryCalendarId(Context context) {
        // Matches on account_name only, so any calendar row with the same account name counts.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                "((account_name = ?))", new String[]{accountName}, null);
        long id = -1;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Takes the _ID of the first matching row, read through getInt. The cursor is
                    // closed in finally even if reading throws, and the result stays -1 when
                    // nothing matched or the cursor is null.
                    id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns an existing calendar id when one is found (id ≥ 0); otherwise it creates one and
     * passes on its id or error code.
     */
    public static long getCalendarId(Context context) {
        long id = queryCalendarId(context);
        System.out.println("checkAccount==========:" + id);
        if (id >= 0) {
            return id;
        }
        return createLocalCalendar(context);
    }

    /**
     * Creates a local, visible, syncing calendar owned by accountName with the Asia/Shanghai time
     * zone. It returns the new row id, -1 when the provider returns no URI, or -2 without
     * permission on API 23 and above.
     */
    public static long createLocalCalendar(Context context) {
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, calendarName);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#515bd4"));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        Integer enabled = 1;
        values.put(CalendarContract.Calendars.VISIBLE, enabled);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "Asia/Shanghai");
        values.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, enabled);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, enabled);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, enabled);
        values.put(CalendarContract.Calendars.MAX_REMINDERS, 8);
        values.put(CalendarContract.Calendars.ALLOWED_REMINDERS, "0,1,2,3,4");
        values.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, "0,1,2");
        values.put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, "0,1,2");
        // Creating calendar rows goes through the provider's sync-adapter path, so the URI carries
        // CALLER_IS_SYNCADAPTER plus account name and type query parameters.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "calendar_location")
                .build();
        Uri result = null;

        // Runtime permission checks exist only from API 23; below that the insert runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) !=
                    PackageManager.PERMISSION_GRANTED) {
                return -2;
            }

            result = context.getContentResolver().insert(calendarUri, values);
        } else {
            result = context.getContentResolver().insert(calendarUri, values);
        }
        // parseId reads the trailing numeric segment of the returned row URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Removes every calendar row with this account name and the local account type. It returns the
     * deleted row count, or -2 when write permission is missing on API 23 and above.
     */
    public static int deleteLocalCalendar(Context context) {
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        int rows = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) !=
                    PackageManager.PERMISSION_GRANTED) {
                return -2;
            }
            rows = context.getContentResolver().delete(calendarUri,
                    "((account_name = ?) AND (account_type = ?))", new String[]{accountName, CalendarContract.ACCOUNT_TYPE_LOCAL});
        } else {
            rows = context.getContentResolver().delete(calendarUri,
                    "((account_name = ?) AND (account_type = ?))", new String[]{accountName, CalendarContract.ACCOUNT_TYPE_LOCAL});
        }
        return rows;
    }

    /**
     * Completes one of three known RRULE templates from the event's start and until times; any
     * other string, including one already complete, is returned unchanged. For example,
     * "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=" with a Wednesday start becomes
     * "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=WE;UNTIL=" followed by the yyyyMMddT235959Z text of
     * until.
     */
    public static String buildRrule(String rrule, long start, long until) {
        // Clears leftovers from the previous call, since the builder is shared.
        ruleBuilder.delete(0, ruleBuilder.length());
        switch (rrule) {
            // Templates with a fixed weekday only need the UNTIL date appended.
            case "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=TH;UNTIL=":
            case "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=TU;UNTIL=":
            case "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=WE;UNTIL=":
            case "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=SA;UNTIL=":
            case "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=SU;UNTIL=":
            case "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=MO;UNTIL=":
            case "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=FR;UNTIL=": {
                return ruleBuilder.append(rrule).append(RecurrenceFormat.formatUntil(until)).toString();
            }
            // The weekday is taken from the start time, so the event repeats on the day it begins.
            case "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=": {
                return ruleBuilder.append(rrule).append(RecurrenceFormat.getWeekday(start)).append(";UNTIL=").append(RecurrenceFormat.formatUntil(until)).toString();
            }
            // The template carries a space before '=' that is removed here, and the day of month
            // of the start time is appended after it.
            case "FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYMONTHDAY =": {
                return ruleBuilder.append(rrule.replace(" ", "")).append(RecurrenceFormat.getDayOfMonth(start)).append(";UNTIL=").append(RecurrenceFormat.formatUntil(until)).toString();
            }
        }
        return rrule;
    }

    /**
     * Copies an EventBuilder into provider columns. The timezone is fixed to Asia/Shanghai, a
     * reminder flag is set, the event is marked busy, and the event's end time doubles as the
     * recurrence UNTIL bound.
     */
    public static void fillEventValues(EventBuilder event, ContentValues values) {
        values.put(CalendarContract.Events.DTSTART, event.getStartMillis());
        values.put(CalendarContract.Events.DTEND, event.getEndMillis());
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
        // 0 is CalendarContract's STATUS_TENTATIVE value.
        values.put(CalendarContract.Events.STATUS, 0);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // RRULE is written only when the event has a rule; buildRrule receives the end millis as
        // its until time.
        if (event.getRrule() != null) {
            values.put(CalendarContract.Events.RRULE, buildRrule(event.getRrule(), event.getStartMillis(), event.getEndMillis()));
        }
    }
}
