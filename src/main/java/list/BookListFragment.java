package list;

import xyz.alvomex.wuster.bean.Book;

public class BookListFragment extends BaseListFragment implements m5.i_2 {
    public final Book.BookItemBinder bookBinder = new Book.BookItemBinder();

    public BookListFragment() {
        // Book items are bound through bookBinder, which is registered here with N0.
        N0(Book.class,bookBinder);
    }

    @Override
    public m5.f_2 b(g5.j_2<?, ?> adapter) {
        return new m5.f_2(adapter);
    }
}
