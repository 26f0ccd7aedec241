/*
 * Section header entity with left and right icons, text and an intent URL. Equality compares
 * toString output, so two items are equal when all four fields print the same.
 */
package home;

import xyz.alvomex.wuster.bean.MultiDataEntity;

public class SectionTextItem extends MultiDataEntity {

    private final String itemType = "sectionText";

    private String iconLeft, iconRight, text, intentUrl;

    public SectionTextItem() {
    }

    public SectionTextItem(String text) {
        this.text = text;
    }

    public String getIconLeft() {
        return iconLeft;
    }

    public String getIconRight() {
        return iconRight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SectionTextItem)) return false;
        // Null fields print as "null", so a null text counts as equal to the literal text "null".
        return obj.toString().equals(toString());
    }

    @Override
    public String toString() {
        return "SectionTextItem{" +
                "iconLeft='" + iconLeft + '\'' +
                ", iconRight='" + iconRight + '\'' +
                ", text='" + text + '\'' +
                ", intentURL='" + intentUrl + '\'' +
                '}';
    }
}
