/*
 * Adapter for book lists with load-more paging. It registers Book.BookItemBinder for Book items,
 * and addLoadMoreModule returns a plain BaseLoadMoreModule that the inherited state methods drive.
 */
package list;

import xyz.alvomex.wuster.bean.Book;

public class BookListFragment extends BaseListFragment implements com.chad.library.adapter.base.module.LoadMoreModule {
    public final Book.BookItemBinder bookBinder = new Book.BookItemBinder();

    public BookListFragment() {
        // Book items are bound through bookBinder, which is registered here with addItemBinder.
        addItemBinder(Book.class,bookBinder);
    }

    @Override
    public com.chad.library.adapter.base.module.BaseLoadMoreModule addLoadMoreModule(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        return new com.chad.library.adapter.base.module.BaseLoadMoreModule(adapter);
    }
}
