/*
 * Keeps touch gestures inside a RecyclerView nested in another scrolling container: while the list
 * can scroll on either axis, each dispatched touch event first asks the parent not to intercept.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class SlidingConflictRecyclerView extends RecyclerView {
    public SlidingConflictRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlidingConflictRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingConflictRecyclerView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isHorizontal = canScrollHorizontally(-1) || canScrollHorizontally(1);
        boolean isVertical = canScrollVertically(-1) || canScrollVertically(1);
        // When the content fits and cannot scroll any way, the parent is left free to take the
        // gesture.
        if (isHorizontal||isVertical) {
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
