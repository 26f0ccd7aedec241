/*
 * The drawable takes the bitmap's pixel size, and a zero background leaves the area behind it
 * unpainted; press colours arrive through onStateChange.
 */
package cn.iwgang.simplifyspan.customspan;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;

import cn.iwgang.simplifyspan.other.OnClickStateChangeListener;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;

/**
 * Stand-in for SimplifySpan's CustomImageSpan: its unit's bitmap in place of the text, on the
 * unit's background colour, or on the pressed colour while the enclosing clickable is pressed.
 */
public class CustomImageSpan extends ImageSpan implements OnClickStateChangeListener {
    private final SpecialImageUnit unit;
    private int pressedBgColor;

    public CustomImageSpan(String copyText, SpecialImageUnit unit) {
        super(new BitmapDrawable(Resources.getSystem(), unit.getBitmap()), ALIGN_BASELINE);
        getDrawable().setBounds(0, 0, unit.getBitmap().getWidth(), unit.getBitmap().getHeight());
        this.unit = unit;
    }

    @Override
    public void onStateChange(boolean isSelected, int pressBgColor) {
        pressedBgColor = isSelected ? pressBgColor : 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int bgColor = pressedBgColor != 0 ? pressedBgColor : unit.getBgColor();
        if (bgColor != 0) {
            int color = paint.getColor();
            paint.setColor(bgColor);
            canvas.drawRect(x, top, x + getDrawable().getBounds().width(), bottom, paint);
            paint.setColor(color);
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
