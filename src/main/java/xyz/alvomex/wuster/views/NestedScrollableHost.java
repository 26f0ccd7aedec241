/*
 * Lets a scrollable child sit inside a ViewPager2 without the pager taking gestures the child can
 * still use. On each intercept pass, updateParentIntercept finds the nearest ViewPager2 ancestor
 * and checks whether the first child can scroll along that pager's axis. If it can, a down event
 * blocks ancestor interception, and later move events release or keep that block depending on the
 * gesture's direction and whether the child can still scroll that way. Move events measure from
 * the down position stored in initialX and initialY, so a down must come first.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

/**
 * 一个嵌套的可滚动主机用户界面元素，多个此类元素可以嵌套在一个深度层次结构中
 * 例如，水平 ViewPager2 主机包含垂直 ViewPager2 主机的片段
 */
public final class NestedScrollableHost extends FrameLayout {
    /**
     * Minimum scaled movement, in pixels, before a move decides who gets the gesture; each
     * constructor sets it from ViewConfiguration.
     */
    public int touchSlop;
    public float initialX;
    public float initialY;

    /**
     * Only the first child is considered; returns null when the host is empty.
     */
    private View getChild() {
        return (getChildCount() > 0) ? getChildAt(0) : null;
    }

    /**
     * Walks up the ancestor chain past any view that is not a ViewPager2, and returns null when
     * the chain ends without one.
     */
    private ViewPager2 getParentViewPager() {
        View v = getParent() instanceof View ? (View) getParent() : null;
        while (v != null && !(v instanceof ViewPager2)) {
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return v instanceof ViewPager2 ? (ViewPager2) v : null;
    }

    /**
     * 指示当前孩子是否可以滚动,
     * @param orientation ViewPager2.ORIENTATION_HORIZONTAL or ViewPager2.ORIENTATION_VERTICAL.
     * @param delta Negative to check scrolling left/up, positive to check scrolling right/down.
     * @return true if this view can scroll delta amount in orientation, false if it cannot.
     */
    public final boolean canScrollInDirection(int orientation, float delta) {
        // The sign is flipped because a finger moving by a negative delta scrolls content forward:
        // delta -12.5 gives direction 1, which asks whether the child can scroll right or down.
        // Any other orientation throws.
        int direction = -(int) Math.signum(delta);
        switch(orientation) {
            case ViewPager2.ORIENTATION_HORIZONTAL:
                return getChild() != null && getChild().canScrollHorizontally(direction);
            case ViewPager2.ORIENTATION_VERTICAL:
                return getChild() != null && getChild().canScrollVertically(direction);
            default:
               throw new IllegalArgumentException();
        }
    }

    /**
     * 确定 ViewPager2 的父级是否应拦截此触摸事件 .
     * @param event 触摸事件.
     */
    public final void updateParentIntercept(MotionEvent event) {
        //获取父viewPager的滚动方向
        Integer parentViewPagerOrientation = getParentViewPager() == null ? null : getParentViewPager().getOrientation();
        // With no ViewPager2 ancestor there is no parent pager to coordinate with.
        if (parentViewPagerOrientation == null) return;
        //child 在该方向上无法滚动，不截获事件
        if (!canScrollInDirection(parentViewPagerOrientation, -1f) && !canScrollInDirection(parentViewPagerOrientation, 1f))
            return;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //按下时先禁止父 ViewPager 拦截
            initialX = event.getX();
            initialY = event.getY();
            // The request goes to the direct parent, and ViewGroup passes it up the chain, so the
            // ViewPager2 ancestor is reached too.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Offsets are measured from the down position, not from the previous move.
            float dx = event.getX() - initialX;
            float dy = event.getY() - initialY;
            boolean isVpHorizontal = parentViewPagerOrientation == ViewPager2.ORIENTATION_HORIZONTAL;
            //父viewPager 方向敏感度乘数（水平为0.5）
            float scaledDx = Math.abs(dx) * (isVpHorizontal ? .5f : 1f);
            float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : .5f);
            //判断滑动距离，是否大于滑动最小阈值,否则不做操作
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // Example with a horizontal pager, slop 16, dx 40 and dy 25: scaledDx is 20 and
                // scaledDy is 25, both pass the slop, and scaledDy is larger. The gesture counts
                // as across the pager axis, so the pager may intercept again.
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    //父 ViewPager 应该恢复响应
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    //可以，截获事件
                    if (canScrollInDirection(parentViewPagerOrientation, isVpHorizontal ? dx : dy)) {
                        //这个child可以滚动，禁止父 ViewPager 拦截事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        //这个 child 不能滚动，所以让父 ViewPager 拦截
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        }
    }

    public NestedScrollableHost(@NonNull final Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public NestedScrollableHost(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Runs before the child sees each event and returns the FrameLayout result, so the host
        // only adjusts the parent's interception and never takes the gesture itself.
        updateParentIntercept(e);
        return super.onInterceptTouchEvent(e);
    }
}
