/*
 * Only onInterceptTouchEvent is guarded; the pager's own onTouchEvent is left as ViewPager has it.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of zoomable photos. A pinch on a PhotoView can hand the pager a pointer index that
 * is already gone; that touch is dropped instead of crashing.
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child, so the PhotoView keeps the pinch
            // and the pager does not start paging on it.
            return false;
        }
    }
}
