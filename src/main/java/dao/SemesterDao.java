/*
 * Declares semester storage: bulk insert, wipe all, read the current or every semester, and mark
 * one as current.
 */
package dao;

import java.util.List;

import xyz.alvomex.wuster.entity.Semester;

public interface SemesterDao {

    void insertSemesters(Semester... semesters);

    void deleteAll();

    Semester getCurrentSemester();

    List<Semester> getAllSemesters();

    void setCurrentSemester(String name);
}
