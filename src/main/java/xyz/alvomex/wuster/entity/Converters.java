/*
 * Static helpers that turn a Date into epoch milliseconds and back, and a ScheduleSkinMode into
 * its dash-joined string and back. Null passes through in each direction except in toSkin, which
 * yields the default mode.
 */
package xyz.alvomex.wuster.entity;

import java.util.Date;

public class Converters {

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static String formSkin(Skin.ScheduleSkinMode m) {
        return m == null ? null : m.toString();
    }

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Skin.ScheduleSkinMode toSkin(String s) {
        return Skin.ScheduleSkinMode.parseMode(s);
    }
}
