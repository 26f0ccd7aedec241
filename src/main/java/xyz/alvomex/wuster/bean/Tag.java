/*
 * Models a followable topic as Gson reads it, and lets follow buttons act on it through
 * FollowListBean. getFollowId is the tag's id, and getFollowType returns 1, which tells tags apart
 * from users, which return 0. The nested TagItemBinder shows a tag card with a fixed "#" icon, the
 * name and one line of post and follower counts.
 */
package xyz.alvomex.wuster.bean;

import data.FollowListBean;

/**
 * A topic ("#name#" in a post) that users can follow. Field names are the keys of the server's tag
 * JSON.
 */
public class Tag extends MultiDataEntity implements FollowListBean {

    /**
     * trendScore is only exposed through getTrendScore; the card shows count and fansCount.
     */
    private int id, count, fansCount, trendScore;
    private String name;
    private boolean isFollowing;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The number of posts under this tag.
     */
    public int getCount() {
        return count;
    }

    public int getTrendScore() {
        return trendScore;
    }

    @Override
    public int getFollowId() {
        return id;
    }

    @Override
    public int getFollowType() {
        return 1;
    }

    @Override
    public boolean isFollowing() {
        return isFollowing;
    }

    @Override
    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    @Override
    public int getFansCount() {
        return fansCount;
    }

    @Override
    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    /** Binds a tag card of the feeds: name, post count and followers. */
    public static class TagItemBinder extends home.ClickableItemBinder<Tag, TagItemBinder.TagViewHolder> {
        @Override
        public TagViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new TagViewHolder(inflateAdapterView(parent, xyz.alvomex.wuster.R.layout.item_tag));
        }

        @Override
        public void convert(TagViewHolder holder, Tag tag) {
            holder.binding.tvTagIcon.setText("#");
            holder.binding.tvTagName.setText(tag.getName());
            // Joins the counts into one line: 12 posts and 3 followers give "12帖子 · 3人关注".
            holder.binding.tvTagInfo.setText(tag.getCount() + "帖子 · " + tag.getFansCount() + "人关注");
        }

        public static class TagViewHolder extends com.chad.library.adapter.base.viewholder.BaseViewHolder {
            public final app.binding.TagItemBinding binding;

            public TagViewHolder(android.view.View itemView) {
                super(itemView);
                // Binds once per holder, so convert reaches the card views without new lookups.
                binding = app.binding.TagItemBinding.bind(itemView);
            }
        }
    }
}
