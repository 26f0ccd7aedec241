/*
 * Favourite state of an item: a flag and a count, kept with the item's content type.
 */
package action;

/**
 * An item that can be added to the favourites list.
 */
public interface FavoriteAction {

    boolean isFavorite();

    void setFavorite(boolean favorite);

    int getFavoriteCount();

    void setFavoriteCount(int favoriteCount);

    /**
     * The content type of the item: post 3, tree hole 4.
     */
    int getType();
}
