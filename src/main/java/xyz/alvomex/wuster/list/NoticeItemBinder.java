/*
 * Binds a notice row from a NoticeListItem, showing its HTML text and a preview image, and hiding
 * either view when its field is null or empty.
 */
package xyz.alvomex.wuster.list;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;

import list.ClickableAdapter;

import app.support.ApiUtils;

import xyz.alvomex.wuster.R;

public class NoticeItemBinder extends ClickableItemBinder<NoticeListItem, NoticeItemBinder.NoticeViewHolder> {

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new NoticeViewHolder(ClickableAdapter.inflateItem(viewGroup, R.layout.item_notice));
    }

    @Override
    public void convert(NoticeViewHolder holder, NoticeListItem item) {
        // Visibility is set in both cases because holders are recycled; a row with empty text must
        // hide a view that an earlier notice made visible.
        holder.textView.setVisibility(TextUtils.isEmpty(item.text) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.text))
            holder.textView.setText(Html.fromHtml(item.text));
        holder.imageView.setVisibility(TextUtils.isEmpty(item.imgUrl) ? View.GONE : View.VISIBLE);
        // The stored URL is turned into a preview URL before loading, using the binder's shared
        // image options; when the URL is empty the pending load is cleared so a recycled holder
        // does not keep the previous notice's image.
        if (!TextUtils.isEmpty(item.imgUrl))
            Glide.with(holder.imageView)
                    .load(ApiUtils.toPreviewUrl(item.imgUrl))
                    .apply(getImageRequestOptions())
                    .into(holder.imageView);
        else
            Glide.with(holder.imageView).clear(holder.imageView);
    }


    /**
     * Looks up the image and text views once when the holder is built, so binds avoid repeated
     * view searches.
     */
    public static class NoticeViewHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final TextView textView;

        public NoticeViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_noticeIv);
            textView = view.findViewById(R.id.item_noticeTv);
        }

    }
}
