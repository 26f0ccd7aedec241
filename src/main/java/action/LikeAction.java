package action;

/**
 * Content that can be liked (posts, tree holes, comments): ApiUtils.toggleLike reads and updates
 * these members around the community/like request.
 */
public interface LikeAction {
    int getId();

    /**
     * The like request's type: 0 post, 1 tree hole.
     */
    int getLikeType();

    boolean isLiked();

    void setLiked(boolean liked);

    int getLikeCount();

    void setLikeCount(int likeCount);
}
