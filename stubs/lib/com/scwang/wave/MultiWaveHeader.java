package com.scwang.wave;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for MultiWaveHeader (com.scwang.wave, not served here): a header filled with the
 * theme's primary colour whose bottom edge is two moving waves, the back one half transparent.
 */
public class MultiWaveHeader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final long start = System.currentTimeMillis();

    public MultiWaveHeader(Context context) {
        this(context, null);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout attributes are never read, so the colour comes only from the theme; the library
        // takes its wave shapes, colours and speed from its own attributes.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        paint.setColor(a.getColor(0, 0xFF3F8FE0));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float seconds = (System.currentTimeMillis() - start) / 1000f;
        int color = paint.getColor();
        paint.setAlpha(0x80);
        drawWave(canvas, seconds * 1.3f + 1.5f, 0.9f);
        paint.setColor(color);
        drawWave(canvas, seconds, 1.2f);
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }

    private void drawWave(Canvas canvas, float phase, float cycles) {
        int width = getWidth();
        int height = getHeight();
        float amplitude = Math.min(height / 8f, 24 * getResources().getDisplayMetrics().density);
        path.reset();
        path.moveTo(0, 0);
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * cycles * x / Math.max(width, 1) + phase;
            path.lineTo(x, (float) (height - amplitude - amplitude * Math.sin(angle)));
        }
        path.lineTo(width, 0);
        path.close();
        canvas.drawPath(path, paint);
    }
}
