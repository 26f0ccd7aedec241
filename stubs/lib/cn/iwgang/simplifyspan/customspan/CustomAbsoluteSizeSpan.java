/*
 * Only TOP and CENTER move the baseline, matching linePaint's ascent or its text midpoint;
 * copyText and matchText are ignored.
 */
package cn.iwgang.simplifyspan.customspan;

import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

import androidx.annotation.NonNull;

import cn.iwgang.simplifyspan.unit.BaseSpecialUnit;

/**
 * Stand-in for SimplifySpan's CustomAbsoluteSizeSpan: text at a size in dp, its top or centre
 * aligned with the line's text (drawn with the given paint) instead of its baseline.
 */
public class CustomAbsoluteSizeSpan extends AbsoluteSizeSpan {
    private final TextPaint linePaint;
    private final int gravity;

    public CustomAbsoluteSizeSpan(String copyText, String matchText, int size, TextPaint linePaint, int gravity) {
        super(size, true);
        this.linePaint = linePaint;
        this.gravity = gravity;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        shift(ds);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint ds) {
        super.updateMeasureState(ds);
        shift(ds);
    }

    private void shift(TextPaint ds) {
        if (gravity == BaseSpecialUnit.TOP) {
            ds.baselineShift += Math.round(linePaint.ascent() - ds.ascent());
        } else if (gravity == BaseSpecialUnit.CENTER) {
            ds.baselineShift += Math.round((linePaint.ascent() + linePaint.descent() - ds.ascent() - ds.descent()) / 2);
        }
    }
}
