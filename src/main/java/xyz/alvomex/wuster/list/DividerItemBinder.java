/*
 * Fills a section row from an IconTextItem: the text always, and an icon only when the item has an
 * icon URL, loaded by Glide with the icon options from ClickableItemBinder.
 */
package xyz.alvomex.wuster.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.binding.IconTextBinding;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;
import home.IconTextItem;

import xyz.alvomex.wuster.R;

/** Binds the "divider" rows of the feeds: an optional icon before a line of text. */
public class DividerItemBinder extends ClickableItemBinder<IconTextItem, DividerItemBinder.DividerViewHolder> {

    @Override
    public DividerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DividerViewHolder(inflateAdapterView(parent, R.layout.item_section));
    }

    @Override
    public void convert(DividerViewHolder holder, IconTextItem item) {
        // An empty or null URL hides the icon. Both branches set visibility because a recycled
        // holder may still show the icon of an earlier row.
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            holder.binding.ivIcon.setVisibility(View.VISIBLE);
            Glide.with(holder.binding.getRoot())
                    .load(item.getIconUrl())
                    .apply(getIconRequestOptions())
                    .into(holder.binding.ivIcon);
        } else {
            holder.binding.ivIcon.setVisibility(View.GONE);
        }
        holder.binding.tvText.setText(item.getText());
    }

    public static class DividerViewHolder extends BaseViewHolder {
        /**
         * Bound once when the holder is created and reused on every convert.
         */
        public final IconTextBinding binding;

        public DividerViewHolder(View itemView) {
            super(itemView);
            binding = IconTextBinding.bind(itemView);
        }
    }
}
