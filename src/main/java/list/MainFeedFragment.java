/*
 * Adapter for the main feed. It registers one binder for each item class: web banners, icon-text
 * dividers, posts, hot tags, tags, users and section text. Each binder stays reachable through a
 * public final field. Only WebBannerBinder receives the lifecycle passed to the constructor.
 * Paging comes from a plain BaseLoadMoreModule, and the BaseListFragment state methods drive it.
 */
package list;

import home.IconTextItem;
import home.PostItem;
import home.SectionTextItem;
import home.WebBanner;

import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.list.DividerItemBinder;
import xyz.alvomex.wuster.list.HotTagsItem;
import xyz.alvomex.wuster.list.SectionTextBinder;
import xyz.alvomex.wuster.list.UserItemBinder;
import xyz.alvomex.wuster.list.WebBannerBinder;
import xyz.alvomex.wuster.list.WebPostItemBinder;

public class MainFeedFragment extends BaseListFragment implements com.chad.library.adapter.base.module.LoadMoreModule {
    public final WebBannerBinder bannerBinder;
    public final DividerItemBinder dividerBinder;
    public final WebPostItemBinder postBinder;
    public final HotTagsItem.HotTagAdapter hotTagsBinder;
    public final Tag.TagItemBinder tagBinder;
    public final UserItemBinder userBinder;
    public final SectionTextBinder sectionTextBinder;
    /**
     * The lifecycle goes only to the banner binder.
     */
    public MainFeedFragment(androidx.lifecycle.Lifecycle lifecycle) {
        bannerBinder = new WebBannerBinder(lifecycle);
        // Every item class placed in the data must have a binder registered here before its items
        // are shown.
        addItemBinder(WebBanner.class, bannerBinder);
        dividerBinder = new DividerItemBinder();
        addItemBinder(IconTextItem.class, dividerBinder);
        postBinder = new WebPostItemBinder();
        addItemBinder(PostItem.class, postBinder);
        hotTagsBinder = new HotTagsItem.HotTagAdapter();
        addItemBinder(HotTagsItem.class, hotTagsBinder);
        tagBinder = new Tag.TagItemBinder();
        addItemBinder(Tag.class, tagBinder);
        userBinder = new UserItemBinder();
        addItemBinder(User.class, userBinder);
        sectionTextBinder = new SectionTextBinder();
        addItemBinder(SectionTextItem.class, sectionTextBinder);
        // Header and footer stay visible while the loading, failed or empty layout replaces the
        // list content.
        setHeaderWithEmptyEnable(true);
        setFooterWithEmptyEnable(true);
    }

    @Override
    public com.chad.library.adapter.base.module.BaseLoadMoreModule addLoadMoreModule(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        return new com.chad.library.adapter.base.module.BaseLoadMoreModule(adapter);
    }
}
