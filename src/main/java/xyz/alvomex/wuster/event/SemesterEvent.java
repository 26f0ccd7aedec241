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

    /** The semester that the server marks current, or null. */
    public Semester current() {
        for (Semester semester : semesters) {
            if (semester.isCurrent()) return semester;
        }
        return null;
    }

}
