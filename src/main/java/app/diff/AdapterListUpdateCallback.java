/*
 * Forwards DiffUtil list-update events to a BaseQuickAdapter, shifting every position by the
 * adapter's header count so that list-relative indices land on the right adapter rows. The adapter
 * is the only state, and each callback reads the header count afresh when it is called.
 */
package app.diff;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;

/**
 * {@link ListUpdateCallback} that dispatches update events to the given adapter.
 */
public final class AdapterListUpdateCallback implements ListUpdateCallback {

    @NonNull
    public final BaseQuickAdapter<?, ?> adapter;

    public AdapterListUpdateCallback(@NonNull BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override /* ListUpdateCallback */
    public void onInserted(int position, int count) {
        // With 2 headers, onInserted(0, 3) becomes notifyItemRangeInserted(2, 3).
        this.adapter.notifyItemRangeInserted(position + this.adapter.getHeaderLayoutCount(), count);
    }

    @Override /* ListUpdateCallback */
    public void onRemoved(int position, int count) {
        // 列表已空且有加载更多视图时，多移除一项
        BaseLoadMoreModule loadMoreModule = this.adapter.getLoadMoreModule();
        boolean hasLoadMoreView = loadMoreModule != null && loadMoreModule.hasLoadMoreView();
        // Example: with 1 header, a load-more view and an item count of 0, onRemoved(0, 4)
        // notifies removal of 5 rows starting at position 1.
        if (hasLoadMoreView && this.adapter.getItemCount() == 0) {
            this.adapter.notifyItemRangeRemoved(position + this.adapter.getHeaderLayoutCount(), count + 1);
        } else {
            this.adapter.notifyItemRangeRemoved(position + this.adapter.getHeaderLayoutCount(), count);
        }
    }

    @Override /* ListUpdateCallback */
    public void onMoved(int fromPosition, int toPosition) {
        // Both ends are shifted by the same header count, so the distance moved stays the same.
        this.adapter.notifyItemMoved(fromPosition + this.adapter.getHeaderLayoutCount(), toPosition + this.adapter.getHeaderLayoutCount());
    }

    @Override /* ListUpdateCallback */
    public void onChanged(int position, int count, Object payload) {
        // The payload is passed through untouched, so partial rebinds still receive it.
        this.adapter.notifyItemRangeChanged(position + this.adapter.getHeaderLayoutCount(), count, payload);
    }
}
