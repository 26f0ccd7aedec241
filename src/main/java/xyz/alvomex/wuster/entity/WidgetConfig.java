/*
 * Per-widget display settings: tip text, background and text colours, an alpha, a simple-mode
 * flag, and lesson text colour, lesson alpha and an auto-show-tomorrow flag. The constructor sets
 * only the first group, and newInstance fills in every field with fixed defaults. The last three
 * fields share their names with the columns MIGRATION_7_8 adds to the WidgetConfig table.
 */
package xyz.alvomex.wuster.entity;

import java.io.Serializable;

public class WidgetConfig implements Serializable {

    private int id;
    private String tip;
    private int backgroundColor, textColor;
    private float alpha;
    private boolean simpleMode;

    /**
     * Color.WHITE is -1, the same value MIGRATION_7_8 gives existing rows. Those rows get
     * lessonAlpha 0.29 instead of the 0.705 below.
     */
    private int lessonTextColor = android.graphics.Color.WHITE;
    private float lessonAlpha = 0.705f;// 0~1.0

    /**
     * False unless set; newInstance turns it on, and migrated rows get 0.
     */
    private boolean autoShowTomorrow;

    public WidgetConfig(int id, String tip, int backgroundColor, int textColor, float alpha, boolean simpleMode) {
        this.id = id;
        this.tip = tip;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.alpha = alpha;
        this.simpleMode = simpleMode;
    }

    public static WidgetConfig newInstance(int id, String tip, int textColor) {
        // New widgets get a white background at 0.4 alpha, full mode and auto-show on. Only id,
        // tip and text colour come from the caller, and the lesson settings repeat the field
        // defaults.
        WidgetConfig config = new WidgetConfig(id, tip, android.graphics.Color.WHITE, textColor, 0.4F, false);
        config.setLessonTextColor(android.graphics.Color.WHITE);
        config.setLessonAlpha(0.705f);
        config.setAutoShowTomorrow(true);
        return config;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getId() {
        return id;
    }

    public float getLessonAlpha() {
        return lessonAlpha;
    }

    public int getLessonTextColor() {
        return lessonTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTip() {
        return tip;
    }

    public boolean isAutoShowTomorrow() {
        return autoShowTomorrow;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAutoShowTomorrow(boolean autoShowTomorrow) {
        this.autoShowTomorrow = autoShowTomorrow;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLessonAlpha(float lessonAlpha) {
        this.lessonAlpha = lessonAlpha;
    }

    public void setLessonTextColor(int lessonTextColor) {
        this.lessonTextColor = lessonTextColor;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
