package cn.iwgang.simplifyspan.unit;

import android.graphics.Bitmap;

/** Stand-in for SimplifySpan's SpecialImageUnit: an image shown in place of its text. */
public class SpecialImageUnit extends BaseSpecialUnit {
    private Bitmap bitmap;
    private final int width;
    private final int height;
    private int bgColor;
    private boolean clickable;

    /** width and height of 0 show the bitmap at its own size. */
    public SpecialImageUnit(String text, Bitmap bitmap, int width, int height) {
        super(text);
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
