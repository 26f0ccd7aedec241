/*
 * Carries one library search hit as Gson fills it, and binds it into a card through the nested
 * BookItemBinder. The binder loads the cover with Glide. On every bind it parses the holdings JSON
 * into BookLendInfo copies, counts those whose status marks them as lendable and shows that count
 * against the total.
 */
package xyz.alvomex.wuster.bean;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.binding.BookCardBinding;
import home.ClickableItemBinder;
import xyz.alvomex.wuster.R;

/**
 * A book found by the library search. holdings is the JSON text of its copies, a list of
 * BookLendInfo.
 */
public class Book {

    private String title, author, publisher, pubYear, isbn, cover, holdings;
    private List<String> findIds;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPubYear() {
        return pubYear;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The call numbers of the book.
     */
    public List<String> getFindIds() {
        return findIds;
    }

    public String getHoldings() {
        return holdings;
    }

    /**
     * A book in the search results: cover, title, author and how many of its copies can be lent.
     * A tap on the card is a child click.
     */
    public static class BookItemBinder extends ClickableItemBinder<Book, BookItemBinder.BookViewHolder> {

        public BookItemBinder() {
            addChildClickViewIds(R.id.bookCard);
        }

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookViewHolder(inflateAdapterView(parent, R.layout.item_book));
        }

        @Override
        public void convert(BookViewHolder holder, Book book) {
            holder.binding.tvTitle.setText(book.getTitle());
            holder.binding.tvAuthor.setText(book.getAuthor());
            // An empty or null cover shows the placeholder without starting a Glide load.
            if (TextUtils.isEmpty(book.getCover())) {
                holder.binding.ivCover.setImageResource(R.drawable.img_placeholder);
            } else {
                Glide.with(holder.binding.ivCover).load(book.getCover())
                        .apply(getImageRequestOptions()).into(holder.binding.ivCover);
            }
            // Parsed anew on every bind. An empty or null holdings string gives no copies, so the
            // label then reads 0/0.
            List<BookLendInfo> copies = TextUtils.isEmpty(book.getHoldings()) ? null
                    : new Gson().fromJson(book.getHoldings(), new TypeToken<List<BookLendInfo>>() {
                    }.getType());
            int available = 0;
            if (copies != null) {
                for (BookLendInfo copy : copies) {
                    // A copy counts as lendable when its status contains the same word that opens
                    // the label. A null status counts as not lendable.
                    if (copy.getStatus() != null && copy.getStatus().contains("可借")) available++;
                }
            }
            // For example, three copies of which two have a lendable status give "可借 2/3".
            holder.binding.tvAvailable.setText("可借 " + available + "/" + (copies == null ? 0 : copies.size()));
        }

        public static class BookViewHolder extends BaseViewHolder {
            public final BookCardBinding binding;

            public BookViewHolder(View itemView) {
                super(itemView);
                // Binds once per holder, so convert reaches the views through the binding without
                // looking them up again.
                binding = BookCardBinding.bind(itemView);
            }
        }
    }
}
