/*
 * Declares the callbacks a list row can raise for its item, from taps on users, tags and images to
 * plain and long clicks. Each receives the tapped view and the row's item of type T, so one
 * subclass can handle every row of a list.
 */
package list;

import android.view.View;
import android.widget.ImageView;

import xyz.alvomex.wuster.bean.MultiDataEntity;

public abstract class ItemActionHandler<T extends MultiDataEntity> {
    public abstract void onUserClick(View v, T item, String userId);

    public abstract void onTagClick(View v, T item, String tag);

    public abstract void onImageClick(ImageView imageView, T item, int position);

    public abstract void onMoreClick(View v, T item);

    public abstract void onAvatarClick(View v, T item);

    public abstract void onLikeClick(View v, T item);

    public abstract void onItemLongClick(View v, T item);

    public abstract void onItemClick(View v, T item);
}
