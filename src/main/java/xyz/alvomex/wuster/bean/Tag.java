package xyz.alvomex.wuster.bean;

import data.FollowListBean;

/**
 * A topic ("#name#" in a post) that users can follow. Field names are the keys of the server's tag
 * JSON.
 */
public class Tag extends MultiDataEntity implements FollowListBean {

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
}
