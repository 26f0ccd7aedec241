/*
 * Mutable holder for a class schedule result: a semester, a count, a message, an update time and a
 * cache flag. Nothing is set at construction, so each field keeps its default (null, 0 or false)
 * until its setter runs.
 */
package xyz.alvomex.wuster.event;

import xyz.alvomex.wuster.entity.Semester;

public class ClassScheduleData {

    private Semester semester;

    private int count;

    private String msg;

    private String updateTime;

    /**
     * Defaults to false; read through isCache() and written through setCache().
     */
    private boolean isCache;

    public int getCount() {
        return count;
    }

    public String getMsg() {
        return msg;
    }

    public Semester getSemester() {
        return semester;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSemester(Semester semester) {
        this.semester = semester;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
