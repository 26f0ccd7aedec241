/*
 * Image view whose measured size comes from its ratioWidth and ratioHeight fields, not from the
 * measure spec or the image. Clearing ratioEnabled swaps the two at the next measure pass; two
 * dimension attributes are read at construction.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import xyz.alvomex.wuster.R;

public class RatioImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Read from indices 0 and 1 of the RatioImageView styleable, 200 px each by default; both stay
     * 0 when no attributes are given.
     */
    public int attrWidth;
    public int attrHeight;

    public boolean ratioEnabled = true;

    // onMeasure 中记录的宽度.
    public int measuredWidth = 0;

    public float ratioWidth;
    public float ratioHeight;

    /**
     * @param context 获取这个视图的上下文
     * @param attrs AttributeSet
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
            attrWidth = a.getDimensionPixelSize(0, 200);
            attrHeight = a.getDimensionPixelSize(1, 200);
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's mode and height are ignored; both measured dimensions come from the ratio
        // fields, truncated to int.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (!ratioEnabled) {
            setMeasuredDimension((int) ratioHeight, (int) ratioWidth);
            return;
        }
        setMeasuredDimension((int) ratioWidth, (int) ratioHeight);
    }

    /**
     * @param enable 为 false 时测量的宽高互换.
     */
    public void setRatioEnable(boolean enable){
        ratioEnabled = enable;
        // Requests a new layout so the swap takes effect at the next measure.
        requestLayout();
    }

    public RatioImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
}
