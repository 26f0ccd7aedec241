/*
 * Adds spacing to RecyclerView grid items. Every item gets horizontalSpacing on its left, and only
 * items past the first row get verticalSpacing on top.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int verticalSpacing;
    public final int horizontalSpacing;

    public GridSpacingItemDecoration(int spanCount, int verticalSpacing, int horizontalSpacing) {
        this.spanCount = spanCount;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        outRect.left = this.horizontalSpacing;
        // Rows begin at multiples of spanCount; with spanCount 3, positions 0 to 2 get no top
        // offset, while positions 3 and 4 get verticalSpacing.
        if (position >= spanCount) {
            outRect.top = this.verticalSpacing;
        }
    }
}
