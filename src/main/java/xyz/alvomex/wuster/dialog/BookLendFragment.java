/*
 * Shows a titled list of book loan records in a dialog. The title and list arrive as arguments
 * under "title" and "list". setupViews copies the list into lendList and hands it to a
 * BookLendAdapter on a vertical RecyclerView.
 */
package xyz.alvomex.wuster.dialog;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import list.BookLendAdapter;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.BookLendInfo;

public class BookLendFragment extends BaseDialogFragment {
    public TextView titleView;
    public RecyclerView recyclerView;
    public String title;
    public final ArrayList<BookLendInfo> lendList = new ArrayList<>();
    public BookLendAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_lend;
    }

    @Override
    public void setupViews() {
        // With no arguments, nothing is bound: the title stays null, lendList stays empty, and
        // adapter stays null.
        if (getArguments() == null) return;
        title = getArguments().getString("title");
        lendList.clear();
        // "list" must hold a serialized ArrayList of BookLendInfo, and a missing entry makes
        // addAll throw NullPointerException. Clearing first stops entries from an earlier setup
        // from being added twice.
        lendList.addAll((ArrayList<BookLendInfo>) getArguments().getSerializable("list"));
        titleView = findDialogView(R.id.fragment_book_lendTvTitle);
        titleView.setText(title);
        recyclerView = findDialogView(R.id.fragment_book_lendRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new BookLendAdapter(lendList);
        recyclerView.setAdapter(adapter);
        // post defers the full refresh to a later pass of the UI thread instead of running it
        // inside onCreateDialog.
        recyclerView.post(this::notifyAdapterChanged);
    }
    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getDialogTag() {
        // A null tag means this dialog cannot be looked up by tag in the fragment manager.
        return null;
    }
}
