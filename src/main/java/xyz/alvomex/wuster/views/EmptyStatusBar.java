/*
 * A view that draws nothing. Unless it is given an exact height, it measures itself as tall as the
 * system status bar plus its vertical padding.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

public class EmptyStatusBar extends View {
    public EmptyStatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmptyStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyStatusBar(Context context) {
        super(context);
    }

    /**
     * 获取当前状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources(); //获取 Resources 对象
        // Looks the height up by name among the platform's android dimen resources, so the value
        // matches the device's own status bar.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android")); //获取资源中定义的状态栏高度的像素值
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); //调用父类的 onMeasure() 方法
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); //获取宽度模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec); //获取高度模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec); //获取宽度大小
        int heightSize = MeasureSpec.getSize(heightMeasureSpec); //获取高度大小
        // Horizontal padding is added to the offered width unless the width mode is exact.
        if (widthMode != MeasureSpec.EXACTLY) //如果不是精确模式
            widthSize += getPaddingLeft() + getPaddingRight(); //计算 View 宽度
        int resultHeight; //计算 View 高度
        // An exact height from the layout is used as is. For wrap_content or unspecified modes,
        // the status bar height plus top and bottom padding is used instead.
        if (heightMode == MeasureSpec.EXACTLY)
            resultHeight = heightSize;
        else
            resultHeight = getStatusBarHeight(getContext()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(widthSize, resultHeight); //设置 View 的测量宽度和高度
    }

}
