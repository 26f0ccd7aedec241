/*
 * Like state of an item: the id and like type pick the item, while the flag and count hold what
 * the server returned.
 */
package action;

/**
 * An item that can be liked: app.support.ApiUtils sends getId() and getLikeType() to the like
 * endpoint and writes the server's answer back through the setters.
 */
public interface LikeAction {

    int getId();

    /**
     * The "type" that the like endpoint takes: post 0, tree hole 1.
     */
    int getLikeType();

    boolean isLiked();

    void setLiked(boolean liked);

    int getLikeCount();

    void setLikeCount(int likeCount);
}
