/*
 * A named holiday given by its first day and length in days, with an end time computed from both;
 * by default it begins at the epoch and lasts zero days.
 */
package xyz.alvomex.wuster.entity;

import app.support.DateUtils;

import java.util.Date;

public class Vacation {

    private String name = "";
    private Date beginDate = new Date(0);
    private int day = 0;

    public Date getBeginDate() {
        return beginDate;
    }

    public long getBeginDateLong() {
        return beginDate.getTime();
    }

    public String getBeginDateString() {
        return DateUtils.formatDate(beginDate);
    }

    public int getDay() {
        return day;
    }

    public long getEndDateLong() {
        // Yields the start of the last day: three days from begin B give B plus two days of
        // milliseconds, and zero days give one day before B. The 24L keeps the product in long
        // arithmetic.
        return beginDate.getTime() + (day - 1) * 24L * 60 * 60 * 1000;
    }

    public String getName() {
        return name;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setName(String name) {
        this.name = name;
    }
}
