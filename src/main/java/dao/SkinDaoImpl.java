/*
 * Persists skin settings in the skin table, and only the row with id 1 is ever read back. saveSkin
 * writes through an insert-or-replace adapter inside a transaction. getSkin queries that row once
 * on the calling thread, while observeSkin wraps the same query in LiveData that Room's
 * invalidation tracker re-runs whenever the skin table changes. Both reads map a row the same way:
 * the mode column goes through Converters.toSkin, the argument is copied as text, and the id is
 * set after the Skin is constructed.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.alvomex.wuster.entity.Converters;
import xyz.alvomex.wuster.entity.Skin;

public final class SkinDaoImpl implements SkinDao {
    /**
     * Backing database for every method; the anonymous Callable in observeSkin reaches it through
     * getDatabase.
     */
    public final RoomDatabase database;

    /**
     * INSERT OR REPLACE means a save that conflicts with an existing row replaces that row instead
     * of failing.
     */
    public final EntityInsertionAdapter<Skin> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Skin> updateAdapter;

    public SkinDaoImpl(RoomDatabase  database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Skin>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Skin` (`id`,`scheduleSkinMode`,`scheduleSkinArg`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement  stmt, Skin entity) {
                // The id is bound exactly as given; getSkin and observeSkin find the skin again
                // only when it is 1.
                stmt.bindLong(1, entity.getId());
                final String _tmp;
                // The mode enum is stored as the text that Converters.formSkin returns, or NULL
                // when that text is null.
                _tmp = Converters.formSkin(entity.getScheduleSkinMode());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                // A null argument is kept as NULL in the column.
                if (entity.getScheduleSkinArg() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getScheduleSkinArg());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Skin>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Skin` SET `id` = ?,`scheduleSkinMode` = ?,`scheduleSkinArg` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement  stmt, Skin entity) {
                stmt.bindLong(1, entity.getId());
                final String _tmp;
                _tmp = Converters.formSkin(entity.getScheduleSkinMode());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                if (entity.getScheduleSkinArg() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getScheduleSkinArg());
                }
                stmt.bindLong(4, entity.getId());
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
     * Static accessor that the observeSkin Callable uses to reach this instance's database.
     */
    public static RoomDatabase getDatabase(SkinDaoImpl skinDaoImpl) {
        return skinDaoImpl.database;
    }

    @Override
    public void saveSkin(final Skin skin) {
        // Fails if called from inside a suspending transaction, because this write blocks the
        // calling thread.
        database.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful is reached; if the insert throws,
        // endTransaction rolls it back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(skin);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Skin getSkin() {
        // Fixed to id 1, so the table is read as one settings row; if that row is missing, the
        // method returns null.
        final String _sql = "SELECT * FROM skin WHERE id=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are found by name once; a missing column throws rather than reading
            // the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfScheduleSkinMode = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleSkinMode");
            final int _cursorIndexOfScheduleSkinArg = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleSkinArg");
            final Skin _result;
            if (_cursor.moveToFirst()) {
                final Skin.ScheduleSkinMode _tmpScheduleSkinMode;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfScheduleSkinMode)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfScheduleSkinMode);
                }
                // Converters.toSkin turns the stored text, which may be null, back into the mode
                // enum.
                _tmpScheduleSkinMode = Converters.toSkin(_tmp);
                final String _tmpScheduleSkinArg;
                if (_cursor.isNull(_cursorIndexOfScheduleSkinArg)) {
                    _tmpScheduleSkinArg = null;
                } else {
                    _tmpScheduleSkinArg = _cursor.getString(_cursorIndexOfScheduleSkinArg);
                }
                // Skin takes mode and argument in its constructor; the id is filled in afterwards
                // with setId.
                _result = new Skin(_tmpScheduleSkinMode,_tmpScheduleSkinArg);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released in finally, even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Skin> observeSkin() {
        final String _sql = "SELECT * FROM skin WHERE id=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches the skin table: each change makes the LiveData run call() again and emit the new
        // Skin, or null if the row is gone. The false flag means the query is not run inside a
        // transaction.
        return database.getInvalidationTracker().createLiveData( new String[]{"skin"}, false, new Callable<Skin>() {
            @Override
            public Skin call() throws Exception {
                // Every run issues the same shared statement again, so only this run's cursor is
                // closed at the end.
                final Cursor _cursor = DBUtil.query(SkinDaoImpl.getDatabase(SkinDaoImpl.this), _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfScheduleSkinMode = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleSkinMode");
                    final int _cursorIndexOfScheduleSkinArg = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleSkinArg");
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
                    // Only the cursor is closed here; the statement must stay usable for the next
                    // run.
                    _cursor.close();
                }
            }

            // The query is released when the Callable is finalized rather than after each call,
            // because every re-run of call() reuses it.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }
}
