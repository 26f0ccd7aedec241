/*
 * Keeps rows of the week table (week, count, beginDate, semester) and exposes them as LiveData.
 * insertWeeks and clear each run in their own transaction, the first through an insert-or-replace
 * adapter and the second through a shared delete statement. observeAllWeeks registers a query with
 * Room's invalidation tracker, which runs it again after any change to week and rebuilds the full
 * list. An insert or a clear therefore reaches observers without a manual refresh.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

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
import java.util.concurrent.Callable;

import xyz.alvomex.wuster.entity.Week;

public final class WeekDaoImpl implements WeekDao {
    /**
     * Backing database, also reached from the observer Callable through getDatabase.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Week> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Week> updateAdapter;

    public final SharedSQLiteStatement deleteAllStatement;

    public WeekDaoImpl(RoomDatabase database) {
        this.database = database;
        // A row that conflicts with an existing one replaces it rather than being rejected.
        this.insertionAdapter = new EntityInsertionAdapter<Week>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Week` (`week`,`count`,`beginDate`,`semester`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Week entity) {
                stmt.bindLong(1, entity.getWeek());
                stmt.bindLong(2, entity.getCount());
                // beginDate is a primitive long stored as is, with no converter, unlike the Date
                // fields of Semester and Vacation.
                stmt.bindLong(3, entity.getBeginDate());
                // semester is the only column here that is bound as NULL when its value is null.
                if (entity.getSemester() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getSemester());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Week>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Week` SET `week` = ?,`count` = ?,`beginDate` = ?,`semester` = ? WHERE `week` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Week entity) {
                stmt.bindLong(1, entity.getWeek());
                stmt.bindLong(2, entity.getCount());
                stmt.bindLong(3, entity.getBeginDate());
                if (entity.getSemester() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getSemester());
                }
                stmt.bindLong(5, entity.getWeek());
            }
        };
        // Deletes every row, whatever its semester.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from week";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Static accessor that the Callable in observeAllWeeks uses to reach this instance's database.
     */
    public static RoomDatabase getDatabase(WeekDaoImpl weekDaoImpl) {
        return weekDaoImpl.database;
    }

    @Override
    public void insertWeeks(final Week... weeks) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole array goes in within one transaction, so a failure on any week rolls all
            // of them back.
            insertionAdapter.insert(weeks);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // Acquired before the transaction and released after endTransaction in finally, so the
        // statement is returned even if the delete fails.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<List<Week>> observeAllWeeks() {
        // With no ORDER BY, list order is whatever SQLite returns; callers that need weeks in
        // order must sort them.
        final String _sql = "Select * from week";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches the week table and re-runs call() after each change; false means the query is
        // not run inside a transaction.
        return database.getInvalidationTracker().createLiveData( new String[]{"week"}, false, new Callable<List<Week>>() {
            @Override
            public List<Week> call() throws Exception {
                final Cursor _cursor = DBUtil.query(WeekDaoImpl.getDatabase(WeekDaoImpl.this), _statement, false, null);
                try {
                    final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
                    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                    final int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
                    final int _cursorIndexOfSemester = CursorUtil.getColumnIndexOrThrow(_cursor, "semester");
                    final List<Week> _result = new ArrayList<Week>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Week _item;
                        final int _tmpWeek;
                        _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
                        final int _tmpCount;
                        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        final long _tmpBeginDate;
                        _tmpBeginDate = _cursor.getLong(_cursorIndexOfBeginDate);
                        final String _tmpSemester;
                        if (_cursor.isNull(_cursorIndexOfSemester)) {
                            _tmpSemester = null;
                        } else {
                            _tmpSemester = _cursor.getString(_cursorIndexOfSemester);
                        }
                        // Week is built through its constructor from all four columns, so every
                        // column is read before the object exists.
                        _item = new Week(_tmpWeek,_tmpCount,_tmpBeginDate,_tmpSemester);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only this run's cursor is closed; the statement is kept for later runs.
                    _cursor.close();
                }
            }

            // Releases the shared query when the Callable is finalized, since every re-run reuses
            // it.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }
}
