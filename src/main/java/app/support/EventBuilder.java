/*
 * A plain mutable holder. Setters store values unchecked and getters return them, so an unset time
 * reads 0 and unset text reads null.
 */
package app.support;

/**
 * One calendar event as ScheduleImporter fills it and CalendarHelper.insertEvent writes it.
 * Times are epoch milliseconds; a reminder of -2 minutes means none.
 */
public class EventBuilder {
    private String title;
    private String description;
    private String location;
    private long startMillis;
    private long endMillis;
    /**
     * Stored and returned as given, with no parsing; null until setRecurrenceRule is called.
     */
    private String rrule;
    /**
     * Starts at -2 so that an event built without setReminderMinutes carries no reminder. 0 is a
     * real value here, distinct from none.
     */
    private int reminderMinutes = -2;
    private int color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getStartMillis() {
        return startMillis;
    }

    /**
     * Named setStartTime, but it stores epoch milliseconds, which getStartMillis reads back.
     */
    public void setStartTime(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndTime(long endMillis) {
        this.endMillis = endMillis;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRecurrenceRule(String rrule) {
        this.rrule = rrule;
    }

    public int getReminderMinutes() {
        return reminderMinutes;
    }

    public void setReminderMinutes(int reminderMinutes) {
        this.reminderMinutes = reminderMinutes;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
