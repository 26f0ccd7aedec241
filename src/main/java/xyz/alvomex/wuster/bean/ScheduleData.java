/*
 * Carries the result of loading one timetable week to the page, in public fields with no logic of
 * their own.
 */
package xyz.alvomex.wuster.bean;

import java.util.ArrayList;
import java.util.Map;

import xyz.alvomex.wuster.entity.Lesson;

/**
 * One week of the timetable as the schedule page loads it: the week's lessons by cell position,
 * the lessons of other weeks that would show in the free cells, and the facts that choose the hint
 * to show (no lesson this week, this week's lessons are over, how many lesson rows the semester
 * has).
 */
public class ScheduleData {

    /**
     * Keyed by cell position; each cell can hold several lessons.
     */
    public Map<Integer, ArrayList<Lesson>> lessonMap;
    public Lesson[] otherLessons;
    public int allScheduleRow;
    public boolean isWeekLessonEmpty, isWeekLessonEnd;
}
