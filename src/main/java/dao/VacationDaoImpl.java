package dao;

import android.database.Cursor;

import b2.l0_2;
import b2.o0_2;
import b2.p_2;
import b2.r0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.alvomex.wuster.entity.Converters;
import xyz.alvomex.wuster.entity.Vacation;

/**
 * Vacations are only bulk-inserted, read in full, or wiped; there is no per-row delete or update.
 */
public final class VacationDaoImpl implements VacationDao {
    public final l0_2 database;

    public final p_2<Vacation> insertionAdapter;

    public final r0_2 deleteAllStatement;

    public VacationDaoImpl(l0_2  database) {
        this.database = database;
        this.insertionAdapter = new p_2<Vacation>(database) {
            @Override
            public String d() {
                // A conflicting row is replaced in full, not merged.
                return "INSERT OR REPLACE INTO `Vacation` (`name`,`beginDate`,`day`) VALUES (?,?,?)";
            }

            @Override
            public void g(f2.k_2  stmt, Vacation entity) {
                if (entity.getName() == null) {
                    stmt.e(1);
                } else {
                    stmt.c(1, entity.getName());
                }
                final Long _tmp;
                // beginDate is stored as a timestamp; a null converter result is stored as NULL.
                _tmp = Converters.dateToTimestamp(entity.getBeginDate());
                if (_tmp == null) {
                    stmt.e(2);
                } else {
                    stmt.a0(2, _tmp);
                }
                stmt.a0(3, entity.getDay());
            }
        };
        this.deleteAllStatement = new r0_2(database) {
            @Override
            public String d() {
                // No WHERE clause: this removes every vacation.
                final String _query = "DELETE FROM vacation";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Static access to the database for the query callable in observeAllVacations.
     */
    public static l0_2 getDatabase(VacationDaoImpl vacationDaoImpl) {
        return vacationDaoImpl.database;
    }

    @Override
    public void deleteAll() {
        database.d();
        final f2.k_2 _stmt = deleteAllStatement.a();
        database.e();
        try {
            _stmt.D();
            database.C();
        } finally {
            database.i();
            deleteAllStatement.f(_stmt);
        }
    }

    @Override
    public void insertVacations(final Vacation... vacations) {
        database.d();
        database.e();
        try {
            insertionAdapter.j(vacations);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public List<Vacation> getAllVacations() {
        // Ascending by beginDate. SQLite sorts NULL first, so vacations without a date lead the
        // list.
        final String _sql = "SELECT * FROM vacation ORDER BY beginDate";
        final o0_2 _statement = o0_2.B(_sql, 0);
        database.d();
        final Cursor _cursor = e2.c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfName = e2.b_2.e(_cursor, "name");
            final int _cursorIndexOfBeginDate = e2.b_2.e(_cursor, "beginDate");
            final int _cursorIndexOfDay = e2.b_2.e(_cursor, "day");
            // An empty table yields an empty list.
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
                // fromTimestamp receives null for a NULL beginDate.
                _item.setBeginDate(Converters.fromTimestamp(_tmp));
                final int _tmpDay;
                _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                _item.setDay(_tmpDay);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.U();
        }
    }

    @Override
    public gb.c_2<List<Vacation>> observeAllVacations() {
        final String _sql = "SELECT * FROM vacation ORDER BY beginDate";
        final o0_2 _statement = o0_2.B(_sql, 0);
        // The query is the same as getAllVacations. _statement is shared across runs and released
        // only in finalize.
        return d2.f_2.e(database, false, new String[]{"vacation"}, new Callable<List<Vacation>>() {
            @Override
            public List<Vacation> call() throws Exception {
                final Cursor _cursor = e2.c_2.b(VacationDaoImpl.getDatabase(VacationDaoImpl.this), _statement, false, null);
                try {
                    final int _cursorIndexOfName = e2.b_2.e(_cursor, "name");
                    final int _cursorIndexOfBeginDate = e2.b_2.e(_cursor, "beginDate");
                    final int _cursorIndexOfDay = e2.b_2.e(_cursor, "day");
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
                    // Only the cursor is closed here, so the statement can be reused on the next
                    // run.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.U();
            }
        });
    }
}
