package dao;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import xyz.alvomex.wuster.entity.Lesson;

/**
 * Lesson access, filtered by semester and student id (the lesson's studentId column); the week
 * queries take the week as a plain int.
 */
public interface LessonDao {

    void insertLesson(Lesson lesson);

    void insertLessons(List<Lesson> array);

    /**
     * positions is varargs, so a caller may pass no positions at all.
     */
    Lesson[] findLessonsByWeek(int week, String semester, String studentId, int ...positions);

    Lesson[] findLessonsInRange(String semester, String studentId, int week, int position);

    Lesson[] queryLessons(String studentId, String semester, int week, int day);

    String[] listCourseNames(String studentId, String semester);

    int countByCourse(String studentId, String semester);

    int countLessons(int week, String studentId, String semester);

    void deleteByTeacher(String studentId);

    void deleteBySemester(String semester);

    void deleteByCourse(String studentId, String course);

    void updateLessons(Lesson... lessons);

    void deleteLesson(Lesson lesson);

    void clearLessons();

    /**
     * The async loaders take the same semester and student filters as the synchronous queries.
     */
    Single<List<Lesson>> loadLessonsByWeekAsync(int week, String semester, String studentId);

    Single<Lesson[]> loadLessonArrayAsync(String semester, String studentId);

    Single<List<Lesson>> loadLessonsAsync(String semester, String studentId);
}
