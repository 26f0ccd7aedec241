package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import b2.l0_2;
import b2.o0_2;
import b2.o_2;
import b2.p_2;
import b2.r0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.alvomex.wuster.entity.Week;

/**
 * Week rows carry their semester, but updates key on the week number alone.
 */
public final class WeekDaoImpl implements WeekDao {
    public final l0_2 database;

    public final p_2<Week> insertionAdapter;

    public final o_2<Week> updateAdapter;

    public final r0_2 deleteAllStatement;

    public WeekDaoImpl(l0_2 database) {
        this.database = database;
        this.insertionAdapter = new p_2<Week>(database) {
            @Override
            public String d() {
                return "INSERT OR REPLACE INTO `Week` (`week`,`count`,`beginDate`,`semester`) VALUES (?,?,?,?)";
            }

            @Override
            public void g(f2.k_2 stmt, Week entity) {
                stmt.a0(1, entity.getWeek());
                stmt.a0(2, entity.getCount());
                // Unlike Semester and Vacation, beginDate here is a raw long with no converter or
                // NULL handling.
                stmt.a0(3, entity.getBeginDate());
                if (entity.getSemester() == null) {
                    stmt.e(4);
                } else {
                    stmt.c(4, entity.getSemester());
                }
            }
        };
        this.updateAdapter = new o_2<Week>(database) {
            @Override
            public String d() {
                // The WHERE clause matches only the week number, so an update touches every row
                // with that number, whatever its semester.
                return "UPDATE OR ABORT `Week` SET `week` = ?,`count` = ?,`beginDate` = ?,`semester` = ? WHERE `week` = ?";
            }

            @Override
            public void g(f2.k_2 stmt, Week entity) {
                stmt.a0(1, entity.getWeek());
                stmt.a0(2, entity.getCount());
                stmt.a0(3, entity.getBeginDate());
                if (entity.getSemester() == null) {
                    stmt.e(4);
                } else {
                    stmt.c(4, entity.getSemester());
                }
                // The key repeats the week number bound at position 1.
                stmt.a0(5, entity.getWeek());
            }
        };
        this.deleteAllStatement = new r0_2(database) {
            @Override
            public String d() {
                // No filter: this clears the weeks of every semester.
                return "delete from week";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Static access to the database for the query callable in observeAllWeeks.
     */
    public static l0_2 getDatabase(WeekDaoImpl weekDaoImpl) {
        return weekDaoImpl.database;
    }

    @Override
    public void insertWeeks(final Week... weeks) {
        database.d();
        database.e();
        try {
            insertionAdapter.j(weeks);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public void clear() {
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
    public LiveData<List<Week>> observeAllWeeks() {
        // There is no ORDER BY and no semester filter, so callers must sort or filter the rows
        // themselves.
        final String _sql = "Select * from week";
        final o0_2 _statement = o0_2.B(_sql, 0);
        return database.l().e( new String[]{"week"}, false, new Callable<List<Week>>() {
            @Override
            public List<Week> call() throws Exception {
                final Cursor _cursor = e2.c_2.b(WeekDaoImpl.getDatabase(WeekDaoImpl.this), _statement, false, null);
                try {
                    final int _cursorIndexOfWeek = e2.b_2.e(_cursor, "week");
                    final int _cursorIndexOfCount = e2.b_2.e(_cursor, "count");
                    final int _cursorIndexOfBeginDate = e2.b_2.e(_cursor, "beginDate");
                    final int _cursorIndexOfSemester = e2.b_2.e(_cursor, "semester");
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
                        // Week is built whole from its constructor; only semester can be null.
                        _item = new Week(_tmpWeek,_tmpCount,_tmpBeginDate,_tmpSemester);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The shared statement is released only when this callable is finalized.
                _statement.U();
            }
        });
    }
}
