/*
 * getRootView takes the wrapped instance's root view and enlarges its bottom by bottomMargin. It
 * adds to the margin when the layout params support margins, and to the padding otherwise. The
 * state getters pass through untouched.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Forwards every view to the delegate; only the root view made by getRootView gets extra bottom space.
 */
public class BottomMarginItemProvider extends BaseLoadMoreView {
    public final BaseLoadMoreView delegate;
    /**
     * Added on top of whatever bottom margin or bottom padding the root view already has, in the
     * pixel units of layout params and padding.
     */
    public final int bottomMargin;

    public BottomMarginItemProvider(BaseLoadMoreView delegate, int bottomMargin) {
        this.delegate = delegate;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public View getLoadingView(BaseViewHolder baseViewHolder) {
        return delegate.getLoadingView(baseViewHolder);
    }

    @Override
    public View getLoadComplete(BaseViewHolder baseViewHolder) {
        return delegate.getLoadComplete(baseViewHolder);
    }

    @Override
    public View getLoadEndView(BaseViewHolder baseViewHolder) {
        return delegate.getLoadEndView(baseViewHolder);
    }

    @Override
    public View getLoadFailView(BaseViewHolder baseViewHolder) {
        return delegate.getLoadFailView(baseViewHolder);
    }

    @Override
    public View getRootView(ViewGroup viewGroup) {
        View view = delegate.getRootView(viewGroup);
        // Both branches read or write these params, so the wrapped root view must already carry
        // layout params.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Only the bottom margin changes; for example, an existing bottom margin of 8 with
            // bottomMargin 16 becomes 24.
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin + bottomMargin);
        } else {
            // Without margin support the space becomes bottom padding; height is set to wrap
            // content so the padding enlarges the view instead of squeezing its content inside a
            // fixed height.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
            int padding = view.getPaddingBottom() + bottomMargin;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        }
        return view;
    }
}
