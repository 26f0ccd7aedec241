package cn.iwgang.simplifyspan.unit;

import android.text.TextPaint;

/** Stand-in for SimplifySpan's SpecialTextUnit: styled text, clickable when given a clickable unit. */
public class SpecialTextUnit extends BaseSpecialUnit {
    private SpecialClickableUnit specialClickableUnit;

    public SpecialTextUnit(String text) {
        super(text);
    }

    /** The TextView's paint, which sized text is aligned against; none here. */
    public TextPaint getTextPaint() {
        return null;
    }

    public SpecialClickableUnit getSpecialClickableUnit() {
        return specialClickableUnit;
    }

    public SpecialTextUnit setSpecialClickableUnit(SpecialClickableUnit specialClickableUnit) {
        this.specialClickableUnit = specialClickableUnit;
        return this;
    }

    public int getTextBackgroundColor() {
        return 0;
    }

    public int getTextColor() {
        return 0;
    }

    /** 0 keeps the TextView's size. */
    public float getTextSize() {
        return 0;
    }

    /** A Typeface style, 0 for none. */
    public int getTextStyle() {
        return 0;
    }

    public boolean isShowStrikeThrough() {
        return false;
    }

    public boolean isShowUnderline() {
        return false;
    }

    public boolean isTextBold() {
        return false;
    }

    public boolean isTextItalic() {
        return false;
    }
}
