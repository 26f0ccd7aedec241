/*
 * Implements AppDatabase by hand, in the shape Room.databaseBuilder instantiates. createOpenHelper
 * gives Room's open helper a delegate that creates the six tables on a fresh file and drops them
 * on a destructive rebuild. On every open, the delegate stores the connection and starts the
 * invalidation tracker over TABLES. TABLES and CREATE_TABLES describe the same tables and must
 * change together, since creating, dropping, clearing and tracking each use one of them. Each dao
 * is created lazily, once per database.
 */
package xyz.alvomex.wuster;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import dao.LessonDao;
import dao.LessonDaoImpl;
import dao.SemesterDao;
import dao.SemesterDaoImpl;
import dao.SkinDao;
import dao.SkinDaoImpl;
import dao.VacationDao;
import dao.VacationDaoImpl;
import dao.WeekDao;
import dao.WeekDaoImpl;
import dao.WidgetConfigDao;
import dao.WidgetConfigDaoImpl;

/**
 * What Room's annotation processor would generate for AppDatabase (Room.databaseBuilder loads it
 * by this name): the tables of the entities as the dao implementations read and write them, the
 * open helper that creates them or runs the migrations, and the dao instances. The schema is not
 * validated against the entities; the identity written to room_master_table is a fixed name.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Room stores this when it creates the file and compares it on every open, so changing it
     * without a version change makes existing files fail to open.
     */
    static final String IDENTITY = "wuster-schema-9";

    /**
     * Used for dropping, clearing and tracking; each name must match its CREATE statement exactly.
     */
    static final String[] TABLES = {"Lesson", "Week", "Semester", "Vacation", "Skin", "WidgetConfig"};

    /**
     * Runs only on a fresh file; an older file reaches this shape through the migrations instead.
     */
    static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `Lesson` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `semester` TEXT, `name` TEXT, `teacher` TEXT, `classRoom` TEXT, `className` TEXT, `startWeek` INTEGER NOT NULL, `endWeek` INTEGER NOT NULL, `position` INTEGER NOT NULL, `visible` INTEGER NOT NULL, `type` INTEGER NOT NULL, `span` INTEGER NOT NULL, `bgColor` TEXT, `studentId` TEXT)",
            "CREATE TABLE IF NOT EXISTS `Week` (`week` INTEGER NOT NULL, `count` INTEGER NOT NULL, `beginDate` INTEGER NOT NULL, `semester` TEXT, PRIMARY KEY(`week`))",
            "CREATE TABLE IF NOT EXISTS `Semester` (`name` TEXT NOT NULL, `grade` INTEGER NOT NULL, `beginDate` INTEGER, `current` INTEGER NOT NULL, PRIMARY KEY(`name`))",
            "CREATE TABLE IF NOT EXISTS `Vacation` (`name` TEXT NOT NULL, `beginDate` INTEGER, `day` INTEGER NOT NULL, PRIMARY KEY(`name`))",
            "CREATE TABLE IF NOT EXISTS `Skin` (`id` INTEGER NOT NULL, `scheduleSkinMode` TEXT, `scheduleSkinArg` TEXT, PRIMARY KEY(`id`))",
            // The last three columns carry the defaults that MIGRATION_7_8 gives them.
            "CREATE TABLE IF NOT EXISTS `WidgetConfig` (`id` INTEGER NOT NULL, `tip` TEXT, `backgroundColor` INTEGER NOT NULL, `textColor` INTEGER NOT NULL, `alpha` REAL NOT NULL, `simpleMode` INTEGER NOT NULL, `lessonTextColor` INTEGER NOT NULL DEFAULT -1, `lessonAlpha` REAL NOT NULL DEFAULT 0.29, `autoShowTomorrow` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))"
    };

    /**
     * volatile so a thread that sees a non-null dao also sees it fully constructed, which the
     * unlocked first check in each accessor relies on.
     */
    private volatile LessonDao _lessonDao;
    private volatile SemesterDao _semesterDao;
    private volatile SkinDao _skinDao;
    private volatile VacationDao _vacationDao;
    private volatile WeekDao _weekDao;
    private volatile WidgetConfigDao _widgetConfigDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // VERSION is compared with the file's version to choose between creating, migrating and
        // plainly opening.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS lets this run over a file that already has some of the tables.
                for (String sql : CREATE_TABLES) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this on a destructive rebuild, then calls createAllTables.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Set on every open so the base class works on this connection; the tracker is
                // initialised against the same one.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY, IDENTITY);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder's configuration, so the builder decides which SQLite
        // implementation opens the file.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so the tracker watches exactly TABLES and
        // notifies observers of writes to them.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Applies the builder's main-thread setting, the same as for queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // One transaction, so either every table is emptied or none is. Rows go but the tables
            // stay, and sqlite_sequence keeps Lesson's AUTOINCREMENT counter, so new ids continue
            // after the old highest one.
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public LessonDao lessonDao() {
        // Checked again inside the lock so two threads arriving together create only one
        // LessonDaoImpl; the accessors below follow the same pattern.
        if (_lessonDao == null) {
            synchronized (this) {
                if (_lessonDao == null) _lessonDao = new LessonDaoImpl(this);
            }
        }
        return _lessonDao;
    }

    @Override
    public SemesterDao semesterDao() {
        if (_semesterDao == null) {
            synchronized (this) {
                if (_semesterDao == null) _semesterDao = new SemesterDaoImpl(this);
            }
        }
        return _semesterDao;
    }

    @Override
    public SkinDao skinDao() {
        if (_skinDao == null) {
            synchronized (this) {
                if (_skinDao == null) _skinDao = new SkinDaoImpl(this);
            }
        }
        return _skinDao;
    }

    @Override
    public VacationDao vacationDao() {
        if (_vacationDao == null) {
            synchronized (this) {
                if (_vacationDao == null) _vacationDao = new VacationDaoImpl(this);
            }
        }
        return _vacationDao;
    }

    @Override
    public WeekDao weekDao() {
        if (_weekDao == null) {
            synchronized (this) {
                if (_weekDao == null) _weekDao = new WeekDaoImpl(this);
            }
        }
        return _weekDao;
    }

    @Override
    public WidgetConfigDao widgetConfigDao() {
        if (_widgetConfigDao == null) {
            synchronized (this) {
                if (_widgetConfigDao == null) _widgetConfigDao = new WidgetConfigDaoImpl(this);
            }
        }
        return _widgetConfigDao;
    }
}
