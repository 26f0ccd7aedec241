package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import b2.l0_2;
import b2.o0_2;
import b2.o_2;
import b2.p_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.alvomex.wuster.entity.Converters;
import xyz.alvomex.wuster.entity.Skin;

/**
 * The skin is read only from the row with id 1. Rows saved with any other id are never read back.
 */
public final class SkinDaoImpl implements SkinDao {
    public final l0_2 database;

    public final p_2<Skin> insertionAdapter;

    public final o_2<Skin> updateAdapter;

    public SkinDaoImpl(l0_2  database) {
        this.database = database;
        this.insertionAdapter = new p_2<Skin>(database) {
            @Override
            public String d() {
                // REPLACE keyed by id, so saving again with id 1 overwrites the stored skin.
                return "INSERT OR REPLACE INTO `Skin` (`id`,`scheduleSkinMode`,`scheduleSkinArg`) VALUES (?,?,?)";
            }

            @Override
            public void g(f2.k_2  stmt, Skin entity) {
                stmt.a0(1, entity.getId());
                final String _tmp;
                // The mode is stored as the string from Converters.formSkin; a null result is
                // stored as NULL.
                _tmp = Converters.formSkin(entity.getScheduleSkinMode());
                if (_tmp == null) {
                    stmt.e(2);
                } else {
                    stmt.c(2, _tmp);
                }
                if (entity.getScheduleSkinArg() == null) {
                    stmt.e(3);
                } else {
                    stmt.c(3, entity.getScheduleSkinArg());
                }
            }
        };
        this.updateAdapter = new o_2<Skin>(database) {
            @Override
            public String d() {
                // The id is both set and used as the key, so an update cannot move a skin to
                // another id.
                return "UPDATE OR ABORT `Skin` SET `id` = ?,`scheduleSkinMode` = ?,`scheduleSkinArg` = ? WHERE `id` = ?";
            }

            @Override
            public void g(f2.k_2  stmt, Skin entity) {
                stmt.a0(1, entity.getId());
                final String _tmp;
                _tmp = Converters.formSkin(entity.getScheduleSkinMode());
                if (_tmp == null) {
                    stmt.e(2);
                } else {
                    stmt.c(2, _tmp);
                }
                if (entity.getScheduleSkinArg() == null) {
                    stmt.e(3);
                } else {
                    stmt.c(3, entity.getScheduleSkinArg());
                }
                stmt.a0(4, entity.getId());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Static access to the database for the query callable in observeSkin.
     */
    public static l0_2 getDatabase(SkinDaoImpl skinDaoImpl) {
        return skinDaoImpl.database;
    }

    @Override
    public void saveSkin(final Skin skin) {
        database.d();
        database.e();
        try {
            insertionAdapter.i(skin);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public Skin getSkin() {
        // Returns null when no row with id 1 exists.
        final String _sql = "SELECT * FROM skin WHERE id=1";
        final o0_2 _statement = o0_2.B(_sql, 0);
        database.d();
        final Cursor _cursor = e2.c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = e2.b_2.e(_cursor, "id");
            final int _cursorIndexOfScheduleSkinMode = e2.b_2.e(_cursor, "scheduleSkinMode");
            final int _cursorIndexOfScheduleSkinArg = e2.b_2.e(_cursor, "scheduleSkinArg");
            final Skin _result;
            if (_cursor.moveToFirst()) {
                final Skin.ScheduleSkinMode _tmpScheduleSkinMode;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfScheduleSkinMode)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfScheduleSkinMode);
                }
                // toSkin receives null when the stored mode is NULL.
                _tmpScheduleSkinMode = Converters.toSkin(_tmp);
                final String _tmpScheduleSkinArg;
                if (_cursor.isNull(_cursorIndexOfScheduleSkinArg)) {
                    _tmpScheduleSkinArg = null;
                } else {
                    _tmpScheduleSkinArg = _cursor.getString(_cursorIndexOfScheduleSkinArg);
                }
                // The constructor takes only mode and argument, so the id is set afterwards.
                _result = new Skin(_tmpScheduleSkinMode,_tmpScheduleSkinArg);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.U();
        }
    }

    @Override
    public LiveData<Skin> observeSkin() {
        final String _sql = "SELECT * FROM skin WHERE id=1";
        final o0_2 _statement = o0_2.B(_sql, 0);
        // The callable maps the row with id 1. _statement is shared by every run, so it is not
        // released after each query.
        return database.l().e( new String[]{"skin"}, false, new Callable<Skin>() {
            @Override
            public Skin call() throws Exception {
                final Cursor _cursor = e2.c_2.b(SkinDaoImpl.getDatabase(SkinDaoImpl.this), _statement, false, null);
                try {
                    final int _cursorIndexOfId = e2.b_2.e(_cursor, "id");
                    final int _cursorIndexOfScheduleSkinMode = e2.b_2.e(_cursor, "scheduleSkinMode");
                    final int _cursorIndexOfScheduleSkinArg = e2.b_2.e(_cursor, "scheduleSkinArg");
                    final Skin _result;
                    if (_cursor.moveToFirst()) {
                        final Skin.ScheduleSkinMode _tmpScheduleSkinMode;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfScheduleSkinMode)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfScheduleSkinMode);
                        }
                        _tmpScheduleSkinMode = Converters.toSkin(_tmp);
                        final String _tmpScheduleSkinArg;
                        if (_cursor.isNull(_cursorIndexOfScheduleSkinArg)) {
                            _tmpScheduleSkinArg = null;
                        } else {
                            _tmpScheduleSkinArg = _cursor.getString(_cursorIndexOfScheduleSkinArg);
                        }
                        _result = new Skin(_tmpScheduleSkinMode,_tmpScheduleSkinArg);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement stays usable for later runs.
                    _cursor.close();
                }
            }

            // The shared statement is released only when this callable is finalized.
            @Override
            public void finalize() {
                _statement.U();
            }
        });
    }
}
