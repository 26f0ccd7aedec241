/*
 * Attaches to a child of a CoordinatorLayout to shrink it away while content scrolls one way and
 * grow it back when it scrolls the other, using 200 ms scale animations. It also watches
 * Snackbars, moves the child up by the Snackbar's visible height, and returns it when the Snackbar
 * goes. The animating flag is shared by show and hide so a new scale animation does not start
 * while one runs.
 */
package xyz.alvomex.wuster.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class ViewScrollBehavior extends CoordinatorLayout.Behavior<View> {
    public ViewScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set on animation start and cleared on end.
     */
    public boolean animating = false;

    public final void show(View child) {
        if (animating) return;
        // Already at full scale, so there is nothing to animate.
        if (child.getScaleX() == 1) return;
        child.animate().scaleX(1).scaleY(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setDuration(200).start();
    }

    public final void hide(View child) {
        if (animating) return;
        if (child.getScaleX() == 0) return;
        child.animate().scaleX(0).scaleY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setDuration(200).start();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        // Only vertical nested scrolls are accepted, so onNestedScroll sees vertical motion only.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Lifts the child by the part of the Snackbar that is on screen: height 120 with
        // translationY 0 gives -120, translationY 120 (still off screen) gives 0, and min keeps
        // the child from moving down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        child.animate().translationY(0).setDuration(200).start();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // Positive consumed dy is content moving toward its end and hides the child, as does
        // positive unconsumed dy when nothing was consumed at the end of the list; negative dy of
        // either kind shows it.
        if (dyConsumed > 0 || dyConsumed == 0 && dyUnconsumed > 0)
            hide(child);
        else if (dyConsumed < 0 || dyUnconsumed < 0)
            show(child);
    }
}
