/*
 * Adapter for lists that mix tags and users. It registers Tag.TagItemBinder and UserItemBinder,
 * and pages through a plain BaseLoadMoreModule.
 */
package list;

import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.list.UserItemBinder;

public class TagUserListFragment extends BaseListFragment implements com.chad.library.adapter.base.module.LoadMoreModule {
    public final Tag.TagItemBinder tagBinder;
    public final UserItemBinder userBinder;
    public TagUserListFragment() {
        tagBinder = new Tag.TagItemBinder();
        addItemBinder(Tag.class, tagBinder);
        userBinder = new UserItemBinder();
        addItemBinder(User.class, userBinder);
        // Header and footer remain visible while a status layout is shown as the empty view.
        setHeaderWithEmptyEnable(true);
        setFooterWithEmptyEnable(true);
    }

    @Override
    public com.chad.library.adapter.base.module.BaseLoadMoreModule addLoadMoreModule(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        return new com.chad.library.adapter.base.module.BaseLoadMoreModule(adapter);
    }
}
