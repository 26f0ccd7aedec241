package dao;

import gb.s_2;

import java.util.List;

import xyz.alvomex.wuster.entity.Lesson;

/**
 * Lesson access, filtered by semester and teacher; the week-range queries take both bounds as
 * plain ints.
 */
public interface LessonDao {

    void insertLesson(Lesson lesson);

    void insertLessons(List<Lesson> array);

    /**
     * activeDays is varargs, so a caller may pass no days at all.
     */
    Lesson[] findLessonsByWeek(int weekAt, String semester, String teacher, int ...activeDays);

    Lesson[] findLessonsInRange(String semester, String teacher, int weekBegin, int weekEnd);

    Lesson[] queryLessons(String semester, String teacher, int weekBegin, int weekEnd);

    String[] listCourseNames(String semester, String teacher);

    int countByCourse(String semester, String course);

    int countLessons(int week, String semester, String teacher);

    void deleteByTeacher(String teacher);

    void deleteBySemester(String semester);

    void deleteByCourse(String semester, String course);

    void updateLessons(Lesson... lessons);

    void clearLessons();

    /**
     * The async loaders take the same semester and teacher filters as the synchronous queries.
     */
    s_2<List<Lesson>> loadLessonsByWeekAsync(int week, String semester, String teacher);

    s_2<Lesson[]> loadLessonArrayAsync(String semester, String teacher);

    s_2<List<Lesson>> loadLessonsAsync(String semester, String teacher);
}
