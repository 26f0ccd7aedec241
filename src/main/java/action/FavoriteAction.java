package action;

/**
 * Content that can be kept as a favourite (posts and tree holes).
 */
public interface FavoriteAction {
    /**
     * The kind of content: 3 post, 4 tree hole.
     */
    int getType();

    boolean isFavorite();

    void setFavorite(boolean favorite);

    int getFavoriteCount();

    void setFavoriteCount(int favoriteCount);
}
