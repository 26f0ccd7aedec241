package list;

import home.PostItem;
import home.SectionTextItem;
import home.TreeHoleItem;

import xyz.alvomex.wuster.list.SectionTextBinder;
import xyz.alvomex.wuster.list.TreeHoleItemBinder;
import xyz.alvomex.wuster.list.WebPostItemBinder;

public class TreeHoleFeedFragment extends BaseListFragment implements com.chad.library.adapter.base.module.LoadMoreModule {
    public final WebPostItemBinder postBinder;
    public final TreeHoleItemBinder treeHoleBinder;
    public final SectionTextBinder sectionTextBinder;
    /**
     * Registers only post, tree-hole and section-text items, then sets the same two flags as
     * MainFeedFragment.
     */
    public TreeHoleFeedFragment() {
        postBinder = new WebPostItemBinder();
        N0(PostItem.class, postBinder);
        treeHoleBinder = new TreeHoleItemBinder();
        N0(TreeHoleItem.class, treeHoleBinder);
        sectionTextBinder = new SectionTextBinder();
        N0(SectionTextItem.class, sectionTextBinder);
        A0(true);
        y0(true);
    }

    @Override
    public com.chad.library.adapter.base.module.BaseLoadMoreModule b(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        return new com.chad.library.adapter.base.module.BaseLoadMoreModule(adapter);
    }
}
