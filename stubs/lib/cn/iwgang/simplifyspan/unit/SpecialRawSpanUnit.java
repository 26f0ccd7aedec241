package cn.iwgang.simplifyspan.unit;

/** Stand-in for SimplifySpan's SpecialRawSpanUnit: any span object set over the text. */
public class SpecialRawSpanUnit extends BaseSpecialUnit {
    private final Object spanObject;
    private final int flags;

    public SpecialRawSpanUnit(String text, Object spanObject, int flags) {
        super(text);
        this.spanObject = spanObject;
        this.flags = flags;
    }

    public Object getSpanObject() {
        return spanObject;
    }

    public int getFlags() {
        return flags;
    }
}
