/*
 * Holds the semester and vacation arrays from one date query, or only a status code when the query
 * failed. The array constructor sets status 0, while the error constructor leaves both arrays
 * null, so callers check getStatus before reading them.
 */
package xyz.alvomex.wuster.bean;

import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Vacation;

public class DateInfo {
    private Semester[] semesters;
    private Vacation[] vacations;
    private final int status;

    public DateInfo(int error) {
        status = error;
    }

    public Semester[] getSemesters() {
        return semesters;
    }

    public int getStatus() {
        return status;
    }

    public Vacation[] getVacations() {
        return vacations;
    }

    public DateInfo(Semester[] semesters, Vacation[] vacations) {
        status = 0;
        this.semesters = semesters;
        this.vacations = vacations;
    }
}
