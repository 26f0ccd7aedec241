/*
 * Room migrations between schema versions: 7 to 8 adds three WidgetConfig columns, and 8 to 9
 * drops the student table. Each step catches and ignores any exception from execSQL.
 */
package xyz.alvomex.wuster.entity;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class DataMigrations {

    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            //添加字段
            try {
                // Each column carries a DEFAULT so existing rows satisfy NOT NULL. The statements
                // run in order, and an exception skips every statement after it.
                db.execSQL("ALTER TABLE WidgetConfig ADD COLUMN `lessonAlpha` REAL DEFAULT 0.29 NOT NULL");
                db.execSQL("ALTER TABLE WidgetConfig ADD COLUMN `lessonTextColor` INTEGER DEFAULT -1 NOT NULL");
                db.execSQL("ALTER TABLE WidgetConfig ADD COLUMN `autoShowTomorrow` INTEGER DEFAULT 0 NOT NULL");
            } catch (Exception ignored) {
            }
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS student");
            } catch (Exception ignored) {
            }
        }
    };

}
