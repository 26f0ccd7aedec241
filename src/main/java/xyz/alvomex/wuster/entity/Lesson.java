/*
 * Holds one timetable entry: name, teacher, room, class, week range, slot position, span, colour
 * and owner id, plus a type fixed at construction (web, local or experiment). Display getters
 * replace an empty teacher, room or class with the localized unknown string, and getColor turns
 * the stored colour text into a colour int. Equality compares toString output, so two lessons are
 * equal only when every printed field, including id and type, matches.
 */
package xyz.alvomex.wuster.entity;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;

public class Lesson implements Serializable {

    public static final int TYPE_WEB = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_EXPERIMENT = 3;

    private int id;
    private String semester;
    private String name;
    private String teacher;
    private String classRoom;
    private String className;
    private int startWeek;
    private int endWeek;
    private int position = 0;
    private boolean visible = true;// 是否启用这门课程
    /**
     * Set only by a constructor; the no-argument constructor uses TYPE_WEB.
     */
    private final int type;
    private int span;
    /**
     * Colour text read by getColor, which returns dark gray whenever this cannot be parsed.
     */
    private String bgColor = "#ccc";

    /**
     * Starts empty rather than null, so toString prints an empty owner until one is set.
     */
    private String studentId = "";

    public Lesson() {
        this.type = TYPE_WEB;
    }

    public Lesson(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Lesson)) {
            return false;
        }
        // Compares the full toString text, which lists every field, so id, type, semester and
        // colour must all agree. Null fields still compare, because concatenation prints them as
        // null.
        return ((Lesson) obj).toString().equals(toString());
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getClassName() {
        // Null or empty values fall back to the unknown string, fetched through the App context on
        // each call.
        if (TextUtils.isEmpty(className)) {
            return App.getContext().getResources().getString(R.string.unknown);
        }
        return className;
    }

    public String getClassRoom() {
        if (TextUtils.isEmpty(classRoom)) {
            return App.getContext().getResources().getString(R.string.unknown);
        }
        return classRoom;
    }

    public int getColor() {
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name. Any other text,
            // including null, throws and yields Color.DKGRAY.
            return Color.parseColor(bgColor);
        } catch (Exception e) {
            return Color.DKGRAY;
        }
    }

    public int getEndWeek() {
        return endWeek;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getSemester() {
        return semester;
    }

    public int getSpan() {
        return span;
    }

    public int getStartWeek() {
        return startWeek;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getTeacher() {
        if (TextUtils.isEmpty(teacher)) {
            return App.getContext().getResources().getString(R.string.unknown);
        }
        return teacher;
    }

    public int getType() {
        return type;
    }

    public int[] getWeekRange() {
        // Lists each week from startWeek to endWeek inclusive. For example, start 3 and end 6 give
        // an array of length 4 holding {3, 4, 5, 6}. An end of start - 1 gives an empty array, and
        // anything lower gives a negative size, which throws.
        int[] weeks = new int[getEndWeek() - getStartWeek() + 1];
        for (int i = getStartWeek(); i <= getEndWeek(); i++) {
            weeks[i - getStartWeek()] = i;
        }
        return weeks;
    }

    public boolean inWeek(int week) {
        // Inclusive at both ends, so week 6 counts for a lesson spanning weeks 3 to 6.
        return week >= startWeek && week <= endWeek;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassRoom(String classRoom) {
        this.classRoom = classRoom;
    }

    public void setEndWeek(int endWeek) {
        this.endWeek = endWeek;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public void setStartWeek(int startWeek) {
        this.startWeek = startWeek;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        // equals relies on this text, so any field dropped from it would stop affecting equality.
        return "Lesson{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", teacher='" + teacher + '\'' +
                ", classRoom='" + classRoom + '\'' +
                ", className='" + className + '\'' +
                ", startWeek=" + startWeek +
                ", endWeek=" + endWeek +
                ", position=" + position +
                ", visible=" + visible +
                ", type=" + type +
                ", span=" + span +
                ", semester='" + semester + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", studentId='" + studentId + '\'' +
                '}';
    }
}
