/*
 * Immutable record of one week: its number, a count, its start in epoch milliseconds and a
 * semester name, all fixed by the constructor.
 */
package xyz.alvomex.wuster.entity;

import java.io.Serializable;

public class Week implements Serializable {

    private final int week; // 周数
    private final long beginDate; // 此周开始日期
    private final String semester;
    private final int count;

    /**
     * Arguments come as week, count, beginDate, semester, which differs from the field order.
     */
    public Week(int week, int count, long beginDate, String semester) {
        this.week = week;
        this.beginDate = beginDate;
        this.semester = semester;
        this.count = count;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public int getCount() {
        return count;
    }

    public String getSemester() {
        return semester;
    }

    public int getWeek() {
        return week;
    }
}
