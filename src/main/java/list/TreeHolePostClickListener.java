/*
 * Handles taps on a TreeHoleItem by opening fragments through the given FragmentManager. An image
 * tap opens a preview at the tapped index, and a tag tap opens the tag page. A tapped name opens a
 * WebFragment, and the more button opens the poster's page unless the post is anonymous. A long
 * click is passed on to onItemClick.
 */
package list;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import home.TreeHoleItem;

import xyz.alvomex.wuster.fragments.ImagePreviewFragment;
import xyz.alvomex.wuster.fragments.TagFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.fragments.community.UserPageFragment;

public abstract class TreeHolePostClickListener extends ItemActionHandler<TreeHoleItem> {

    public final FragmentManager fragmentManager;

    public TreeHolePostClickListener(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onItemLongClick(View v, TreeHoleItem webPost) {
        onItemClick(v, webPost);
    }

    @Override
    public void onImageClick(ImageView imageView, TreeHoleItem webPost, int index) {
        // getImageList must return an ArrayList at runtime, or this cast throws
        // ClassCastException.
        ImagePreviewFragment.newInstance((ArrayList<String>) webPost.getImageList(),index)
                .show2(fragmentManager);
    }

    @Override
    public void onTagClick(View textView, TreeHoleItem webPost, String tag) {
        TagFragment.newInstance(tag).show2(fragmentManager);
    }

    @Override
    public void onUserClick(View textView, TreeHoleItem webPost, String name) {
        // The tapped name is passed as createWithTheme's first argument with a fixed title string.
        // This does not open a user page as CommonPostClickListener does.
        WebFragment.createWithTheme(name,"外部网页",748).show2(fragmentManager);
    }

    // Anonymous posts do not open the author's page.
    @Override
    public void onMoreClick(View v, TreeHoleItem webPost) {
        if (!webPost.isAnonymous()){
            UserPageFragment.newInstance(webPost.getUserId()).show2(fragmentManager);
        }
    }
}
