/*
 * A zero text colour falls back to the paint's link colour, a zero press colour keeps the normal
 * background, and underlines are always off.
 */
package cn.iwgang.simplifyspan.customspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.iwgang.simplifyspan.other.OnClickStateChangeListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;

/**
 * Stand-in for SimplifySpan's CustomClickableSpan: draws its unit's colours, pressed or not, and
 * passes clicks to the unit's listener.
 */
public class CustomClickableSpan extends ClickableSpan {
    private final SpecialClickableUnit unit;
    private boolean pressed;

    public CustomClickableSpan(SpecialClickableUnit unit) {
        this.unit = unit;
    }

    public SpecialClickableUnit getSpecialClickableUnit() {
        return unit;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        if (unit.getOnClickStateChangeListeners() != null) {
            for (OnClickStateChangeListener listener : unit.getOnClickStateChangeListeners()) {
                listener.onStateChange(pressed, unit.getPressBgColor());
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(unit.getNormalTextColor() != 0 ? unit.getNormalTextColor() : ds.linkColor);
        ds.bgColor = pressed && unit.getPressBgColor() != 0 ? unit.getPressBgColor() : unit.getNormalBgColor();
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (unit.getOnClickListener() != null) unit.getOnClickListener().onClick((TextView) widget, this);
    }
}
