/*
 * Binds an anonymous or public message card and routes its taps to one ItemActionHandler. Each
 * bind fills the avatar, labels, counts, image grid and time from the TreeHoleItem. It also
 * attaches fresh listeners that capture that item, so a recycled holder reports the item it
 * currently shows. One GlideImageLoader serves the image grids of all rows, and every callback is
 * dropped while no handler is set.
 */
package xyz.alvomex.wuster.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.binding.PostItemBinding2;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;
import home.TreeHoleItem;

import java.util.List;

import list.GlideImageLoader;
import list.ItemActionHandler;

import app.support.DateUtils;
import app.support.UserHelper;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.like.LikeButton;

public class TreeHoleItemBinder extends ClickableItemBinder<TreeHoleItem, TreeHoleItemBinder.TreeHoleViewHolder> {

    public ItemActionHandler<TreeHoleItem> listener;

    /**
     * Created once per binder and handed to every row's image grid in convert.
     */
    public final GlideImageLoader imageAdapter;

    public TreeHoleItemBinder() {
        this.imageAdapter = new GlideImageLoader();
    }

    @Override
    public void onViewAttachedToWindow(TreeHoleViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Forwards a card tap only when a handler is set and the parent's isClickTimeEnabled check
     * passes.
     */
    private void onItemClick(TreeHoleItem item, View view) {
        if (listener != null && isClickTimeEnabled())
            listener.onItemClick(view, item);
    }

    /**
     * A tap on the avatar is reported through the handler's onMoreClick.
     */
    private void onAvatarClick(TreeHoleItem item, View view) {
        if (listener != null)
            listener.onMoreClick(view, item);
    }

    /**
     * Only the view, the item and the tapped index reach the handler; the context and image list
     * supplied by the grid are not passed on.
     */
    private void onImageClick(TreeHoleItem item, Context context, ImageView imageView, int position, List imageList) {
        if (listener != null)
            listener.onImageClick(imageView, item, position);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void convert(TreeHoleViewHolder holder, TreeHoleItem item) {

        // For anonymous items the avatar, nickname and user id are cleared on the item itself, so
        // anything reading the item after this bind sees them emptied. The avatar falls back to a
        // built-in icon chosen by gender, which must be a valid index into UserHelper.avatarIcons.
        if (item.isAnonymous()) {
            item.setAvatar(null);
            item.setNickname(null);
            item.setUserId(0);
            holder.binding.ivAvatar.setImageResource(UserHelper.avatarIcons[(item.getGender())]);
            holder.binding.tvPublic.setVisibility(View.GONE);
        } else {
            UserHelper.loadAvatar(item.getAvatar(), item.getGender(), holder.binding.ivAvatar);
            holder.binding.tvPublic.setVisibility(View.VISIBLE);
            // Public posts show a label built from the nickname plus a fixed suffix.
            holder.binding.tvPublic.setText(item.getNickname() + "的公开发表");
        }
        // The recipient label and the wave view appear together, and both are hidden when the item
        // has no target user.
        if (item.hasToUser()) {
            holder.binding.tvName.setVisibility(View.VISIBLE);
            holder.binding.wave.setVisibility(View.VISIBLE);
            holder.binding.tvName.setText("写给" + item.getToUser() + "的漂流瓶");
        } else {
            holder.binding.tvName.setVisibility(View.GONE);
            holder.binding.wave.setVisibility(View.GONE);
        }
        holder.binding.tvContent.setText(item.getContent());
        holder.binding.btnLike.setCount(item.getLikeCount());
        holder.binding.btnLike.setLiked(item.isLiked());

        holder.binding.btnFavorite.setCount(item.getFavoriteCount());
        holder.binding.btnFavorite.setLiked(item.isFavorite());

        holder.binding.btnComment.setCount(item.getCommentCount());

        // An empty image list hides the grid, but the grid still gets the adapter and data so a
        // recycled holder drops an earlier row's images.
        holder.binding.ivGrid.setVisibility(item.getImageList().size() == 0 ? View.GONE : View.VISIBLE);
        holder.binding.ivGrid.setAdapter(imageAdapter);
        holder.binding.ivGrid.setImagesData(item.getImageList());
        holder.binding.tvTime.setText(DateUtils.formatRelativeString(item.getCreatedTime(), true));

        // Listeners are replaced on each bind rather than set once in the holder, because each
        // lambda captures the item being bound.
        holder.binding.getRoot().setOnClickListener(v -> onItemClick(item, v));
        holder.binding.ivGrid.setItemImageClickListener((context, imageView, position, imageList) -> onImageClick(item, context, imageView, position, imageList));

        // Both the liked and unliked states go to onLikeClick, so the handler must read the button
        // or the item to tell which way it toggled.
        holder.binding.btnLike.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                if (getListener(TreeHoleItemBinder.this) != null) {
                    getListener(TreeHoleItemBinder.this).onLikeClick(likeButton, item);
                }
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                if (getListener(TreeHoleItemBinder.this) != null) {
                    getListener(TreeHoleItemBinder.this).onLikeClick(likeButton, item);
                }
            }
        });

        // The comment button uses the like-button callbacks and reports either state through
        // onItemLongClick.
        holder.binding.btnComment.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                if (getListener(TreeHoleItemBinder.this) != null) {
                    getListener(TreeHoleItemBinder.this).onItemLongClick(likeButton, item);
                }
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                if (getListener(TreeHoleItemBinder.this) != null) {
                    getListener(TreeHoleItemBinder.this).onItemLongClick(likeButton, item);
                }
            }
        });

        // Favorite toggles in either direction are reported through onAvatarClick.
        holder.binding.btnFavorite.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                if (getListener(TreeHoleItemBinder.this) != null) {
                    getListener(TreeHoleItemBinder.this).onAvatarClick(likeButton, item);
                }
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                if (getListener(TreeHoleItemBinder.this) != null) {
                    getListener(TreeHoleItemBinder.this).onAvatarClick(likeButton, item);
                }
            }
        });

        holder.binding.ivAvatar.setOnClickListener(v -> onAvatarClick(item, v));

    }

    @Override
    public TreeHoleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TreeHoleViewHolder(inflateAdapterView(viewGroup, R.layout.item_tree_hole));
    }

    public void setListener(ItemActionHandler<TreeHoleItem> listener) {
        this.listener = listener;
    }

    // Listener accessor used by the anonymous like listeners
    public static ItemActionHandler getListener(TreeHoleItemBinder binder) {
        // Lets the anonymous listener classes read the current handler at tap time, so a handler
        // set after binding is still reached.
        return binder.listener;
    }

    public static class TreeHoleViewHolder extends BaseViewHolder {

        public PostItemBinding2 binding;

        public TreeHoleViewHolder(final View view) {
            super(view);
            binding = PostItemBinding2.bind(view);
        }

    }

}
