package dao;

import android.database.Cursor;

import b2.l0_2;
import b2.o0_2;
import b2.o_2;
import b2.p_2;
import b2.r0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.alvomex.wuster.entity.Converters;
import xyz.alvomex.wuster.entity.Semester;

/**
 * Semester rows are keyed by name: deletes and updates both match on name alone.
 */
public final class SemesterDaoImpl implements SemesterDao {
    public final l0_2 database;

    public final p_2<Semester> insertionAdapter;

    public final o_2<Semester> deletionAdapter;

    public final o_2<Semester> updateAdapter;

    public final r0_2 deleteAllStatement;

    public final r0_2 setCurrentStatement;

    public SemesterDaoImpl(l0_2  database) {
        this.database = database;
        this.insertionAdapter = new p_2<Semester>(database) {
            @Override
            public String d() {
                // REPLACE means saving a semester whose name already exists overwrites the whole
                // row, including its current flag.
                return "INSERT OR REPLACE INTO `Semester` (`name`,`grade`,`beginDate`,`current`) VALUES (?,?,?,?)";
            }

            @Override
            public void g(f2.k_2  stmt, Semester entity) {
                // A null name is bound as SQL NULL, not as a string.
                if (entity.getName() == null) {
                    stmt.e(1);
                } else {
                    stmt.c(1, entity.getName());
                }
                stmt.a0(2, entity.getGrade());
                final Long _tmp;
                // beginDate is stored as a timestamp; when the converter returns null the column
                // is stored as NULL.
                _tmp = Converters.dateToTimestamp(entity.getBeginDate());
                if (_tmp == null) {
                    stmt.e(3);
                } else {
                    stmt.a0(3, _tmp);
                }
                final int _tmp_1;
                // current is stored as 1 or 0, and getCurrentSemester matches only current=1.
                _tmp_1 = entity.isCurrent() ? 1 : 0;
                stmt.a0(4, _tmp_1);
            }
        };
        this.deletionAdapter = new o_2<Semester>(database) {
            @Override
            public String d() {
                return "DELETE FROM `Semester` WHERE `name` = ?";
            }

            @Override
            public void g(f2.k_2  stmt, Semester entity) {
                if (entity.getName() == null) {
                    stmt.e(1);
                } else {
                    stmt.c(1, entity.getName());
                }
            }
        };
        this.updateAdapter = new o_2<Semester>(database) {
            @Override
            public String d() {
                // The name is both set and used as the key, so this update can never rename a
                // semester.
                return "UPDATE OR ABORT `Semester` SET `name` = ?,`grade` = ?,`beginDate` = ?,`current` = ? WHERE `name` = ?";
            }

            @Override
            public void g(f2.k_2  stmt, Semester entity) {
                if (entity.getName() == null) {
                    stmt.e(1);
                } else {
                    stmt.c(1, entity.getName());
                }
                stmt.a0(2, entity.getGrade());
                final Long _tmp;
                _tmp = Converters.dateToTimestamp(entity.getBeginDate());
                if (_tmp == null) {
                    stmt.e(3);
                } else {
                    stmt.a0(3, _tmp);
                }
                final int _tmp_1;
                _tmp_1 = entity.isCurrent() ? 1 : 0;
                stmt.a0(4, _tmp_1);
                // With a null name the key is NULL, `name = NULL` is never true, and no row is
                // updated.
                if (entity.getName() == null) {
                    stmt.e(5);
                } else {
                    stmt.c(5, entity.getName());
                }
            }
        };
        this.deleteAllStatement = new r0_2(database) {
            @Override
            public String d() {
                // No WHERE clause: this removes every semester.
                final String _query = "DELETE FROM semester";
                return _query;
            }
        };
        this.setCurrentStatement = new r0_2(database) {
            @Override
            public String d() {
                // Every row is rewritten in one statement. The named row gets 1 and all others get
                // 0, so this call never leaves an earlier current flag behind.
                final String _query = "UPDATE semester SET current=CASE WHEN name=? THEN 1 ELSE 0 END";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list; the Converters methods are called directly.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        database.d();
        final f2.k_2 _stmt = deleteAllStatement.a();
        database.e();
        try {
            // The finally block still runs both cleanup calls if this delete throws.
            _stmt.D();
            database.C();
        } finally {
            database.i();
            deleteAllStatement.f(_stmt);
        }
    }

    @Override
    public void insertSemesters(final Semester... semesters) {
        database.d();
        database.e();
        try {
            insertionAdapter.j(semesters);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public Semester getCurrentSemester() {
        // If several rows have current=1, LIMIT 1 picks one of them with no defined order.
        final String _sql = "SELECT * FROM semester WHERE current=1 LIMIT 1";
        final o0_2 _statement = o0_2.B(_sql, 0);
        database.d();
        final Cursor _cursor = e2.c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfName = e2.b_2.e(_cursor, "name");
            final int _cursorIndexOfGrade = e2.b_2.e(_cursor, "grade");
            final int _cursorIndexOfBeginDate = e2.b_2.e(_cursor, "beginDate");
            final int _cursorIndexOfCurrent = e2.b_2.e(_cursor, "current");
            final Semester _result;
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
                _result.setBeginDate(Converters.fromTimestamp(_tmp));
                final boolean _tmpCurrent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfCurrent);
                // Any nonzero stored value reads as true.
                _tmpCurrent = _tmp_1 != 0;
                _result.setCurrent(_tmpCurrent);
            } else {
                // Returns null when no semester is marked current.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed even when mapping a row throws.
            _statement.U();
        }
    }

    @Override
    public List<Semester> getAllSemesters() {
        // Ordered by name, descending. An empty table gives an empty list, never null.
        final String _sql = "SELECT * FROM semester ORDER BY name DESC";
        final o0_2 _statement = o0_2.B(_sql, 0);
        database.d();
        final Cursor _cursor = e2.c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfName = e2.b_2.e(_cursor, "name");
            final int _cursorIndexOfGrade = e2.b_2.e(_cursor, "grade");
            final int _cursorIndexOfBeginDate = e2.b_2.e(_cursor, "beginDate");
            final int _cursorIndexOfCurrent = e2.b_2.e(_cursor, "current");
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
            _statement.U();
        }
    }

    @Override
    public void setCurrentSemester(final String name) {
        database.d();
        final f2.k_2 _stmt = setCurrentStatement.a();
        // For a null name, CASE WHEN name=NULL is never true, so every row gets 0 and no semester
        // stays current.
        if (name == null) {
            _stmt.e(1);
        } else {
            _stmt.c(1, name);
        }
        database.e();
        try {
            _stmt.D();
            database.C();
        } finally {
            database.i();
            setCurrentStatement.f(_stmt);
        }
    }
}
