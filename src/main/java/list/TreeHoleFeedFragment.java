/*
 * Adapter for the tree-hole feed. It binds PostItem, TreeHoleItem and SectionTextItem entries with
 * their own binders, each kept in a public final field. It pages through a plain
 * BaseLoadMoreModule.
 */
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
    public TreeHoleFeedFragment() {
        postBinder = new WebPostItemBinder();
        addItemBinder(PostItem.class, postBinder);
        treeHoleBinder = new TreeHoleItemBinder();
        addItemBinder(TreeHoleItem.class, treeHoleBinder);
        sectionTextBinder = new SectionTextBinder();
        addItemBinder(SectionTextItem.class, sectionTextBinder);
        // Header and footer stay on screen alongside the loading, failed or empty layout.
        setHeaderWithEmptyEnable(true);
        setFooterWithEmptyEnable(true);
    }

    @Override
    public com.chad.library.adapter.base.module.BaseLoadMoreModule addLoadMoreModule(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        return new com.chad.library.adapter.base.module.BaseLoadMoreModule(adapter);
    }
}
