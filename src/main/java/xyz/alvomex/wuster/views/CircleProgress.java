/*
 * Draws a circular progress ring. A gray full circle forms the track, a colored arc runs from the
 * bottom clockwise in proportion to progress over maxProgress, and the whole-number percentage is
 * centered inside. All geometry comes from the width recorded in onMeasure, so the drawing assumes
 * a square view of that width.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    public int progress = 1; //当前进度
    public int maxProgress = 100; //总进度
    public Paint paint; //画笔
    public float strokeWidth = 30f; //线宽
    public int circleColor = Color.GREEN; //圆的颜色
    public float measuredSize;
    public RectF arcBounds;
    public Rect textBounds;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        arcBounds = new RectF();
        textBounds = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setColor(Color.GRAY);
        float center = measuredSize / 2;
        canvas.drawCircle(center, center, (center - strokeWidth), paint); //用画布画一个圆
        paint.setColor(circleColor);
        // The arc box is inset by strokeWidth on every side, so the arc traces the same circle as
        // the gray track, whose radius is center minus strokeWidth.
        arcBounds.set(strokeWidth, strokeWidth, measuredSize - strokeWidth, measuredSize - strokeWidth);
        // Start angle 90 is the bottom of the circle. Integer math truncates the sweep: progress 1
        // of 100 gives 360*1/100 = 3 degrees.
        canvas.drawArc(arcBounds, 90, 360 * progress / maxProgress, false, paint); //画弧线
        String text = (100 * this.progress / this.maxProgress) + "%";
        paint.setStrokeWidth(0);
        paint.setTextSize(40);
        // The measured text bounds center the label: half its width left of center, and half its
        // height below center for the baseline.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.setColor(circleColor);
        canvas.drawText(text, center - textBounds.width() / 2, center + textBounds.height() / 2, paint); //在圆中央画一个百分比文字
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredSize = getMeasuredWidth();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        // postInvalidate lets the color be changed from any thread and schedules a redraw.
        postInvalidate();
    }

}
