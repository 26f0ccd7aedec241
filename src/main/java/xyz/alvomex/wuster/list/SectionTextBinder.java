/*
 * Binds a section header row made of HTML text with optional left and right icons. When an icon's
 * URL is non-empty, Glide loads it with the shared icon options; otherwise the icon is hidden. The
 * text is always parsed as HTML.
 */
package xyz.alvomex.wuster.list;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.binding.ArrowTextBinding;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;
import home.SectionTextItem;

import list.ClickableAdapter;

import xyz.alvomex.wuster.R;

public class SectionTextBinder extends ClickableItemBinder<SectionTextItem, SectionTextBinder.SectionTextViewHolder> {

    @Override
    public SectionTextViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SectionTextViewHolder(ClickableAdapter.inflateItem(viewGroup, R.layout.item_section_text));
    }

    @Override
    public void convert(SectionTextViewHolder holder, SectionTextItem item) {
        // Both icon branches set visibility explicitly because a recycled holder may carry an
        // earlier row's state; for example, an item with only a right icon shows ivRight and hides
        // ivLeft.
        if (!TextUtils.isEmpty(item.getIconLeft())) {
            holder.binding.ivLeft.setVisibility(View.VISIBLE);
            Glide.with(holder.binding.getRoot())
                    .load(item.getIconLeft())
                    .apply(getIconRequestOptions())
                    .into(holder.binding.ivLeft);
        } else {
            holder.binding.ivLeft.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getIconRight())) {
            holder.binding.ivRight.setVisibility(View.VISIBLE);
            Glide.with(holder.binding.getRoot())
                    .load(item.getIconRight())
                    .apply(getIconRequestOptions())
                    .into(holder.binding.ivRight);
        } else {
            holder.binding.ivRight.setVisibility(View.GONE);
        }
        // getText() goes straight to Html.fromHtml, so markup in the text is rendered as styled
        // spans.
        holder.binding.tvText.setText(Html.fromHtml(item.getText()));
    }

    public static class SectionTextViewHolder extends BaseViewHolder {

        public ArrowTextBinding binding;

        public SectionTextViewHolder(View itemView) {
            super(itemView);
            binding = ArrowTextBinding.bind(itemView);
        }

    }
}
