/*
 * The follow state and fan count are settable, so one object can be updated in place after the
 * endpoint answers.
 */
package data;

/**
 * Something that can be followed (a user or a tag), as app.support.UserHelper.toggleFollow sends it
 * to the follow endpoint: followId and type, then the state the server answers.
 */
public interface FollowListBean {

    int getFollowId();

    /**
     * The "type" that the follow endpoint takes: user 0, tag 1.
     */
    int getFollowType();

    boolean isFollowing();

    void setFollowing(boolean following);

    int getFansCount();

    void setFansCount(int fansCount);
}
