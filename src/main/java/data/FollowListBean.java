package data;

/**
 * A user or a tag that can be followed: UserHelper.toggleFollow sends followId, type and the
 * current isFollowing, then stores the server's answer and moves the fan count.
 */
public interface FollowListBean {
    int getFollowId();

    /**
     * 0 user, 1 tag.
     */
    int getFollowType();

    boolean isFollowing();

    void setFollowing(boolean following);

    int getFansCount();

    void setFansCount(int fansCount);
}
