package list;

import androidx.lifecycle.LifecycleOwner;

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
     * lifecycleOwner goes only to the banner binder. The other binders are built without it.
     */
    public MainListAdapter(LifecycleOwner lifecycleOwner) {
        bannerBinder = new WebBannerBinder(lifecycleOwner);
        N0(WebBanner.class, bannerBinder);
        dividerBinder = new DividerItemBinder();
        // IconTextItem rows are rendered by dividerBinder. No other binder here is registered for
        // that class.
        N0(IconTextItem.class, dividerBinder);
        noticeBinder = new NoticeItemBinder();
        N0(NoticeListItem.class, noticeBinder);
        newsBinder = new News.NewsItemBinder();
        N0(News.class, newsBinder);
        sectionBinder = new SectionTextBinder();
        N0(SectionTextItem.class, sectionBinder);
    }

    @Override
    public BaseLoadMoreModule b(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }
}
