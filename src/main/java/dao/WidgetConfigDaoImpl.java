/*
 * Maps WidgetConfig objects to rows of the WidgetConfig table through Room. The insertion adapter
 * writes rows with insert-or-replace, getWidgetConfig reads one back by id, and two delete paths
 * remove either every row or a given set of ids. Each write runs in its own transaction on the
 * shared database after assertNotSuspendingTransaction. Every pooled query or shared statement
 * that is acquired is released in a finally block, so the pools stay usable after a failure.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import xyz.alvomex.wuster.entity.WidgetConfig;

/**
 * One row per home-screen widget, keyed by the widget id.
 */
public final class WidgetConfigDaoImpl implements WidgetConfigDao {
    /**
     * The database that every query, statement and transaction here goes through; the adapter and
     * the shared statement are built on it too.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<WidgetConfig> insertionAdapter;

    public final SharedSQLiteStatement deleteAllStatement;

    public WidgetConfigDaoImpl(RoomDatabase database) {
        this.database = database;
        // Built once per DAO and reused for every insert; its createQuery and bind must agree on
        // the nine columns and their order.
        this.insertionAdapter = new EntityInsertionAdapter<WidgetConfig>(database) {
            @Override
            public String createQuery() {
                // Saving a widget's config again replaces its row.
                return "INSERT OR REPLACE INTO `WidgetConfig` (`id`,`tip`,`backgroundColor`,`textColor`,`alpha`,`simpleMode`,`lessonTextColor`,`lessonAlpha`,`autoShowTomorrow`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WidgetConfig entity) {
                // Bind indices are 1-based and follow the column list in createQuery: id is 1, tip
                // is 2, and so on up to autoShowTomorrow at 9.
                stmt.bindLong(1, entity.getId());
                // A null tip is stored as SQL NULL rather than as an empty string, and
                // getWidgetConfig reads it back as null.
                if (entity.getTip() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getTip());
                }
                stmt.bindLong(3, entity.getBackgroundColor());
                stmt.bindLong(4, entity.getTextColor());
                // Alpha values are floats widened to double for binding; they are read back with
                // getFloat.
                stmt.bindDouble(5, entity.getAlpha());
                // Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
                stmt.bindLong(6, entity.isSimpleMode() ? 1 : 0);
                stmt.bindLong(7, entity.getLessonTextColor());
                stmt.bindDouble(8, entity.getLessonAlpha());
                stmt.bindLong(9, entity.isAutoShowTomorrow() ? 1 : 0);
            }
        };
        // One compiled DELETE is reused across calls, so each use must pair an acquire with a
        // release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM widgetconfig";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are involved, since every bound column is a number, a boolean or a
        // String.
        return Collections.emptyList();
    }

    @Override
    public void insertWidgetConfigs(final WidgetConfig... configs) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All configs go in one transaction: either every row is written, or on an exception
            // endTransaction runs without the success mark and none are kept.
            insertionAdapter.insert(configs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public WidgetConfig getWidgetConfig(final int id) {
        // Returns null when the widget has no stored config.
        final String _sql = "SELECT * FROM widgetconfig WHERE id=?";
        // Takes a pooled query with one argument slot; it is returned to the pool in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are found by name, so a missing column throws instead of reading the wrong
            // field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
            final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
            final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "textColor");
            final int _cursorIndexOfAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha");
            final int _cursorIndexOfSimpleMode = CursorUtil.getColumnIndexOrThrow(_cursor, "simpleMode");
            final int _cursorIndexOfLessonTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonTextColor");
            final int _cursorIndexOfLessonAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonAlpha");
            final int _cursorIndexOfAutoShowTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoShowTomorrow");
            final WidgetConfig _result;
            // Only the first row of the cursor is used.
            if (_cursor.moveToFirst()) {
                final String _tmpTip;
                if (_cursor.isNull(_cursorIndexOfTip)) {
                    _tmpTip = null;
                } else {
                    _tmpTip = _cursor.getString(_cursorIndexOfTip);
                }
                // The constructor takes the first six columns; the lesson text color, lesson alpha
                // and auto-show flag are set afterwards through setters.
                _result = new WidgetConfig(_cursor.getInt(_cursorIndexOfId), _tmpTip,
                        _cursor.getInt(_cursorIndexOfBackgroundColor), _cursor.getInt(_cursorIndexOfTextColor),
                        _cursor.getFloat(_cursorIndexOfAlpha), _cursor.getInt(_cursorIndexOfSimpleMode) != 0);
                _result.setLessonTextColor(_cursor.getInt(_cursorIndexOfLessonTextColor));
                _result.setLessonAlpha(_cursor.getFloat(_cursorIndexOfLessonAlpha));
                _result.setAutoShowTomorrow(_cursor.getInt(_cursorIndexOfAutoShowTomorrow) != 0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAllWidgetConfigs() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Removes every row in one statement, with no filter.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released after the transaction ends, whether the delete succeeded or failed.
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteWidgetConfigs(final int... ids) {
        database.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM widgetconfig WHERE id IN (");
        // One placeholder per id: ids {4, 7} give "DELETE FROM widgetconfig WHERE id IN (?,?)",
        // with 4 bound at index 1 and 7 at index 2.
        StringUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(")");
        // Compiled afresh on every call, because the placeholder count depends on how many ids are
        // passed.
        final SupportSQLiteStatement _stmt = database.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (int _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
