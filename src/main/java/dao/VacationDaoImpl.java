/*
 * Stores Vacation rows (name, beginDate, day) in the vacation table and reads them back ordered by
 * beginDate. Writes go through an insert-or-replace adapter or a shared delete statement, each
 * inside its own transaction. getAllVacations reads the table once on the calling thread.
 * observeAllVacations wraps the same query and row mapping in an RxJava Flowable that Room runs
 * again and re-emits whenever the vacation table changes.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.alvomex.wuster.entity.Converters;
import xyz.alvomex.wuster.entity.Vacation;

public final class VacationDaoImpl implements VacationDao {
    /**
     * Used by every method; the Flowable's Callable reaches it through getDatabase.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Vacation> insertionAdapter;

    public final SharedSQLiteStatement deleteAllStatement;

    public VacationDaoImpl(RoomDatabase  database) {
        this.database = database;
        // A vacation that conflicts with an existing row replaces it instead of aborting the
        // batch.
        this.insertionAdapter = new EntityInsertionAdapter<Vacation>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Vacation` (`name`,`beginDate`,`day`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement  stmt, Vacation entity) {
                if (entity.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getName());
                }
                final Long _tmp;
                // beginDate is stored as the long from Converters.dateToTimestamp, or NULL when
                // that returns null.
                _tmp = Converters.dateToTimestamp(entity.getBeginDate());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                // day is a primitive value, bound directly as a long with no null case.
                stmt.bindLong(3, entity.getDay());
            }
        };
        // Shared statement that empties the table; it is acquired and released around each
        // deleteAll call.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM vacation";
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

    /**
     * Static accessor that the Callable in observeAllVacations uses to reach this instance's
     * database.
     */
    public static RoomDatabase getDatabase(VacationDaoImpl vacationDaoImpl) {
        return vacationDaoImpl.database;
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // Acquired before the transaction and released after endTransaction in finally, so the
        // statement is returned even if the delete throws and is rolled back.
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
    public void insertVacations(final Vacation... vacations) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // One transaction covers the whole array, so a failing row rolls back every row of the
            // call.
            insertionAdapter.insert(vacations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Vacation> getAllVacations() {
        // Ascending by beginDate; SQLite sorts NULL values before all others, so vacations with no
        // date come first.
        final String _sql = "SELECT * FROM vacation ORDER BY beginDate";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
            final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
            // An empty table gives an empty list, not null.
            final List<Vacation> _result = new ArrayList<Vacation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Vacation _item;
                _item = new Vacation();
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfBeginDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfBeginDate);
                }
                // A NULL column becomes a null Long before Converters.fromTimestamp rebuilds the
                // date.
                _item.setBeginDate(Converters.fromTimestamp(_tmp));
                final int _tmpDay;
                _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                _item.setDay(_tmpDay);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<List<Vacation>> observeAllVacations() {
        final String _sql = "SELECT * FROM vacation ORDER BY beginDate";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // RxRoom emits a fresh list when subscribed and again after each change to the vacation
        // table; false means the query is not wrapped in a transaction.
        return RxRoom.createFlowable(database, false, new String[]{"vacation"}, new Callable<List<Vacation>>() {
            @Override
            public List<Vacation> call() throws Exception {
                // Each run reuses the same statement, so only this run's cursor is closed at the
                // end.
                final Cursor _cursor = DBUtil.query(VacationDaoImpl.getDatabase(VacationDaoImpl.this), _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
                    final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
                    final List<Vacation> _result = new ArrayList<Vacation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Vacation _item;
                        _item = new Vacation();
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.setName(_tmpName);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfBeginDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfBeginDate);
                        }
                        _item.setBeginDate(Converters.fromTimestamp(_tmp));
                        final int _tmpDay;
                        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                        _item.setDay(_tmpDay);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the shared query once the Callable is finalized, because each emission
            // reuses it.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }
}
