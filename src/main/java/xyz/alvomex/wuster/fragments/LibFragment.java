/*
 * Searches the library holdings and shows lending details for a chosen book. A click on the query
 * button sends the search text and the current title/author type through getApi().searchBooks.
 * Results arrive as a BookDataEvent on the main thread and replace the contents of books, which
 * backs the adapter. Tapping a row stores that book in selectedBook and requests its lend info.
 * The BookLendDataEvent that answers opens a BookLendFragment titled with the stored book, so
 * selectedBook must be set before that request goes out.
 */
package xyz.alvomex.wuster.fragments;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.common.core.adapter.BookAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Book;
import xyz.alvomex.wuster.event.BookDataEvent;
import xyz.alvomex.wuster.event.BookLendDataEvent;

public class LibFragment extends ChildFragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public ImageButton queryButton;
    public TextView typeView;
    public ImageView tipImage;
    public EditText searchInput;
    /**
     * Holds either "title" or "author". onClick flips between the two, and searchBooks receives
     * the value as the search field.
     */
    public String queryType = "title";

    /**
     * Final and changed only in place with clear and addAll, and the adapter is notified after
     * each change.
     */
    public final ArrayList<Book> books = new ArrayList<>();
    public BookAdapter adapter;
    /**
     * loadBookDetail sets this before the lend request so that onLendData can title the dialog.
     * The lend event itself carries only the list.
     */
    public Book selectedBook;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lib;
    }

    @Override
    public void initView() {
        setToolbarTitle("馆藏查询");

        recyclerView = (RecyclerView) findView(R.id.fragment_libRecyclerView);

        queryButton = (ImageButton) findView(R.id.fragment_libBtnQuery);
        queryButton.setOnClickListener(this);
        typeView = (TextView) findView(R.id.fragment_libTvType);
        tipImage = (ImageView) findView(R.id.fragment_libImgTip);
        searchInput = (EditText) findView(R.id.fragment_libEt);

        adapter = new BookAdapter(books);
        registerEventBus();
        adapter.setOnItemClickListener(this::loadBookDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(l1()));
        recyclerView.setAdapter(adapter);

        findView(R.id.fragment_libBtnDown).setOnClickListener(this);
        typeView.setOnClickListener(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Empties the results on each attach, so a reattached fragment does not start with an
        // earlier search.
        books.clear();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_libTvType:
            case R.id.fragment_libBtnDown:
                // Toggle between searching by title and by author
                if (queryType.equals("title")) {
                    queryType = "author";
                    typeView.setText("作者");
                    searchInput.setHint("请输入作者名");
                } else {
                    queryType = "title";
                    typeView.setText("标题");
                    searchInput.setHint("请输入标题");
                }
                break;
            case R.id.fragment_libBtnQuery:
                App.getInputHelper().hideSoftInput(getHostActivity().getWindow());
                // Spaces are stripped only for the emptiness test. A query of "  " counts as
                // empty, but a non-empty query is sent as typed, spaces included.
                String query = searchInput.getText().toString().replace(" ", "");
                if (query.equals("")) {
                    searchInput.requestFocus();
                    Snackbar.X(m1(), "查询内容不能为空！", 1500).M();
                } else {
                    searchInput.clearFocus();
                    getApi().withLoading(createLoading(R.string.query_loading)).searchBooks(searchInput.getText().toString(), queryType);
                }

                break;
        }
    }

    private void loadBookDetail(int position) {
        selectedBook = books.get(position);
        getApi().withLoading(createLoading(R.string.query_loading)).getBookLendInfo(selectedBook.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onData(BookDataEvent event) {
        System.out.println("onData");
        books.clear();
        books.addAll(event.getBooks());
        adapter.notifyDataSetChanged();

        // The tip image shows only for an empty result: 0 books makes it visible, and 3 books
        // hides it.
        tipImage.setVisibility(books.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLendData(BookLendDataEvent event) {
        System.out.println("onLendData");
        BookLendFragment.newInstance(selectedBook.getTitle(), event.getList()).show(p(),"BookLendInfo");
    }
}
