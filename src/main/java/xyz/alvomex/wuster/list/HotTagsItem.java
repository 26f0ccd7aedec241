/*
 * Models a list entry that carries a set of tags, and renders it as one row holding a nested tag
 * list. The adapter inflates the row, and its holder first sets a five-column grid. Each bind then
 * swaps in a wrapping flexbox manager and a fresh inner adapter filled from the item's tags. A tap
 * on a tag maps the inner position back into the same tag list and reports that tag through the
 * optional listener.
 */
package xyz.alvomex.wuster.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.binding.ImageListItemBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import home.ClickableItemBinder;

import java.util.List;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Tag;

public class HotTagsItem extends MultiDataEntity {

    private final String itemType = "hotTags";

    /**
     * Read by both the inner adapter and the click handler, which index the same list, so its
     * order decides which tag a click reports.
     */
    private List<Tag> tags;
    private String title;

    public List<Tag> getTags() {
        return tags;
    }

    // Never reports equality, so diffing always treats the item as changed
    @Override
    public boolean equals(Object obj) {
        return false;
    }


    public static class HotTagViewHolder extends BaseViewHolder {

        public ImageListItemBinding binding;

        public HotTagViewHolder(final View view) {
            super(view);
            binding = ImageListItemBinding.bind(view);
            // Replaced on every bind by the flexbox manager that convert sets.
            binding.recyclerView.setLayoutManager(new GridLayoutManager(binding.getRoot().getContext(), 5));
        }

    }

    public static class HotTagAdapter extends ClickableItemBinder<HotTagsItem, HotTagViewHolder> {

        public OnTagClickListener listener;

        public HotTagAdapter() {
            // Registers the view with id root for the library's child-click callbacks.
            addChildClickViewIds(R.id.root);
        }

        /**
         * Does nothing until a listener is set; position comes from the inner adapter and indexes
         * the item's tag list, e.g. a tap on the third chip reports tags.get(2).
         */
        private void handleTagClick(HotTagsItem item, BaseQuickAdapter<?, ?> lyAdapter, View view, int position) {
            if (listener != null) {
                Tag tag = item.getTags().get(position);
                listener.onTagClick(view, tag);
            }
        }

        @Override
        public void convert(HotTagViewHolder holder, HotTagsItem item) {
            // Tags are laid out left to right and wrap onto new lines; vertical scrolling is
            // switched off so the inner list never scrolls on its own inside the outer list.
            FlexboxLayoutManager manager = new FlexboxLayoutManager(holder.binding.getRoot().getContext(), FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.binding.recyclerView.setLayoutManager(manager);
            BaseQuickAdapter<Tag, BaseViewHolder> lyAdapter = new BaseQuickAdapter<Tag, BaseViewHolder>(R.layout.item_tag_hot) {
                @Override
                public void convert(BaseViewHolder baseViewHolder, Tag tag) {
                    baseViewHolder.setText(R.id.tvTag, tag.getName());
                }
            };
            lyAdapter.setOnItemClickListener((lyAdapter1, view, position) -> handleTagClick(item, lyAdapter1, view, position));
            holder.binding.recyclerView.setAdapter(lyAdapter);
            lyAdapter.setList(item.getTags());
        }


        @Override
        public HotTagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new HotTagViewHolder(inflateAdapterView(viewGroup, R.layout.item_hot_tags));
        }

        public void setListener(OnTagClickListener listener) {
            this.listener = listener;
        }

        public interface OnTagClickListener {

            void onTagClick(View view, Tag tag);

        }
    }
}
