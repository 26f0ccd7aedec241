/*
 * Lists announcements page by page, opening ordinary items in a web view and offering attachments
 * for download. loadNews fetches one page with HttpRequest and moves the handling to the UI
 * thread. There parseResponse appends the items, replacing the list on page 1, or marks the end
 * with noMoreData. The page field and noMoreData are shared state that the scroll listener,
 * pull-to-refresh and the error path all adjust. Clicking an item of type 0 opens a WebFragment;
 * any other type goes through showDownloadDialog, whose buttons lead to downloadFile or
 * openInBrowser.
 */
package xyz.alvomex.wuster.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import e.k.a.k_2;
import e.p.a.a;
import e.p.a.q;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.common.core.adapter.BaseListAdapter;
import app.common.core.adapter.LoadMoreAdapter;
import app.common.core.adapter.NewsAdapter;
import app.common.core.databinding.FragmentNewsBinding;
import app.common.core.util.FileDownloadCallback;
import app.common.core.util.HttpRequest;
import app.common.core.util.LoadMoreScrollListener;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.News;

public class NewsFragment extends ChildFragment {
    public final List<News> newsList = new ArrayList<>();
    public LoadMoreAdapter footerAdapter;
    public FragmentNewsBinding binding;
    /**
     * Holds the last requested page. The scroll listener increments it before loading, and
     * handleLoadError steps it back when that load fails.
     */
    public int page = 1;
    /**
     * Set once the server returns no items or error code 3. After that, loadNews ignores every
     * request except one for page 1.
     */
    public boolean noMoreData = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public void initViews() {
        binding = FragmentNewsBinding.bind(O());
        setToolbarTitle("教务公告");
        binding.refreshLayout.setOnRefreshListener(this::refreshNews);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        BaseListAdapter adapter = new NewsAdapter(newsList);
        adapter.setOnItemClickListener(this::onNewsClick);
        footerAdapter = new LoadMoreAdapter(adapter);
        binding.recyclerView.setAdapter(footerAdapter);
        binding.recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // The pre-increment leaves page one step ahead if the load fails, until
                // handleLoadError rolls it back. For example, if page 3 fails the field returns to
                // 2, so the next scroll asks for 3 again.
                loadNews(++page, true);
            }
        });

        // The first load runs with loadMore false, so a failure here does not decrement page.
        loadNews(page, false);
    }

    private void refreshNews() {
        // Calling this before the reset is fine, because page 1 always passes the noMoreData guard
        // in loadNews.
        loadNews(1, false);
        page = 1;
        noMoreData = false;
    }

    private void onNewsClick(int pos) {
        News news = newsList.get(pos);
        System.out.println(news.type);
        if (news.type == 0) {
            WebFragment.newInstance("https://wuster.example/wusterV4/news/?news_id=" + news.id).openIn(getContainer());
        } else {
            showDownloadDialog(news);
        }
    }

    public final void showDownloadDialog(News news) {
        String downloadUrl = news.url;
        // A relative link such as "/upload/x.doc" gets the fixed host prepended. Anything
        // beginning with "http", https included, is kept as it is.
        if (!downloadUrl.startsWith("http")) {
            downloadUrl = "http://jwc.wust.edu.cn" + downloadUrl;
        }
        // URLUtil derives the name from the URL itself, so a link ending in "/upload/x.doc" gives
        // "x.doc".
        String fileName = URLUtil.guessFileName(downloadUrl, null, null);

        File desFile = new File(Environment.getExternalStorageDirectory(), "Wuster/" + fileName);

        // This separate copy is needed because downloadUrl is reassigned above, and the lambdas
        // can capture only effectively final locals.
        String finalDownloadUrl = downloadUrl;
        new AlertDialog.Builder(l1())
                .setTitle("文件下载")
                .setMessage("文件名:" + fileName + "\n下载路径:内部存储/Download/Wuster/" + fileName + "\n确认下载该文件？")
                .setPositiveButton("下载", (dialog, which) -> downloadFile(finalDownloadUrl, desFile, fileName, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton("使用浏览器下载", (dialog, which) -> openInBrowser(finalDownloadUrl, dialog, which))
                .show();
    }

    private void downloadFile(String downloadUrl, File desFile, String fileName, DialogInterface dialogInterface, int i) {
        q.h(getHostActivity());
        q.d().c(downloadUrl)
                .l(desFile.getAbsolutePath())
                .E(3)
                .H(100)
                .P(new FileDownloadCallback() {
                    @Override
                    public void onRemainChanged(int remainSize) {
                    }

                    @Override
                    public void b(a task) {
                        k_2.o("下载完成!");
                    }

                    @Override
                    public void d(a task, Throwable e) {
                        k_2.o("下载失败!建议使用浏览器下载");
                    }
                }).start();
        // Shown right after start() returns. The outcome is reported separately, through callback
        // methods b and d.
        Snackbar.X(O(), "开始下载文件：" + fileName, 3000).M();
    }

    private void openInBrowser(String downloadUrl, DialogInterface dialogInterface, int i) {
        k_2.o("若弹出打开应用询问框请点击运行");
        // Catches any exception from startActivity, for instance when no installed app handles the
        // view intent, and passes the fallback text to k_2.o.
        try {
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            k_2.o("跳转失败，手机没有安装浏览器");
        }
    }

    public final void loadNews(int page, boolean loadMore) {
        // Page 1 bypasses this guard, so the first load and every refresh always run. Later pages
        // stop once noMoreData is set.
        if (page != 1 && noMoreData) return;

        footerAdapter.setState(1);
        new HttpRequest("https://wuster.example/wusterV4/api.php?act=getNews")
                .addParam("page", String.valueOf(page))

                .enqueue(new HttpRequest.ResponseCallback() {


                    // Decrements page only for a load-more request, then calls
                    // setRefreshing(false) when l() reports true. The footer goes back to state 2,
                    // the same state a successful page leaves.
                    private void handleLoadError(boolean loadMore) {
                        // Roll back the page counter incremented for a failed load-more request
                        if (loadMore && NewsFragment.this.page != 1) NewsFragment.this.page--;
                        if (binding.refreshLayout.l()) binding.refreshLayout.setRefreshing(false);
                        footerAdapter.setState(2);
                        k_2.o("请求失败！检查网络后下拉刷新");
                    }

                    private void parseResponse(String body, Call call, int page) {
                        // A null or empty body is treated as a failure. So are malformed JSON and
                        // unknown error codes; each is passed to onFailure with a new IOException.
                        if (TextUtils.isEmpty(body)) {
                            onFailure(call, new IOException());
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int error = jsonObject.getInt("error");
                            switch (error) {
                                case 0:
                                    if (binding.refreshLayout.l()) binding.refreshLayout.setRefreshing(false);
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ArrayList<News>>() {
                                    }.getType();

                                    ArrayList<News> newsListTemp = gson.fromJson(jsonObject.getString("data"), type);

                                    // A missing or empty data array ends paging without clearing
                                    // the list, so a refresh that returns nothing keeps the old
                                    // items.
                                    if (newsListTemp == null || newsListTemp.size() == 0) {
                                        noMoreData = true;
                                        footerAdapter.setState(3);
                                    } else {
                                        // Page 1 replaces the list, and later pages append to it.
                                        if (page == 1) newsList.clear();
                                        newsList.addAll(newsListTemp);
                                        footerAdapter.setState(2);
                                    }
                                    break;
                                // Error code 3 ends paging the same way an empty page does.
                                case 3:
                                    noMoreData = true;
                                    footerAdapter.setState(3);
                                    break;
                                default:
                                    onFailure(call, new IOException());
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, new IOException());
                        }
                    }

                    @Override
                    public void handleFailure(Call call, IOException e) {
                        // Returns without handling when j() is null or isFinishing() is true.
                        // Otherwise the error handling is posted through runOnUiThread, so the
                        // view updates in handleLoadError run on the UI thread.
                        if (NewsFragment.this.j() == null || NewsFragment.this.j().isFinishing()) return;
                        NewsFragment.this.j().runOnUiThread(() -> handleLoadError(loadMore));
                    }

                    @Override
                    public void handleResponse(Call call, Response response) {
                        if (NewsFragment.this.j() == null || NewsFragment.this.j().isFinishing()) return;
                        // The body is read here, before posting, so parseResponse on the UI thread
                        // receives a plain string.
                        String body = HttpRequest.bodyOf(response);
                        NewsFragment.this.j().runOnUiThread(() -> parseResponse(body, call, page));
                    }
                });
    }
}
