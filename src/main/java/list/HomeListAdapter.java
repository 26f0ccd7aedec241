/*
 * Builds a multi-type list of tree-hole posts, comments and web posts by registering one binder
 * per item class, each kept in a public field. The header and footer stay visible over an empty
 * list, and load-more comes from wrapping the adapter in a BaseLoadMoreModule.
 */
package list;

import com.chad.library.adapter.base.BaseQuickAdapter;
import home.PostItem;
import home.TreeHoleItem;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.list.CommentItemBinder;
import xyz.alvomex.wuster.list.TreeHoleItemBinder;
import xyz.alvomex.wuster.list.WebPostItemBinder;

public class HomeListAdapter extends BaseListFragment implements LoadMoreModule {

    public final TreeHoleItemBinder treeHoleBinder;
    public final CommentItemBinder commentBinder;
    public final WebPostItemBinder webPostBinder;

    public HomeListAdapter() {
        treeHoleBinder = new TreeHoleItemBinder();
        addItemBinder(TreeHoleItem.class, treeHoleBinder);
        commentBinder = new CommentItemBinder();
        addItemBinder(Comment.class, commentBinder);
        webPostBinder = new WebPostItemBinder();
        addItemBinder(PostItem.class, webPostBinder);
        setHeaderWithEmptyEnable(true);
        setFooterWithEmptyEnable(true);
    }

    /**
     * Returns a new module on each call; nothing is cached in this class.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }
}
