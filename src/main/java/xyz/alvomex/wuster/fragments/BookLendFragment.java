/*
 * Dialog that shows a title above a list of borrowed books. newInstance packs the title and the
 * list into a Bundle under the keys "title" and "list"; initViews reads those keys back, copies
 * the list into bookList and binds it to a vertical RecyclerView through BookLendAdapter.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import xyz.alvomex.wuster.adapter.BookLendAdapter;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.BookLendInfo;

public class BookLendFragment extends BaseDialogFragment {//借阅书籍Fragment
    public String title;//标题
    public RecyclerView recyclerView;//书籍列表
    public BookLendAdapter adapter;//适配器
    public TextView titleView;//标题控件

    //用于存储借阅列表
    public final ArrayList<BookLendInfo> bookList = new ArrayList<>();

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public static BookLendFragment newInstance(String title, ArrayList<BookLendInfo> list) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("list", list);
        BookLendFragment fragment = new BookLendFragment();
        fragment.r1(bundle);
        return fragment;
    }

    @Override
    public String getDialogTag() {
        // No tag is supplied, so showDialog passes null as the tag.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_lend;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initViews() {
        // If o() returns null, nothing is read and every view field stays unset.
        if (o() == null) {
            return;
        }
        title = o().getString("title");
        bookList.clear();
        // The stored list must be non-null, since addAll on null throws NullPointerException;
        // clearing first keeps entries from an earlier call from piling up.
        bookList.addAll((ArrayList<BookLendInfo>) o().getSerializable("list"));

        titleView = findView(R.id.fragment_book_lendTvTitle);
        titleView.setText(title);

        recyclerView = findView(R.id.fragment_book_lendRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getMainActivity()));
        adapter = new BookLendAdapter(bookList);
        recyclerView.setAdapter(adapter);

        //刷新图书列表
        recyclerView.post(this::refreshAdapter);
    }
}//BookLendFragment
