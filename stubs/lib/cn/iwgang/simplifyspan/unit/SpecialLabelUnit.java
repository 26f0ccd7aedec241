package cn.iwgang.simplifyspan.unit;

/** Stand-in for SimplifySpan's SpecialLabelUnit: text drawn as a label on a rounded background. */
public class SpecialLabelUnit extends BaseSpecialUnit {
    private int bgColor;
    private boolean clickable;

    public SpecialLabelUnit(String text) {
        super(text);
    }

    /** The colour behind the label, 0 for none. */
    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
