package list;

import xyz.alvomex.wuster.bean.Book;

public class BookListFragment extends BaseListFragment implements com.chad.library.adapter.base.module.LoadMoreModule {
    public final Book.BookItemBinder bookBinder = new Book.BookItemBinder();

    public BookListFragment() {
        // Book items are bound through bookBinder, which is registered here with N0.
        N0(Book.class,bookBinder);
    }

    @Override
    public com.chad.library.adapter.base.module.BaseLoadMoreModule b(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        return new com.chad.library.adapter.base.module.BaseLoadMoreModule(adapter);
    }
}
