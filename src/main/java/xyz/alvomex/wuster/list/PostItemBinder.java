/*
 * Fills an item_post row from a Post and forwards taps on the row, image grid, like button,
 * comment button and avatar to one optional PostClickListener. onCreateViewHolder inflates the
 * layout, and the holder creates its view binding once. convert runs on every bind, including
 * binds of recycled holders, so it sets each visibility both ways and replaces every click handler
 * to capture the current Post. Handlers read the listener field at tap time, so setListener may be
 * called before or after binding. One ImageAdapter instance is shared by the grids of all rows.
 */
package xyz.alvomex.wuster.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.nikartm.button.FitButton;

import java.util.List;
import java.util.Objects;

import xyz.alvomex.wuster.adapter.ImageAdapter;
import xyz.alvomex.wuster.adapter.PostClickListener;
import xyz.alvomex.wuster.base.ItemClickHolder;
import xyz.alvomex.wuster.common.DateFormatter;
import xyz.alvomex.wuster.databinding.ItemPostBinding;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Post;

public class PostItemBinder extends ItemClickHolder<Post, PostItemBinder.WebPostViewHolder> {
    /**
     * Null until setListener is called; while it is null, every tap is ignored.
     */
    public PostClickListener<Post> listener;

    public PostItemBinder() {
    }

    @NonNull
    @Override
    public WebPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WebPostViewHolder(inflate(parent, R.layout.item_post));
    }

    public void setListener(PostClickListener<Post> listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull final WebPostViewHolder holder, @NonNull final Post data) {
        //处理点赞按钮UI
        this.bindLikeButton(holder.binding.btnLike, data);
        //处理匿名信息
        if (data.getCategory() == 3) {//匿名信息，隐藏头像
            holder.binding.ivAvatar.setVisibility(View.GONE);
            holder.binding.tvNickname.setVisibility(View.GONE);
            holder.binding.tvContent.setLabeledText(data.getContent(), "匿名");
        } else {//不是匿名，显示头像
            holder.binding.tvNickname.setVisibility(View.VISIBLE);
            holder.binding.ivAvatar.setVisibility(View.VISIBLE);
            loadAvatar(holder.binding.ivAvatar, data.getAvatar());
            holder.binding.tvContent.setText(data.getContent());
        }
        this.bindCommentCount(holder.binding.btnComment, data);
        // getImages() must not be null; an empty list hides the grid so no blank space remains.
        holder.binding.imageGrid.setVisibility(data.getImages().size() == 0 ? View.GONE : View.VISIBLE);
        holder.binding.imageGrid.setAdapter(imageAdapter);
        holder.binding.tvNickname.setText(data.getNickname());
        holder.binding.imageGrid.setImagesData(data.getImages());
        holder.binding.tvTime.setText(DateFormatter.format(data.getTime(), true));
        // Handlers are set on each bind so a recycled holder never reports the Post it showed
        // before.
        holder.binding.getRoot().setOnClickListener(v -> onItemClick(data, v));
        holder.binding.imageGrid.setItemImageClickListener((context, imageView, position, imageList) -> onImageClick(data, context, imageView, position, imageList));
        holder.binding.btnLike.setOnClickListener(v -> onLikeClick(data, v));
        holder.binding.btnComment.setOnClickListener(v -> onCommentClick(data, v));
        holder.binding.ivAvatar.setOnClickListener(v -> onAvatarClick(data, v));
    }

    /**
     * Passes the count as text when it is above zero, otherwise three spaces; for example, 12
     * comments gives "12" and 0 gives "   ".
     */
    public final void bindCommentCount(FitButton button, Post data) {
        if (data.getCommentsCount() > 0) {
            button.d(String.valueOf(data.getCommentsCount()));
        } else {
            button.d("   ");
        }
    }

    /**
     * The count text follows the same rule as bindCommentCount. isLiked then picks either the
     * thumb-up drawable with red or the like drawable with the secondary text color.
     * requireNonNull throws if a drawable cannot be loaded.
     */
    public void bindLikeButton(FitButton button, Post data) {
        if (data.getLikesCount() > 0) {
            button.d(String.valueOf(data.getLikesCount()));
        } else {
            button.d("   ");
        }
        if (data.isLiked()) {
            button.b(Objects.requireNonNull(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_thumb_up, null)));
            button.c(getContext().getResources().getColor(R.color.red));
        } else {
            button.b(Objects.requireNonNull(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_like, null)));
            button.c(getContext().getResources().getColor(R.color.secondaryBtnText));
        }
    }

    public final ImageAdapter imageAdapter = new ImageAdapter();

    /**
     * Unlike the other handlers, a row tap also requires isItemClickable() from the base class.
     */
    private void onItemClick(Post data, View v) {
        if (listener != null && isItemClickable())
            listener.onItemClick(v, data);
    }

    /**
     * The context and the grid's image list are dropped; the listener gets only the tapped view,
     * the Post and the position.
     */
    private void onImageClick(Post data, Context context, ImageView imageView, int pos, List imageList) {
        if (listener != null)
            listener.onImageClick(imageView, data, pos);
    }

    private void onLikeClick(Post data, View v) {
        if (listener != null)
            listener.onLikeClick(v, data);
    }

    private void onCommentClick(Post data, View v) {
        if (listener != null)
            listener.onCommentClick(v, data);
    }

    private void onAvatarClick(Post data, View v) {
        if (listener != null)
            listener.onAvatarClick(v, data);
    }

    public static class WebPostViewHolder extends BaseViewHolder {
        public ItemPostBinding binding;

        /**
         * Binds ItemPostBinding to the inflated view once, so every convert reuses the same child
         * references.
         */
        public WebPostViewHolder(View view) {
            super(view);
            binding = ItemPostBinding.bind(view);
        }
    }
}
