/*
 * Handles taps on a PostItem by opening fragments through the given FragmentManager. An image tap
 * opens a preview at the tapped index, and a tag tap opens that tag's page. The author name and
 * the more button open the poster's user page. A long click is passed on to onItemClick.
 */
package list;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import home.PostItem;

import xyz.alvomex.wuster.fragments.ImagePreviewFragment;
import xyz.alvomex.wuster.fragments.TagFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.fragments.community.UserPageFragment;

public abstract class CommonPostClickListener extends ItemActionHandler<PostItem> {

    public final FragmentManager fragmentManager;

    public CommonPostClickListener(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onItemLongClick(View v, PostItem webPost) {
        onItemClick(v, webPost);
    }

    @Override
    public void onImageClick(ImageView imageView, PostItem webPost, int index) {
        // The cast needs getImageList to return an ArrayList at runtime; any other List type
        // throws ClassCastException.
        ImagePreviewFragment.newInstance((ArrayList<String>) webPost.getImageList(),index)
                .show2(fragmentManager);
    }

    @Override
    public void onTagClick(View tagView, PostItem webPost, String tag) {
        logging.LogUtils.log("CommonPostClick onTopicClick");
        // The tag string goes to TagFragment exactly as it arrived from the clicked view.
        TagFragment.newInstance(tag).show2(fragmentManager);
    }

    @Override
    public void onUserClick(View textView, PostItem webPost, String name) {
        // The clicked name opens the author's page unless the post is anonymous.
        if (!webPost.isAnonymous()){
            UserPageFragment.newInstance(webPost.getUserId()).show2(fragmentManager);
        }
    }

    // Anonymous posts do not open the author's page.
    @Override
    public void onMoreClick(View v, PostItem webPost) {
        if (!webPost.isAnonymous()){
            UserPageFragment.newInstance(webPost.getUserId()).show2(fragmentManager);
        }
    }
}
