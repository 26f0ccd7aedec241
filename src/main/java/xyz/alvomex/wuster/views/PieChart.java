/*
 * Draws an animated donut chart with leader lines and percent labels. setData sorts the slices by
 * numeric title and posts refresh. refresh computes one SliceArc per slice, holding its sweep,
 * percent and label angle, then starts a 1.2 s animator whose ticks store animationProgress and
 * request a redraw. onMeasure must run before drawing, because it sets the radius and pieBounds
 * that onDraw uses. onDraw scales each sweep and label angle by animationProgress, so wedges and
 * labels grow out from the start angle.
 */
package xyz.alvomex.wuster.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.support.DisplayUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

public class PieChart extends View {
    /**
     * Square bounds of the pie, allocated in initPaints and positioned in onMeasure.
     */
    public RectF pieBounds;
    /**
     * Canvas angle where the first wedge begins; each computeArcs picks it at random, from -90
     * inclusive to 0 exclusive.
     */
    public float startAngle = 0;
    public TextPaint innerTextPaint, outerTextPaint;
    public Paint fillPaint, linePaint;
    public float radius = 0;
    /**
     * Animator value from 0 to 1; it starts at 1 so a draw before any animation shows the full
     * chart.
     */
    public float animationProgress = 1f;
    public PieSlice[] slices;
    public SliceArc[] arcs;

    private void refresh() {
        computeArcs();
        startAnimation();
    }

    private void onAnimationTick(ValueAnimator valueAnimator) {
        animationProgress = (Float) valueAnimator.getAnimatedValue();
        postInvalidate();
    }

    /**
     * Returns 1 when the angle lies in the right half and -1 otherwise. A negative angle gets 360
     * added once, so -30 becomes 330 and gives 1, while exactly 90 and 270 give -1.
     */
    public final int sideOf(float angle) {
        if (angle < 0) angle += 360;
        if (angle < 90 || angle > 270) return 1;
        else return -1;
    }

    public void setData(PieSlice[] data) {
        // We sort the data in ascending order by title parsed as a number
        slices = data;
        var comparator = new PieSlice.TitleComparator();
        // Arrays.sort works in place, so the caller's array is reordered too; a title that does
        // not parse as a float throws here.
        Arrays.sort(slices, comparator);

        // Posting puts the arc computation and animation on the view's message queue instead of
        // running them inside this call.
        post(this::refresh);
    }

    public final void initPaints() {
        innerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        innerTextPaint.setTextAlign(Paint.Align.CENTER);
        innerTextPaint.setTextSize(DisplayUtils.sp2px(getContext(), 12));
        innerTextPaint.setColor(Color.WHITE);

        outerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        outerTextPaint.setTextAlign(Paint.Align.CENTER);
        outerTextPaint.setTextSize(DisplayUtils.sp2px(getContext(), 12));
        outerTextPaint.setColor(Color.DKGRAY);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pieBounds = new RectF();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(3);
    }

    public final void computeArcs() {
        // Example: values 1 and 3 sum to 4, giving sweeps of 90 and 270 degrees and fractions of
        // 0.25 and 0.75.
        float sum = 0;
        startAngle = (float) (-90 + Math.random() * 90);
        arcs = new SliceArc[slices.length];

        for (PieSlice slice : slices) {
            sum += slice.value;
        }

        float sweep;
        float start = startAngle;
        float textPosition;

        for (int i = 0; i < slices.length; i++) {
            sweep = slices[i].value / sum * 360f;
            // Equals the negated middle angle of the wedge. This turns the clockwise canvas angle
            // into the counterclockwise angle that onDraw feeds to cos and minus sin; with start
            // -90 and sweep 90 it is 45.
            textPosition = (-start - sweep - start) / 2;
            start += sweep;
            arcs[i] = new SliceArc(slices[i].title, sweep, slices[i].value / sum, slices[i].color, textPosition);
        }
    }

    public void startAnimation() {
        var animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(this::onAnimationTick);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1200);
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until data has been set and computed, or when the data was empty.
        if (arcs == null || arcs.length == 0) return;

        float x, y;
        float start = startAngle, sweep;
        double dRadian;

        // We need extra space for the labels and the percent number
        float xStart;
        // Leader lines end 30 px outside the pie edge.
        float lineRadius = radius + 30;

        for (SliceArc arc : arcs) {
            // Scaling the label angle by progress makes lines and labels swing out from angle zero
            // during the animation.
            dRadian = Math.toRadians(arc.startAngle * animationProgress);

            x = pieBounds.centerX() + (float) (lineRadius * Math.cos(dRadian));
            y = pieBounds.centerY() - (float) (lineRadius * Math.sin(dRadian));
            fillPaint.setColor(arc.color);
            // The leader line turns horizontal for 80 px: to the right on the right half, to the
            // left otherwise.
            xStart = x + sideOf(arc.startAngle) * 80;

            // The spoke is drawn before its wedge, so once the animation ends the wedge hides the
            // part inside the pie.
            canvas.drawLine(pieBounds.centerX(), pieBounds.centerY(), x, y, linePaint);
            canvas.drawLine(x, y, xStart, y, linePaint);
            canvas.drawCircle(xStart, y, 5, linePaint);

            canvas.drawText(arc.percentText, xStart, y - 10, outerTextPaint);

            sweep = arc.sweepAngle * animationProgress;
            // useCenter true fills a wedge, and start advances by the scaled sweep, so wedges stay
            // contiguous while they grow.
            canvas.drawArc(pieBounds, start, sweep, true, fillPaint);

            x = pieBounds.centerX() + (float) (radius * 0.75f * Math.cos(dRadian));
            y = pieBounds.centerY() - (float) (radius * 0.75f * Math.sin(dRadian));
            // Adding half the text size moves the baseline down, so the label sits roughly centred
            // at 0.75 of the radius.
            canvas.drawText(arc.label, x, y + innerTextPaint.getTextSize() / 2f, innerTextPaint);

            start += sweep;
        }

        // The white circle of half the radius is drawn last, turning the pie into a ring over
        // every wedge and spoke.
        fillPaint.setColor(Color.WHITE);
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), radius / 2f, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int rawWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The labels need 460px of the width beside the pie
        radius = rawWidth - 460 - getPaddingLeft() - getPaddingRight();
        // Example: a width of 1080 with no padding gives a radius of 310.
        radius /= 2f;

        // Leaves room above the pie for the outer text plus a 50 px gap.
        pieBounds.top = outerTextPaint.getTextSize() + getPaddingTop() + 50;
        pieBounds.bottom = pieBounds.top + 2 * radius;
        pieBounds.left = rawWidth / 2f - radius;
        pieBounds.right = pieBounds.left + 2 * radius;

        // Height is the pie diameter, plus twice the text size and 30 px, plus vertical padding;
        // with radius 310 and 36 px text that is 752.
        setMeasuredDimension(rawWidth, (int) (pieBounds.bottom - pieBounds.top + 2 * (outerTextPaint.getTextSize() + 30) + getPaddingTop() + getPaddingBottom()));
    }

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public static class SliceArc {
        public String label;
        public int color;
        public float sweepAngle;
        public float startAngle;
        public String percentText;

        /**
         * value is the sweep in degrees and textStart is the label angle from computeArcs. percent
         * is a fraction from 0 to 1, formatted so that 0.25 becomes 25.0%.
         */
        public SliceArc(String label, float value, float percent, int color, float textStart) {
            sweepAngle = value;
            this.label = label;
            percentText = new DecimalFormat("#.0%").format(percent);
            this.color = color;
            this.startAngle = textStart;
        }
    }

    public static class PieSlice implements Serializable {
        public float value;
        public String title;
        public int color;

        public PieSlice(String title, float value, int color) {
            this.value = value;
            this.title = title;
            // Keeps the remainder after dividing by 256 cubed; for a non-negative value, that is
            // the low 24 bits.
            this.color = color % (256 * 256 * 256);
        }

        public static class TitleComparator implements Comparator<PieSlice> {
            @Override
            public int compare(PieSlice a, PieSlice b) {
                // Titles must be numeric; a non-numeric title throws NumberFormatException during
                // sorting.
                return Float.compare(Float.parseFloat(a.title), Float.parseFloat(b.title));
            }
        }
    }
}
