/*
 * Single-type adapter that shows News items through one NewsItemBinder held in a public field, and
 * supports load-more by wrapping the adapter in a BaseLoadMoreModule.
 */
package list;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import xyz.alvomex.wuster.bean.News;

public class NewsListAdapter extends BaseListFragment implements LoadMoreModule {

    public final News.NewsItemBinder newsBinder = new News.NewsItemBinder();

    public NewsListAdapter() {
        addItemBinder(News.class, newsBinder);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }
}
