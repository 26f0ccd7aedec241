package list;

import g5.j_2;
import m5.f_2;
import m5.i_2;

import xyz.alvomex.wuster.bean.News;

public class NewsListAdapter extends BaseListFragment implements i_2 {

    public final News.NewsItemBinder newsBinder = new News.NewsItemBinder();

    /**
     * Registers newsBinder so that News items in this list render through it.
     */
    public NewsListAdapter() {
        N0(News.class, newsBinder);
    }

    @Override
    public f_2 b(j_2<?, ?> adapter) {
        return new f_2(adapter);
    }
}
