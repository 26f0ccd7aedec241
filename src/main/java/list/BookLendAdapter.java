/*
 * Shows book lending records in a RecyclerView. Each row inflates item_book_lend, and
 * BookLendHolder keeps its three text views: find id, library and status. The adapter holds the
 * caller's list itself rather than a copy. Edits to that list appear only after the caller
 * notifies the adapter.
 */
package list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.BookLendInfo;

public class BookLendAdapter extends ClickableAdapter<RecyclerView.ViewHolder>{
    public final List<BookLendInfo> books;

    public BookLendAdapter(List<BookLendInfo> books){
        this.books = books;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only BookLendHolder instances.
        BookLendHolder viewHolder = (BookLendHolder)holder;
        BookLendInfo book = books.get(position);
        viewHolder.getFindIdView().setText(book.getFindId());
        viewHolder.getLibView().setText(book.getLib());
        viewHolder.getStatusView().setText(book.getStatus());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView can attach the row itself, while the parent
        // still supplies the layout params.
        return new BookLendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_lend, parent, false));
    }

    public static class BookLendHolder extends RecyclerView.ViewHolder{
        public final TextView findIdView;
        public final TextView libView;
        public final TextView statusView;

        public BookLendHolder(View itemView) {
            super(itemView);
            // All three ids must exist in item_book_lend. Otherwise these fields are null and
            // setText in onBindViewHolder throws.
            findIdView = itemView.findViewById(R.id.item_book_lendTvFindId);
            libView = itemView.findViewById(R.id.item_book_lendTvLib);
            statusView = itemView.findViewById(R.id.item_book_lendTvStatus);
        }

        public TextView getFindIdView() {
            return findIdView;
        }

        public TextView getLibView() {
            return libView;
        }

        public TextView getStatusView() {
            return statusView;
        }
    }
}
