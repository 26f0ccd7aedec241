package cn.iwgang.simplifyspan.unit;

/**
 * Stand-in for SimplifySpan's BaseSpecialUnit (cn.iwgang.simplifyspan, not served here): a piece
 * of special text and where it stands in the built text. The tree's app.ui.RichTextBuilder (a
 * copy of SimplifySpanBuild) places the units and makes their spans.
 */
public abstract class BaseSpecialUnit {
    /** Convert modes: where in a given text the unit's text is found. */
    public static final int ONLY_FIRST = 1, ONLY_LAST = 2, ALL = 3;
    /** Vertical alignment of smaller text or images against the line; BOTTOM is the baseline. */
    public static final int TOP = 1, CENTER = 2, BOTTOM = 3;

    private String text;
    private int[] startPoss;

    protected BaseSpecialUnit(String text) {
        this.text = text;
    }

    public int getConvertMode() {
        return ONLY_FIRST;
    }

    public int getGravity() {
        return BOTTOM;
    }

    public int[] getStartPoss() {
        return startPoss;
    }

    public String getText() {
        return text;
    }

    public void setStartPoss(int[] startPoss) {
        this.startPoss = startPoss;
    }

    public void setText(String text) {
        this.text = text;
    }
}
