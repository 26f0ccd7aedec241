/*
 * Describes adding, deleting or changing one lesson. type holds one of the TYPE_ constants; the
 * no-arg constructor leaves type 0 (TYPE_ADD) and lesson null.
 */
package xyz.alvomex.wuster.event;

import xyz.alvomex.wuster.entity.Lesson;

public class LessonChange {

    public final static int TYPE_ADD = 0;
    public final static int TYPE_DELETE = 1;
    public final static int TYPE_CHANGE = 2;

    public int type;
    public Lesson lesson;

    public LessonChange(int type, Lesson lesson) {
        this.type = type;
        this.lesson = lesson;
    }

    public LessonChange() {
    }
}
