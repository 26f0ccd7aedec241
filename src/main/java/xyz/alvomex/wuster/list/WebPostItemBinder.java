/*
 * Binds a post card and routes its taps, link clicks and button toggles to one ItemActionHandler.
 * Each bind shows either the author or an anonymous placeholder, plus the rank badge, content with
 * clickable tags and user mentions, counts, an image grid and relative time. It also attaches
 * fresh listeners that capture the bound item. One GlideImageLoader serves every row's grid, and
 * every callback is ignored while no handler is set.
 */
package xyz.alvomex.wuster.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.binding.PostItemBinding3;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;
import home.PostItem;

import java.util.List;

import list.GlideImageLoader;
import list.ItemActionHandler;

import app.support.DateUtils;
import app.support.UserHelper;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.PostTextView;
import xyz.alvomex.wuster.views.like.LikeButton;

public class WebPostItemBinder extends ClickableItemBinder<PostItem, WebPostItemBinder.WebPostViewHolder> {

    public ItemActionHandler<PostItem> listener;

    /**
     * Shared by the image grids of all rows.
     */
    public final GlideImageLoader imageAdapter;


    public WebPostItemBinder() {
        this.imageAdapter = new GlideImageLoader();
    }

    /**
     * Forwards a card tap only when a handler is set and the parent's isClickTimeEnabled check
     * passes.
     */
    private void onItemClick(PostItem item, View view) {
        if (listener != null && isClickTimeEnabled())
            listener.onItemClick(view, item);
    }

    /**
     * Avatar taps reach the handler through onMoreClick.
     */
    private void onAvatarClick(PostItem item, View view) {
        if (listener != null)
            listener.onMoreClick(view, item);
    }

    /**
     * The grid's context and image list are dropped; the handler gets the view, the item and the
     * tapped index.
     */
    private void onImageClick(PostItem item, Context context, ImageView imageView, int position, List imageList) {
        if (listener != null)
            listener.onImageClick(imageView, item, position);
    }

    @Override
    public void convert(WebPostViewHolder holder, PostItem item) {
        // Anonymous items have their avatar, nickname, user id and rank cleared on the item
        // itself, so the rank badge below is hidden for them and later readers of the item see the
        // cleared fields.
        if (item.isAnonymous()) {
            item.setAvatar(null);
            item.setNickname(null);
            item.setUserId(0);
            item.setRank(0);
        }
        // Anonymous authors get the fixed placeholder name and a gender-based built-in icon;
        // gender must be a valid index into UserHelper.avatarIcons.
        if (item.isAnonymous()) {
            holder.binding.tvNickname.setText("匿名用户");
            holder.binding.ivAvatar.setImageResource(UserHelper.avatarIcons[(item.getGender())]);
        } else {
            holder.binding.tvNickname.setText(item.getNickname());
            UserHelper.loadAvatar(item.getAvatar(), item.getGender(), holder.binding.ivAvatar);
        }
        System.out.println("convert rank=" + item.getRank());
        // INVISIBLE rather than GONE keeps the badge's space, so rank 0 hides the badge without
        // shifting the layout.
        holder.binding.ivRank.setVisibility(item.getRank() == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.binding.tvContent.setText(item.getContent());
        // Tag and mention clicks inside the content are forwarded with the content view, the item,
        // and the clicked tag text or username.
        holder.binding.tvContent.setOnLinkClickListener(new PostTextView.OnLinkClickListener() {
            @Override
            public void onTagClick(String tag) {

                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onTagClick(holder.binding.tvContent, item, tag);
                }
            }

            @Override
            public void onUserClick(String username) {
                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onUserClick(holder.binding.tvContent, item, username);
                }
            }
        });
        holder.binding.btnLike.setCount(item.getLikeCount());
        holder.binding.btnLike.setLiked(item.isLiked());
        holder.binding.btnFavorite.setCount(item.getFavoriteCount());
        holder.binding.btnFavorite.setLiked(item.isFavorite());
        holder.binding.btnComment.setCount(item.getCommentCount());
        holder.binding.tvContent.setText(item.getContent());
        // An empty list hides the grid, e.g. for a text-only post; the adapter and data are still
        // set so a recycled holder loses earlier images.
        holder.binding.ivGrid.setVisibility(item.getImageList().size() == 0 ? View.GONE : View.VISIBLE);
        holder.binding.ivGrid.setAdapter(imageAdapter);
        holder.binding.ivGrid.setImagesData(item.getImageList());
        holder.binding.tvTime.setText(DateUtils.formatRelativeString(item.getCreatedTime(), true));

        // Listeners are reset on each bind because each one captures the item now bound to the
        // holder.
        holder.binding.getRoot().setOnClickListener(v -> onItemClick(item, v));
        holder.binding.ivGrid.setItemImageClickListener((context, imageView, position, imageList) -> onImageClick(item, context, imageView, position, imageList));

        // Liked and unliked both reach onLikeClick, so the handler must read the state from the
        // button or the item.
        holder.binding.btnLike.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onLikeClick(likeButton, item);
                }
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onLikeClick(likeButton, item);
                }
            }
        });

        // The comment button's toggles, in either direction, go to onItemLongClick.
        holder.binding.btnComment.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onItemLongClick(likeButton, item);
                }
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onItemLongClick(likeButton, item);
                }
            }
        });

        // Favorite toggles, in either direction, go to onAvatarClick.
        holder.binding.btnFavorite.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onAvatarClick(likeButton, item);
                }
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                if (getListener(WebPostItemBinder.this) != null) {
                    getListener(WebPostItemBinder.this).onAvatarClick(likeButton, item);
                }
            }
        });

        holder.binding.ivAvatar.setOnClickListener(v -> onAvatarClick(item, v));

    }

    @Override
    public WebPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WebPostViewHolder(inflateAdapterView(parent, R.layout.item_web_post));
    }

    public void setListener(ItemActionHandler<PostItem> listener) {
        this.listener = listener;
    }

    // Listener accessor used by the anonymous link and like listeners
    public static ItemActionHandler getListener(WebPostItemBinder binder) {
        // Static accessor that the anonymous listener classes call at click time, so a handler set
        // after binding is still reached; it returns the raw handler type.
        return binder.listener;
    }

    public static class WebPostViewHolder extends BaseViewHolder {

        public PostItemBinding3 binding;

        public WebPostViewHolder(final View view) {
            super(view);
            binding = PostItemBinding3.bind(view);
        }

    }

}
