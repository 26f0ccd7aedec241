/*
 * Builds a mixed list that can show web posts, tags, users, section headings and tree-hole posts,
 * each item class drawn by its own binder kept in a public field. The header and footer stay
 * visible when the list is empty, and load-more comes from a BaseLoadMoreModule around the
 * adapter.
 */
package list;

import com.chad.library.adapter.base.BaseQuickAdapter;
import home.PostItem;
import home.SectionTextItem;
import home.TreeHoleItem;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.list.SectionTextBinder;
import xyz.alvomex.wuster.list.TreeHoleItemBinder;
import xyz.alvomex.wuster.list.UserItemBinder;
import xyz.alvomex.wuster.list.WebPostItemBinder;

public class TagUserListAdapter extends BaseListFragment implements LoadMoreModule {

    public final WebPostItemBinder webPostBinder;
    public final Tag.TagItemBinder tagBinder;
    public final UserItemBinder userBinder;
    public final SectionTextBinder sectionBinder;
    public final TreeHoleItemBinder treeHoleBinder;

    public TagUserListAdapter() {
        webPostBinder = new WebPostItemBinder();
        addItemBinder(PostItem.class, webPostBinder);
        tagBinder = new Tag.TagItemBinder();
        addItemBinder(Tag.class, tagBinder);
        userBinder = new UserItemBinder();
        addItemBinder(User.class, userBinder);
        sectionBinder = new SectionTextBinder();
        addItemBinder(SectionTextItem.class, sectionBinder);
        treeHoleBinder = new TreeHoleItemBinder();
        addItemBinder(TreeHoleItem.class, treeHoleBinder);
        // Without these two calls, an empty list would hide its header and footer as well.
        setHeaderWithEmptyEnable(true);
        setFooterWithEmptyEnable(true);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }
}
