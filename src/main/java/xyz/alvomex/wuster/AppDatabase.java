/*
 * Declares the Room database type and its six dao accessors. App builds it through
 * Room.databaseBuilder, and AppDatabase_Impl supplies the implementation.
 */
package xyz.alvomex.wuster;

import androidx.room.RoomDatabase;

import dao.LessonDao;
import dao.SemesterDao;
import dao.SkinDao;
import dao.VacationDao;
import dao.WeekDao;
import dao.WidgetConfigDao;

/**
 * The app's Room database, schema version 9; entity/DataMigrations brings versions 7 and 8 up to
 * it. The dao interfaces carry no Room annotations, so nothing is generated for it:
 * AppDatabase_Impl opens it and hands out the dao implementations of package dao.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * AppDatabase_Impl passes this to the open helper, so raising it needs a migration from 9
     * added to the builder.
     */
    public static final int VERSION = 9;

    public abstract LessonDao lessonDao();

    public abstract SemesterDao semesterDao();

    public abstract SkinDao skinDao();

    public abstract VacationDao vacationDao();

    public abstract WeekDao weekDao();

    public abstract WidgetConfigDao widgetConfigDao();
}
