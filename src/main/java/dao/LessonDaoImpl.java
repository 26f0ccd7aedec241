/*
 * Implements the lesson DAO over a Room database. The fixed inserts, updates and deletes are
 * prepared once in the constructor and reused. Queries acquire a RoomSQLiteQuery per call, bind
 * it, read the cursor through readLessons and release it. Synchronous methods run on the calling
 * thread and wrap writes in a transaction, while the Single loaders run their query only when
 * subscribed. Reads that filter by week test startWeek<=week AND endWeek>=week, and grid reads add
 * position>0 to leave out lessons without a cell.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.alvomex.wuster.entity.Lesson;

/**
 * Lessons belong to a student (studentId) and a semester. A lesson runs from startWeek to endWeek,
 * both inclusive, in one cell of the weekly grid: position = (section - 1) * 7 + day, Monday 1 to
 * Sunday 7, so position % 7 is the day with Sunday as 0. Position 0 is a lesson with no cell.
 */
public final class LessonDaoImpl implements LessonDao {
    /**
     * All statements and transactions go through this database, and every adapter below is tied to
     * it.
     */
    public final RoomDatabase database;

    /**
     * Prepared once; the adapter reuses its compiled statement for each insert.
     */
    public final EntityInsertionAdapter<Lesson> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Lesson> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<Lesson> updateAdapter;

    public final SharedSQLiteStatement deleteByStudentStatement;

    public final SharedSQLiteStatement deleteBySemesterStatement;

    public final SharedSQLiteStatement deleteByCourseStatement;

    public final SharedSQLiteStatement deleteAllStatement;

    public LessonDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Lesson>(database) {
            // OR REPLACE means a lesson whose id already exists replaces that whole row, so
            // re-inserting an edited lesson overwrites it rather than failing.
            @Override
            public String createQuery() {
                // The id is generated: a lesson with id 0 gets the next free id.
                return "INSERT OR REPLACE INTO `Lesson` (`id`,`semester`,`name`,`teacher`,`classRoom`,`className`,`startWeek`,`endWeek`,`position`,`visible`,`type`,`span`,`bgColor`,`studentId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Lesson entity) {
                bindLesson(stmt, entity);
            }
        };
        // Deletes by id alone; no other field of the passed lesson is read.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Lesson>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Lesson` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Lesson entity) {
                stmt.bindLong(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Lesson>(database) {
            @Override
            public String createQuery() {
                // Fifteen placeholders: fourteen SET values in the insert's column order, then the
                // id for WHERE. OR ABORT stops the statement on a constraint conflict and undoes
                // its changes.
                return "UPDATE OR ABORT `Lesson` SET `id` = ?,`semester` = ?,`name` = ?,`teacher` = ?,`classRoom` = ?,`className` = ?,`startWeek` = ?,`endWeek` = ?,`position` = ?,`visible` = ?,`type` = ?,`span` = ?,`bgColor` = ?,`studentId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Lesson entity) {
                bindLesson(stmt, entity);
                // Index 15 gets the same id as column 1, so an update finds the row by id and
                // never moves it to another id.
                stmt.bindLong(15, entity.getId());
            }
        };
        // The type constant is joined into the SQL text, so only studentId is bound and
        // executeDelete receives one argument.
        this.deleteByStudentStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only the student's imported experiment lessons; the experiment import and its
                // logout both clear these.
                return "DELETE FROM lesson WHERE studentId=? AND type=" + Lesson.TYPE_EXPERIMENT;
            }
        };
        this.deleteBySemesterStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes the semester's lessons for every student.
                return "DELETE FROM lesson WHERE semester=?";
            }
        };
        // Three placeholders, bound in order: student, name, then the excluded type, which
        // deleteByCourse passes as the text of Lesson.TYPE_WEB.
        this.deleteByCourseStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Every lesson of that name for the student, in any semester, but the imported ones.
                return "DELETE FROM lesson WHERE studentId=? AND name=? AND type!=?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so this empties the table for all students and semesters.
                return "DELETE FROM lesson";
            }
        };
    }

    /**
     * These queries use no type converters, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Binds the fourteen columns in table order. The getters of teacher, classRoom and className
     * return the "unknown" text for an empty value, and that text is what is stored.
     */
    private static void bindLesson(SupportSQLiteStatement stmt, Lesson entity) {
        // Column 1 is the id. The insert's nullif turns 0 into a new id, while the update binds it
        // as is.
        stmt.bindLong(1, entity.getId());
        bindText(stmt, 2, entity.getSemester());
        bindText(stmt, 3, entity.getName());
        bindText(stmt, 4, entity.getTeacher());
        bindText(stmt, 5, entity.getClassRoom());
        bindText(stmt, 6, entity.getClassName());
        stmt.bindLong(7, entity.getStartWeek());
        stmt.bindLong(8, entity.getEndWeek());
        stmt.bindLong(9, entity.getPosition());
        // Booleans are stored as 1 and 0, and readLessons turns any non-zero value back into true.
        stmt.bindLong(10, entity.isVisible() ? 1 : 0);
        stmt.bindLong(11, entity.getType());
        stmt.bindLong(12, entity.getSpan());
        bindText(stmt, 13, entity.getBgColor());
        bindText(stmt, 14, entity.getStudentId());
    }

    /**
     * Null strings are bound with bindNull, so the column stores SQL NULL and reads back as null.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Same rule for a query being built; every read below uses it.
     */
    private static void bindText(RoomSQLiteQuery query, int index, String value) {
        if (value == null) {
            query.bindNull(index);
        } else {
            query.bindString(index, value);
        }
    }

    /**
     * Maps every row of a SELECT * cursor; the type is fixed by the constructor.
     */
    private static List<Lesson> readLessons(Cursor _cursor) {
        // Columns are found by name, so the SELECT may list them in any order. A missing column
        // throws IllegalArgumentException.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSemester = CursorUtil.getColumnIndexOrThrow(_cursor, "semester");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfTeacher = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher");
        final int _cursorIndexOfClassRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "classRoom");
        final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
        final int _cursorIndexOfStartWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "startWeek");
        final int _cursorIndexOfEndWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "endWeek");
        final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
        final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "span");
        final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
        final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
        // getCount sizes the list up front. An empty cursor gives an empty list, never null.
        final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
        // moveToNext starts before the first row, so the loop visits each row once, in query
        // order.
        while (_cursor.moveToNext()) {
            final Lesson _item = new Lesson(_cursor.getInt(_cursorIndexOfType));
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setSemester(_cursor.isNull(_cursorIndexOfSemester) ? null : _cursor.getString(_cursorIndexOfSemester));
            _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            _item.setTeacher(_cursor.isNull(_cursorIndexOfTeacher) ? null : _cursor.getString(_cursorIndexOfTeacher));
            _item.setClassRoom(_cursor.isNull(_cursorIndexOfClassRoom) ? null : _cursor.getString(_cursorIndexOfClassRoom));
            _item.setClassName(_cursor.isNull(_cursorIndexOfClassName) ? null : _cursor.getString(_cursorIndexOfClassName));
            _item.setStartWeek(_cursor.getInt(_cursorIndexOfStartWeek));
            _item.setEndWeek(_cursor.getInt(_cursorIndexOfEndWeek));
            _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            _item.setVisible(_cursor.getInt(_cursorIndexOfVisible) != 0);
            _item.setSpan(_cursor.getInt(_cursorIndexOfSpan));
            _item.setBgColor(_cursor.isNull(_cursorIndexOfBgColor) ? null : _cursor.getString(_cursorIndexOfBgColor));
            _item.setStudentId(_cursor.isNull(_cursorIndexOfStudentId) ? null : _cursor.getString(_cursorIndexOfStudentId));
            _result.add(_item);
        }
        return _result;
    }

    /**
     * Runs a query synchronously, then closes the cursor and returns the statement to Room's pool
     * even when mapping throws. The statement must not be used after this call.
     */
    private List<Lesson> queryLessonList(RoomSQLiteQuery _statement) {
        // Room throws here if a coroutine transaction is open on this thread, where blocking calls
        // are not allowed.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            return readLessons(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private int queryCount(RoomSQLiteQuery _statement) {
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // COUNT(*) always yields one row; the 0 fallback covers a cursor with none.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds args to placeholders 1, 2 and so on, in order, runs the statement once in its own
     * transaction and hands it back for reuse. The number of args must match the statement's
     * placeholders.
     */
    private void executeDelete(SharedSQLiteStatement statement, String... args) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        for (int i = 0; i < args.length; i++) {
            bindText(_stmt, i + 1, args[i]);
        }
        // The transaction makes the delete all-or-nothing: endTransaction rolls back if
        // setTransactionSuccessful was not reached.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released in finally, so the shared statement is returned even when the delete
            // throws.
            statement.release(_stmt);
        }
    }

    /**
     * A Single that runs the query on subscription; the statement is released when the callable
     * is finalized, as Room's own Rx queries do.
     */
    private <T> Single<T> createSingle(final RoomSQLiteQuery _statement, final boolean asArray) {
        // fromCallable defers the work: the query runs on each subscription, on the subscriber's
        // thread, and reads the rows as they are at that moment.
        return Single.fromCallable(new Callable<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final List<Lesson> _list = readLessons(_cursor);
                    // asArray chooses between a Lesson[] and the list itself. The unchecked cast
                    // assumes T matches the caller's choice.
                    return (T) (asArray ? _list.toArray(new Lesson[0]) : _list);
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insertLesson(final Lesson lesson) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(lesson);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertLessons(final List<Lesson> array) {
        database.assertNotSuspendingTransaction();
        // All lessons go in one transaction, so if any insert throws, none of the list is kept.
        database.beginTransaction();
        try {
            insertionAdapter.insert(array);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The lessons of other weeks that the timetable shows greyed out: not running in this week,
     * and only in the cells that this week leaves free (the positions passed in are the taken ones).
     * Practical courses (position 0) have no cell.
     */
    @Override
    public Lesson[] findLessonsByWeek(final int week, final String semester, final String studentId, final int... positions) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Skips lessons running in the week (the NOT test) and the cells listed in positions. For
        // week 5 with positions 1 and 9, a weeks 1-4 lesson at position 2 is returned, but a weeks
        // 3-8 lesson is not, and neither is anything at 9.
        _stringBuilder.append("SELECT * FROM lesson WHERE semester=? AND studentId=? AND NOT (startWeek<=? AND endWeek>=?) AND position>0 AND position NOT IN (");
        // appendPlaceholders writes one ? per position, comma-separated; three positions give
        // "?,?,?".
        StringUtil.appendPlaceholders(_stringBuilder, positions.length);
        _stringBuilder.append(")");
        // Four fixed arguments plus one per position; positions bind from index 5 on.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 4 + positions.length);
        // A null semester or studentId binds as NULL, and semester=NULL is never true in SQL, so
        // such a call finds nothing.
        bindText(_statement, 1, semester);
        bindText(_statement, 2, studentId);
        _statement.bindLong(3, week);
        _statement.bindLong(4, week);
        int _argIndex = 5;
        for (int _item : positions) {
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        return queryLessonList(_statement).toArray(new Lesson[0]);
    }

    /**
     * The lessons in one cell of one week.
     */
    @Override
    public Lesson[] findLessonsInRange(final String semester, final String studentId, final int week, final int position) {
        // A lesson matches when week lies in startWeek..endWeek and it sits in this cell. For week
        // 3 at position 10 (section 2, Wednesday), a weeks 1-16 lesson there matches.
        final String _sql = "SELECT * FROM lesson WHERE semester=? AND studentId=? AND startWeek<=? AND endWeek>=? AND position=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        bindText(_statement, 1, semester);
        bindText(_statement, 2, studentId);
        _statement.bindLong(3, week);
        _statement.bindLong(4, week);
        _statement.bindLong(5, position);
        return queryLessonList(_statement).toArray(new Lesson[0]);
    }

    /**
     * The lessons of one day of a week, in section order; day is position % 7 (Sunday 0). Lessons
     * without a cell (position 0) belong to no day.
     */
    @Override
    public Lesson[] queryLessons(final String studentId, final String semester, final int week, final int day) {
        // position%7 maps Sunday to 0. Day 1 matches positions 1, 8 and 15 (Monday, sections 1 to
        // 3), and ORDER BY position sorts them by section.
        final String _sql = "SELECT * FROM lesson WHERE studentId=? AND semester=? AND startWeek<=? AND endWeek>=? AND position>0 AND position%7=? ORDER BY position";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        bindText(_statement, 1, studentId);
        bindText(_statement, 2, semester);
        _statement.bindLong(3, week);
        _statement.bindLong(4, week);
        _statement.bindLong(5, day);
        return queryLessonList(_statement).toArray(new Lesson[0]);
    }

    /**
     * The names of the practical courses, the lessons without a cell (position 0).
     */
    @Override
    public String[] listCourseNames(final String studentId, final String semester) {
        // Rows come back unsorted and may repeat a name if several lessons share it. A NULL name
        // stays null in the array.
        final String _sql = "SELECT name FROM lesson WHERE studentId=? AND semester=? AND position=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        bindText(_statement, 1, studentId);
        bindText(_statement, 2, semester);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // The array is sized from getCount before the loop, so it holds exactly one entry per
            // row.
            final String[] _result = new String[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                _result[_index] = _cursor.isNull(0) ? null : _cursor.getString(0);
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * All lesson rows of the student in the semester.
     */
    @Override
    public int countByCourse(final String studentId, final String semester) {
        // Counts rows with or without a cell, in any week; 0 when the student has nothing in the
        // semester.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM lesson WHERE studentId=? AND semester=?", 2);
        bindText(_statement, 1, studentId);
        bindText(_statement, 2, semester);
        return queryCount(_statement);
    }

    /**
     * The lessons running in the week; 0 marks a week without lessons.
     */
    @Override
    public int countLessons(final int week, final String studentId, final String semester) {
        // Only lessons with a cell are counted. Both ends are inclusive, so week 9 leaves out a
        // weeks 1-8 lesson and counts a weeks 9-16 lesson.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM lesson WHERE startWeek<=? AND endWeek>=? AND studentId=? AND semester=? AND position>0", 4);
        _statement.bindLong(1, week);
        _statement.bindLong(2, week);
        bindText(_statement, 3, studentId);
        bindText(_statement, 4, semester);
        return queryCount(_statement);
    }

    @Override
    public void deleteByTeacher(final String studentId) {
        // Runs the student-scoped delete, which removes only rows of type Lesson.TYPE_EXPERIMENT.
        executeDelete(deleteByStudentStatement, studentId);
    }

    @Override
    public void deleteBySemester(final String semester) {
        executeDelete(deleteBySemesterStatement, semester);
    }

    @Override
    public void deleteByCourse(final String studentId, final String course) {
        // The type is passed as the text of the integer constant. Lessons of Lesson.TYPE_WEB are
        // kept, and all others with that name are deleted.
        executeDelete(deleteByCourseStatement, studentId, course, String.valueOf(Lesson.TYPE_WEB));
    }

    @Override
    public void updateLessons(final Lesson... lessons) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handleMultiple runs the UPDATE once per lesson inside this one transaction. A lesson
            // whose id has no row changes nothing.
            updateAdapter.handleMultiple(lessons);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteLesson(final Lesson lesson) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(lesson);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clearLessons() {
        // No arguments are bound, as the statement has no placeholders.
        executeDelete(deleteAllStatement);
    }

    /**
     * The timetable's week: every lesson of the student and semester running in the week that has
     * a cell.
     */
    @Override
    public Single<List<Lesson>> loadLessonsByWeekAsync(final int week, final String semester, final String studentId) {
        // Both week binds take the same value for the inclusive range test. The query runs later,
        // at subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lesson WHERE startWeek<=? AND endWeek>=? AND semester=? AND studentId=? AND position>0", 4);
        _statement.bindLong(1, week);
        _statement.bindLong(2, week);
        bindText(_statement, 3, semester);
        bindText(_statement, 4, studentId);
        return createSingle(_statement, false);
    }

    @Override
    public Single<Lesson[]> loadLessonArrayAsync(final String semester, final String studentId) {
        // An empty suffix keeps every row of the semester, lessons without a cell included.
        return createSingle(semesterQuery(semester, studentId, ""), true);
    }

    /**
     * The lessons with a cell, which the exports give a time; the array loader has them all.
     */
    @Override
    public Single<List<Lesson>> loadLessonsAsync(final String semester, final String studentId) {
        // The suffix is appended to the WHERE; position>0 keeps only lessons with a cell.
        return createSingle(semesterQuery(semester, studentId, " AND position>0"), false);
    }

    private static RoomSQLiteQuery semesterQuery(String semester, String studentId, String cells) {
        // cells is pasted into the SQL text, so it must be a fixed fragment with no new
        // placeholders; the argument count stays 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lesson WHERE semester=? AND studentId=?" + cells, 2);
        bindText(_statement, 1, semester);
        bindText(_statement, 2, studentId);
        return _statement;
    }
}
