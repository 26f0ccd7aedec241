/*
 * Searches the library holdings through a supplied BookSearcher and shows paged results in a list,
 * with a dialog for one book's details. initView binds the views, builds the adapter and wires
 * both the query button and the adapter's load-more hook to search, which reads the text box and
 * asks the listener for a page. The page field holds the last page number a result reported, so
 * each load-more asks for the one after it. The listener must be set through newInstance or
 * setListener before the view is built.
 */
package xyz.alvomex.wuster.fragments.school;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import home.ClickableItemBinder;

import java.util.List;

import list.BookListFragment;
import list.BookLendAdapter;

import app.binding.BookInfoBinding;
import app.binding.SearchBinding;

import search.BookSearcher;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Book;
import xyz.alvomex.wuster.bean.BookLendInfo;
import xyz.alvomex.wuster.bean.BookResult;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class LibFragment extends ChildFragment {

    /**
     * Source of search results; search calls it with the query text, a null second argument and
     * the page number.
     */
    public BookSearcher listener;
    public SearchBinding binding;
    public BookListFragment bookAdapter;
    /**
     * Last page number reported by a result; it starts at 1 and is overwritten in handleResult,
     * not when a request is sent.
     */
    public int page=1;
    public RequestOptions imageOptions;

    public static LibFragment newInstance(BookSearcher listener) {
        LibFragment fragment = new LibFragment();
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * A button press always restarts from page 1, which makes handleResult clear the old list.
     */
    private void onSearchClick(View v){
        search(1);
    }

    private void loadNextPage(){
        search(page+1);
    }

    /**
     * Blank input is rejected before any request: a query of only spaces, such as "  ", is empty
     * once spaces are removed, so the field gets focus and a tip is shown. Only page 1 shows the
     * blocking loading view; later pages rely on the adapter's load-more footer.
     */
    public final void search(int page){
        App.getContext().hideSoftInput(getAppActivity().getWindow());
        String text = binding.etText.getText().toString();
        if (text.replace(" ","").equals("")){
            binding.etText.requestFocus();
            PopTip.show(R.drawable.ic_info,"查询内容不能为空！").autoDismiss(1500L);
            return;
        }else {
            binding.etText.clearFocus();
        }
        App.getContext().hideSoftInput(getAppActivity().getWindow());
        listener.search(text,null,page).observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(this)).subscribe(new LoadingObserver<BookResult>(page==1?Loading.create():null) {
            @Override
            public void handleResult(BookResult bookResult){
                System.out.println("bookResult = " + bookResult);
                System.out.println(bookResult.getBooks().size());
                // A first page replaces the list and any other page is appended, so a new search
                // never mixes with results from earlier load-mores.
                if (bookResult.getPage()==1){
                    bookAdapter.getData().clear();
                }
                bookAdapter.addData(bookResult.getBooks());
                LibFragment.this.page=bookResult.getPage();
                // An empty page ends paging: loadMoreEnd stops further load-more calls until a
                // fresh search.
                if (bookResult.getBooks().isEmpty()){
                    bookAdapter.getLoadMoreModule().loadMoreEnd(false);
                }else {
                    bookAdapter.getLoadMoreModule().loadMoreComplete();
                }
                // The empty-result tip depends on the whole list, not this page, so an empty page
                // 3 after filled pages keeps it hidden.
                binding.ivTip.setVisibility(bookAdapter.getData().size()==0?View.VISIBLE:View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only a failed load-more marks the footer as failed; a failed first search just
                // shows the message.
                if (page>1){
                    bookAdapter.getLoadMoreModule().loadMoreFail();
                }
                PopTip.show(e.getMessage());
            }
        });
    }

    public void setListener(BookSearcher listener) {
        this.listener = listener;
    }

    @Override
    public void initView() {
        binding=SearchBinding.bind(getView());
        imageOptions=new RequestOptions()
                .placeholder(R.drawable.book_cover_placeholder)
                .error(R.drawable.img_placeholder);
        setTitleText("馆藏查询");
        // Without a listener the fragment pops the back stack; the setup below still runs.
        if (listener==null){
            getActivityFragmentManager().popBackStack();
        }
        binding.btnQuery.setOnClickListener(this::onSearchClick);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        bookAdapter = new BookListFragment();
        bookAdapter.bookBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<Book>() {
            @Override
            public void onChildClick2(View v, Book data, int itemPosition) {
                System.out.println("=============================click");
                showBookDetail(data);
            }
        });
        bookAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);
        // Load-more is not triggered while the first page does not fill the screen.
        bookAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        binding.recyclerView.setAdapter(bookAdapter);
    }

    public void showBookDetail(Book book){
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.layout_book_info) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onBind(CustomDialog dialog, View view) {
                BookInfoBinding bi=BookInfoBinding.bind(view);
                StringBuilder sb = new StringBuilder();
                // Call numbers are joined with a space after each one, so A and B become "A B ".
                for (String s : book.getFindIds()) {
                    sb.append(s).append(" ");
                }
                // Glide is skipped for an empty or null cover; imageOptions supplies the
                // placeholder and the error image.
                if (!TextUtils.isEmpty(book.getCover())) {
                    Glide.with(bi.getRoot()).applyDefaultRequestOptions(imageOptions).load(book.getCover()).into(bi.ivCover);
                }
                bi.tvAuthor.setText(book.getAuthor());
                bi.tvFindId.setText(sb);
                bi.tvISBN.setText("ISBN "+book.getIsbn());
                bi.tvPub.setText(book.getPublisher()+"/"+book.getPubYear());
                bi.tvTitle.setText(book.getTitle());
                // Holdings arrive as a JSON string and are parsed here into the list that fills
                // the lending table in the dialog.
                List<BookLendInfo> info = new Gson().fromJson(book.getHoldings(),
                        new TypeToken<List<BookLendInfo>>() {}.getType());
                BookLendAdapter lendAdapter = new BookLendAdapter(info);
                bi.recyclerView.setLayoutManager(new LinearLayoutManager(LibFragment.this.requireContext()));
                bi.recyclerView.setAdapter(lendAdapter);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // bookAdapter lives on with the fragment instance across detach, so results from an
        // earlier visit are dropped on re-attach; it is null on the first attach because initView
        // has not run yet.
        if (bookAdapter!=null){
            bookAdapter.getData().clear();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lib;
    }

    @Override
    public String getPageName() {
        return "图书馆藏";
    }
}
