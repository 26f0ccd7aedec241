/*
 * Draws an animated line chart on a fixed scale from 1 to 4. setData stores the entries and posts
 * refresh, which turns them into ChartPoints against the bounds set in onMeasure and starts a
 * 1.2-second animation. animProgress runs from 0 to 1 with overshoot and scales both the grid
 * spacing and each point's height, so the chart rises from the x axis. onDraw paints the grid,
 * then the connecting lines, then each point's value, dot, label and tick.
 */
package xyz.alvomex.wuster.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import app.support.DisplayUtils;

import java.io.Serializable;

public class LineChart extends View {

    public Paint axisPaint, gridLinePaint, pointPaint;

    public TextPaint labelPaint, valuePaint;

    public RectF chartBounds;

    public ChartEntry[] entries;

    /**
     * Animation fraction that briefly passes both ends because of the overshoot interpolator; it
     * stays 0 until an animation runs.
     */
    public float animProgress;

    /**
     * Each ChartPoint.y is a height above chartBounds.bottom, not a screen coordinate; onDraw
     * subtracts it from the bottom.
     */
    public ChartPoint[] points;

    /**
     * The grid is labelled 1 to 4, and entry values map linearly onto this range.
     */
    public final int gridSteps = 4;

    public LineChart(Context context) {

        this(context, null);

    }

    public LineChart(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {

        this(context, attrs, defStyleAttr, 0);

    }

    public LineChart(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        super(context, attrs, defStyle, defStyleRes);

        animProgress = 0f;

        initPaints();
    }

    private void refresh() { //刷新图表，计算所有点， 重新开始动画
        computePoints();
        startAnimation();
    }

    public final void drawGrid(Canvas canvas) { //绘制网格
        canvas.drawLine(chartBounds.left, chartBounds.bottom,
                chartBounds.right + 30f, chartBounds.bottom, axisPaint);
        canvas.drawLine(chartBounds.left, chartBounds.bottom, chartBounds.left,
                chartBounds.top - 30f, axisPaint); //绘制轴线

        // Splits the chart height into gridSteps - 1 gaps, scaled by animProgress: a height of 420
        // gives 140 px per gap when fully animated.
        final float hh = (chartBounds.height() / (gridSteps - 1)) * animProgress;
        // Labels are center-aligned, so shifting them by one digit's width plus the gap places
        // them left of the y axis.
        final float len = labelPaint.measureText("2");
        final float spx_gap = 5f;
        for (int i = 1; i <= gridSteps; i++) { //绘制网格线和标签
            if (i > 1) {
                // The level-2 line gets its own color and levels 3 and 4 share another; level 1 is
                // the x axis itself.
                gridLinePaint.setColor(i == 2 ? 0xffff5252 : 0xffd0d0d0);
                float vy = chartBounds.bottom - (i-1) * hh;
                canvas.drawLine(chartBounds.left + axisPaint.getStrokeWidth(), vy,
                        chartBounds.right + 30f, vy, gridLinePaint);
                canvas.drawText(String.valueOf(i), chartBounds.left - len - spx_gap,
                        vy + labelPaint.getTextSize()/2, labelPaint);

            } else
                canvas.drawText(String.valueOf(i), chartBounds.left - len - spx_gap,
                    chartBounds.bottom + labelPaint.getTextSize()/2, labelPaint); //绘制第一个标签
        }

    }

    public final void initPaints() { //初始化画笔

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(DisplayUtils.sp2px(getContext(), 11));
        labelPaint.setColor(Color.BLACK); //标签画笔

        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(DisplayUtils.sp2px(getContext(), 12));
        valuePaint.setColor(Color.DKGRAY); //值画笔

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //点画笔

        chartBounds = new RectF();

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(0xff888888);
        axisPaint.setStrokeWidth(3f); //轴画笔

        gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridLinePaint.setStrokeWidth(3f);
        gridLinePaint.setPathEffect(new DashPathEffect(new float[]{15f, 15f}, 0f)); //网格画笔
    }

    public final void computePoints() { //计算所有点
        if (entries == null || entries.length == 0)
            return;

        points = new ChartPoint[entries.length];

        int i = 0;

        // Each entry gets an equal slot across the width and sits at the slot's center, left + (i
        // - 0.5) * pw: a width of 600 with three entries gives x offsets of 100, 300 and 500.
        final float pw = chartBounds.width()/points.length;
        final float firstPx = chartBounds.left - pw/2;

        for (ChartEntry entry : entries) { //根据每个条目计算点的位置和属性
            i++;
            // Value 1 sits on the axis and value 4 at the top: value 2.5 with a height of 420
            // gives 420 * 1.5 / 3 = 210.
            float ph = chartBounds.height() * ((entry.value - 1) / (gridSteps - 1));
            // The shown value is truncated to three decimals, so 3.14159 becomes 3.141.
            points[i-1] = new ChartPoint(entry.title, firstPx + i*pw, (int)(entry.value*1000)/1000F,
                    ph, entry.color);
        }
    }

    public void startAnimation() { //开始动画
        // Each call starts a fresh animator from 0, and animProgress follows it through
        // onAnimationUpdate.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.setDuration(1200);
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) { //动画更新
        animProgress = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    public void setData(ChartEntry[] entries) {
        this.entries = entries;
        // refresh runs later on the UI thread through post, so computePoints uses chartBounds as
        // onMeasure last set it.
        post(this::refresh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawGrid(canvas);

        if (points == null || points.length == 0)
            return;

        axisPaint.setColor(0xff888888);

        // Lines join consecutive points in entry order, with each endpoint scaled by the same
        // animProgress as the grid.
        float ly = chartBounds.bottom - points[0].y*animProgress;
        float lx = points[0].x;

        for (int i=1; i<points.length; i++) { //绘制线
            float h = points[i].y * animProgress;
            float x = points[i].x;
            float y = chartBounds.bottom - h;
            canvas.drawLine(lx, ly, x, y, axisPaint);
            lx = x;
            ly = y;
        }

        for (ChartPoint p : points) { //标点
            float h = p.y * animProgress;
            float x = p.x;
            float y = chartBounds.bottom - h;
            pointPaint.setColor(p.color);
            // The value text sits 20 px above the dot and the label one text height plus 10 px
            // below the axis, with a 10 px tick at each x.
            canvas.drawText(String.valueOf(p.valueText), x, y - 20f, valuePaint);
            canvas.drawCircle(x, y, 10f, pointPaint);
            canvas.drawText(p.label, p.x, chartBounds.bottom + labelPaint.getTextSize() + 10f, labelPaint);
            canvas.drawLine(x, chartBounds.bottom, x, chartBounds.bottom - 10f, axisPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int vw = MeasureSpec.getSize(widthMeasureSpec); //视图宽度
        // The chart width is 250 px less than the padded width, and the height is 0.7 of it. A
        // width of 1080 with no padding gives cw 830, ch 581, left 125, top 50, bottom 631 and a
        // view height of 781.
        float cw = vw - getPaddingLeft() - getPaddingRight() - 250; //图表宽度
        float ch = cw * 0.7f; //图标高度
        chartBounds.left = (float)vw/2-cw/2;
        chartBounds.right = chartBounds.left + cw;
        chartBounds.top = getPaddingTop() + 50;
        chartBounds.bottom = chartBounds.top + ch; //计算图表边界
        int vh = (int) (ch + getPaddingTop() + getPaddingBottom() + 200f); //视图高度
        setMeasuredDimension(vw, vh);
    }

    public static class ChartEntry implements Serializable { //图表条目
        public float value;
        public String title;
        public int color;

        public ChartEntry(String title, float value, int color) {
            this.value = value;
            this.title = title;
            // Java's % keeps the sign. A non-negative color keeps only its low 24 bits, while an
            // opaque ARGB int such as 0xFF123456, which is negative with a magnitude below
            // 0x1000000, passes through unchanged.
            this.color = color % 0x1000000;
        }
    }

    public static class ChartPoint { //图表点
        /**
         * valueText holds the number itself; it is turned into text only in onDraw.
         */
        public float x, y, valueText; //坐标和值
        public String label; //标签
        public int color; //点的颜色

        public ChartPoint(String label, float x, float value, float y, int color) {
            this.x = x;
            this.label = label;
            this.y = y;
            this.color = color;
            this.valueText = value; //初始化点的属性
        }
    }
}
