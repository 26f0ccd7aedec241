/*
 * Assembles the main page list from a web banner, icon-text entries, notices, news and section
 * headings, registering one binder per item class and exposing each as a public field. Unlike the
 * adapters above, it does not enable the header or footer over an empty list.
 */
package list;

import androidx.lifecycle.Lifecycle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import home.IconTextItem;
import home.SectionTextItem;
import home.WebBanner;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import xyz.alvomex.wuster.bean.News;
import xyz.alvomex.wuster.list.DividerItemBinder;
import xyz.alvomex.wuster.list.NoticeItemBinder;
import xyz.alvomex.wuster.list.NoticeListItem;
import xyz.alvomex.wuster.list.SectionTextBinder;
import xyz.alvomex.wuster.list.WebBannerBinder;

public class MainListAdapter extends BaseListFragment implements LoadMoreModule {

    public final WebBannerBinder bannerBinder;
    public final NoticeItemBinder noticeBinder;
    public final News.NewsItemBinder newsBinder;
    public final SectionTextBinder sectionBinder;
    public final DividerItemBinder dividerBinder;

    /**
     * lifecycle goes only to the banner binder. The other binders are built without it.
     */
    public MainListAdapter(Lifecycle lifecycle) {
        bannerBinder = new WebBannerBinder(lifecycle);
        addItemBinder(WebBanner.class, bannerBinder);
        dividerBinder = new DividerItemBinder();
        // IconTextItem rows are drawn by the instance kept in dividerBinder.
        addItemBinder(IconTextItem.class, dividerBinder);
        noticeBinder = new NoticeItemBinder();
        addItemBinder(NoticeListItem.class, noticeBinder);
        newsBinder = new News.NewsItemBinder();
        addItemBinder(News.class, newsBinder);
        sectionBinder = new SectionTextBinder();
        addItemBinder(SectionTextItem.class, sectionBinder);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }
}
