package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Forwards b through f to the delegate; only the view made by f gets extra bottom space.
 */
public class BottomMarginItemProvider extends l5.a_2 {
    public final l5.a_2 delegate;
    public final int bottomMargin;

    public BottomMarginItemProvider(l5.a_2 delegate, int bottomMargin) {
        this.delegate = delegate;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public View b(BaseViewHolder baseViewHolder) {
        return delegate.b(baseViewHolder);
    }

    @Override
    public View c(BaseViewHolder baseViewHolder) {
        return delegate.c(baseViewHolder);
    }

    @Override
    public View d(BaseViewHolder baseViewHolder) {
        return delegate.d(baseViewHolder);
    }

    @Override
    public View e(BaseViewHolder baseViewHolder) {
        return delegate.e(baseViewHolder);
    }

    /**
     * With margin layout params the extra space is added to the existing bottom margin. Otherwise
     * it becomes bottom padding, and height is set to WRAP_CONTENT so the padding enlarges the
     * view; null layout params throw there.
     */
    @Override
    public View f(ViewGroup viewGroup) {
        View view = delegate.f(viewGroup);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin + bottomMargin);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
            int padding = view.getPaddingBottom() + bottomMargin;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        }
        return view;
    }
}
