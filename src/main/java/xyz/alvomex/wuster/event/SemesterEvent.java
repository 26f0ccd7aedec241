package xyz.alvomex.wuster.event;

import xyz.alvomex.wuster.entity.Semester;

/**
 * The array is stored as passed.
 */
public class SemesterEvent {

    public Semester[] semesters;

    public SemesterEvent(Semester[] semesters) {
        this.semesters = semesters;
    }

}
