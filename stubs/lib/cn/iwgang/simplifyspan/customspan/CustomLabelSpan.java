/*
 * Width is the text's width plus half the text size; the label is inset by an eighth of the text
 * size with a quarter-size corner radius, and the text starts a quarter in.
 */
package cn.iwgang.simplifyspan.customspan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import cn.iwgang.simplifyspan.other.OnClickStateChangeListener;
import cn.iwgang.simplifyspan.unit.SpecialLabelUnit;

/**
 * Stand-in for SimplifySpan's CustomLabelSpan: the unit's text in a rounded grey label, on the
 * unit's background colour, or on the pressed colour while the enclosing clickable is pressed.
 */
public class CustomLabelSpan extends ReplacementSpan implements OnClickStateChangeListener {
    private static final int LABEL_COLOR = 0xFFDDDDDD;
    private final SpecialLabelUnit unit;
    private int pressedBgColor;

    public CustomLabelSpan(String copyText, SpecialLabelUnit unit) {
        this.unit = unit;
    }

    @Override
    public void onStateChange(boolean isSelected, int pressBgColor) {
        pressedBgColor = isSelected ? pressBgColor : 0;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) paint.getFontMetricsInt(fm);
        return Math.round(paint.measureText(unit.getText()) + paint.getTextSize() / 2);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int color = paint.getColor();
        float width = getSize(paint, text, start, end, null);
        int bgColor = pressedBgColor != 0 ? pressedBgColor : unit.getBgColor();
        if (bgColor != 0) {
            paint.setColor(bgColor);
            canvas.drawRect(x, top, x + width, bottom, paint);
        }
        float pad = paint.getTextSize() / 4;
        paint.setColor(LABEL_COLOR);
        canvas.drawRoundRect(new RectF(x + pad / 2, y + paint.ascent() - pad / 2, x + width - pad / 2, y + paint.descent() + pad / 2), pad, pad, paint);
        paint.setColor(color);
        canvas.drawText(unit.getText(), x + pad, y, paint);
    }
}
