/*
 * Reads and writes the semester table through one Room database, turning Semester objects into SQL
 * rows and back. Inserts go through a prepared insertion adapter, while the wipe and the
 * current-semester switch use shared prepared statements built once in the constructor. The two
 * reads run plain queries and map each cursor row field by field. beginDate crosses the boundary
 * as a nullable long via Converters, and current as 0 or 1. Every write runs in its own
 * transaction, and every read closes its cursor and releases its query in a finally block.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.alvomex.wuster.entity.Converters;
import xyz.alvomex.wuster.entity.Semester;

public final class SemesterDaoImpl implements SemesterDao {
    /**
     * Every method opens its transactions, statements and queries against this one database.
     */
    public final RoomDatabase database;

    /**
     * Uses INSERT OR REPLACE, so a semester that conflicts with an existing row overwrites that
     * row instead of aborting the insert.
     */
    public final EntityInsertionAdapter<Semester> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Semester> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<Semester> updateAdapter;

    /**
     * Prepared once and reused: each call acquires it and must release it again so the next caller
     * can take it.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    /**
     * Holds the single UPDATE that moves the current flag; its one parameter is the semester name.
     */
    public final SharedSQLiteStatement setCurrentStatement;

    public SemesterDaoImpl(RoomDatabase  database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Semester>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Semester` (`name`,`grade`,`beginDate`,`current`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement  stmt, Semester entity) {
                // bindString is only given non-null names; a null name is bound as SQL NULL
                // instead.
                if (entity.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getName());
                }
                stmt.bindLong(2, entity.getGrade());
                final Long _tmp;
                // The date is stored as the long that Converters.dateToTimestamp returns, and a
                // null result leaves the column NULL.
                _tmp = Converters.dateToTimestamp(entity.getBeginDate());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                final int _tmp_1;
                // current is stored as 1 for true and 0 for false; both reads turn any nonzero
                // value back into true.
                _tmp_1 = entity.isCurrent() ? 1 : 0;
                stmt.bindLong(4, _tmp_1);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Semester>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Semester` WHERE `name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement  stmt, Semester entity) {
                if (entity.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getName());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Semester>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Semester` SET `name` = ?,`grade` = ?,`beginDate` = ?,`current` = ? WHERE `name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement  stmt, Semester entity) {
                if (entity.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getName());
                }
                stmt.bindLong(2, entity.getGrade());
                final Long _tmp;
                _tmp = Converters.dateToTimestamp(entity.getBeginDate());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                final int _tmp_1;
                _tmp_1 = entity.isCurrent() ? 1 : 0;
                stmt.bindLong(4, _tmp_1);
                if (entity.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getName());
                }
            }
        };
        // Removes every semester row in one statement, with no filter.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM semester";
                return _query;
            }
        };
        this.setCurrentStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // One pass over the whole table: rows whose name equals the bound value get
                // current=1 and all others get 0. For example, with rows A (current) and B,
                // binding B leaves A=0 and B=1, and a name that matches no row leaves every row at
                // 0.
                final String _query = "UPDATE semester SET current=CASE WHEN name=? THEN 1 ELSE 0 END";
                return _query;
            }
        };
    }

    /**
     * Lists the type converters this class needs from the database; the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it throws if it is.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        // The delete runs in its own transaction; if executeUpdateDelete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // endTransaction runs before the statement is released, and both are in finally so the
            // shared statement is returned even when the delete fails.
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void insertSemesters(final Semester... semesters) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All given semesters go in within this one transaction, so a failure on any of them
            // rolls back the whole batch; an empty array inserts nothing.
            insertionAdapter.insert(semesters);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Semester getCurrentSemester() {
        // LIMIT 1 yields a single row even if several are flagged current, and with no ORDER BY
        // the query does not fix which one is returned.
        final String _sql = "SELECT * FROM semester WHERE current=1 LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read; a missing
            // column throws instead of reading the wrong field.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "grade");
            final int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final Semester _result;
            // If no row is flagged current, the cursor is empty and the method returns null rather
            // than an empty Semester.
            if (_cursor.moveToFirst()) {
                _result = new Semester();
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setName(_tmpName);
                final int _tmpGrade;
                _tmpGrade = _cursor.getInt(_cursorIndexOfGrade);
                _result.setGrade(_tmpGrade);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfBeginDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfBeginDate);
                }
                // A NULL beginDate becomes a null Long, which is handed to
                // Converters.fromTimestamp to rebuild the date.
                _result.setBeginDate(Converters.fromTimestamp(_tmp));
                final boolean _tmpCurrent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfCurrent);
                _tmpCurrent = _tmp_1 != 0;
                _result.setCurrent(_tmpCurrent);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query sit in finally, so both are freed even
            // when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Semester> getAllSemesters() {
        // Names are compared as text in descending order, so for example a semester named b is
        // listed before one named a.
        final String _sql = "SELECT * FROM semester ORDER BY name DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "grade");
            final int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<Semester> _result = new ArrayList<Semester>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Semester _item;
                _item = new Semester();
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final int _tmpGrade;
                _tmpGrade = _cursor.getInt(_cursorIndexOfGrade);
                _item.setGrade(_tmpGrade);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfBeginDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfBeginDate);
                }
                _item.setBeginDate(Converters.fromTimestamp(_tmp));
                final boolean _tmpCurrent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfCurrent);
                _tmpCurrent = _tmp_1 != 0;
                _item.setCurrent(_tmpCurrent);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void setCurrentSemester(final String name) {
        // Checked before the shared statement is acquired, so a failing check leaves the statement
        // untaken.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = setCurrentStatement.acquire();
        // A null name binds NULL, and since name=NULL is never true in SQL, every row then gets
        // current=0.
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        // Binding happens before the transaction opens; the update, commit and statement release
        // then follow the same pattern as deleteAll.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            setCurrentStatement.release(_stmt);
        }
    }
}
