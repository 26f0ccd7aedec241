/*
 * Lists academic notices from a paged form-post API with pull-to-refresh and load-more, and opens
 * each notice either as a downloadable file or as an in-app web page. Refresh and load-more both
 * go through loadPage, which requests a page, replaces or appends the adapter data and records the
 * server's page number in the page field. A click on an item of type 0 goes to openNews, which
 * offers a direct download or a hand-off to the browser; any other type opens a WebFragment.
 */
package xyz.alvomex.wuster.fragments.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import home.ClickableItemBinder;

import app.support.ProgressListener;

import java.io.File;
import java.util.ArrayList;

import rxhttp.RxHttp;

import list.NewsListAdapter;

import app.binding.RecyclerRefreshBinding;

import web.CacheDirs;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.News;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class NewsFragment extends ChildFragment {

    public NewsListAdapter newsAdapter;
    public RecyclerRefreshBinding binding;
    /**
     * Page number last confirmed by the server; loadNextPage asks for the one after it.
     */
    public int page = 1;

    private void onRefresh() {
        loadPage(1);
    }

    private void loadNextPage() {
        loadPage(page + 1);
    }

    /**
     * Links without an http prefix are treated as paths on the notice site, so "/a/b.doc" becomes
     * the site address plus that path. The file name is guessed from the URL alone, and the file
     * is saved under a Wuster folder in external storage.
     */
    public final void openNews(News data) {
        String url = data.url;
        if (!url.startsWith("http")) {
            url = "http://jwc.wust.edu.cn" + url;
        }
        String fileName = URLUtil.guessFileName(url, null, null);
        File destFile = new File(Environment.getExternalStorageDirectory(),
                "Wuster/" + fileName);
        // The lambdas below need an effectively final copy, since url may have been reassigned
        // above.
        String finalUrl = url;

        MessageDialog.show("文件下载", "文件名:" + fileName + "\n" +
                "下载路径:内部存储/Download/Wuster/" + fileName + "\n确认下载该文件？", "下载",
                "取消", "使用浏览器下载")
                .setOkButton((dialog, v) -> downloadFile(finalUrl, destFile, fileName, dialog, v))
                .setCancelButton((OnDialogButtonClickListener<MessageDialog>) null)
                .setOtherButton((dialog, v) ->
                        openInBrowser(finalUrl, dialog, v));
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; if startActivity throws, for example when
     * no app can open it, a toast is shown instead.
     */
    private boolean openInBrowser(String finalUrl, MessageDialog dialog, View v) {
        ToastUtils.show("若弹出打开应用询问框请点击运行");
        try {
            Uri uri = Uri.parse(finalUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show("跳转失败，手机没有安装浏览器");
        }
        return false;
    }

    private boolean downloadFile(String url, File dest, String fileName, MessageDialog dialog, View v) {
        // setup runs on each download so FileDownloader is initialised with the activity before
        // getImpl is used. The task retries up to three times by itself and reports progress at
        // most every 100 ms; progress is ignored and only completion or failure shows a toast.
        FileDownloader.setup(getAppActivity());
        FileDownloader.getImpl().create(url)
                .setPath(dest.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setCallbackProgressMinInterval(100)
                .setListener(new ProgressListener() {
                    @Override
                    public void onPercentChanged(int progress) {
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        ToastUtils.show("下载完成!");
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.show("下载失败!建议使用浏览器下载");
                    }
                }).start();
        // The snackbar appears as soon as the task is started, before any result.
        Snackbar.make(getView(), "开始下载文件：" + fileName, 3000)
                .show();
        return false;
    }

    public final void loadPage(int targetPage) {
        // The adapter switches to its loading look before every request, including refresh and
        // load-more.
        newsAdapter.showLoadingState();
        RxHttp.postForm("https://api.campus.example/school/getNews").add("page", targetPage)
                .asResult(null).observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult apiResult) throws Throwable {
                        // A reply marked unsuccessful is raised as an exception carrying the
                        // server's result text.
                        if (apiResult.isSuccessful()) {
                            // The refresh spinner stops as soon as a successful reply arrives,
                            // whether or not it holds items.
                            if (binding.swipeRefreshLayout.isRefreshing()) {
                                binding.swipeRefreshLayout.setRefreshing(false);
                            }
                            Gson gson = new Gson();
                            ArrayList<News> newsList = gson.fromJson(apiResult.getData().getString("list"),
                                    new TypeToken<ArrayList<News>>() {
                                    }.getType());
                            // A null or empty list ends paging; otherwise page 1 replaces the data
                            // and later pages append. The stored page comes from the reply's page
                            // field, not from targetPage.
                            if (newsList != null && newsList.size() != 0) {
                                if (targetPage == 1) {
                                    newsAdapter.getData().clear();
                                }
                                NewsFragment.this.page = apiResult.getData().getInt("page");
                                newsAdapter.addData(newsList);
                                newsAdapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                newsAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                        } else {
                            throw new Exception(apiResult.getResult());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the spinner stops and the adapter shows a failed state whose
                        // retry reloads the same targetPage.
                        if (binding.swipeRefreshLayout.isRefreshing()) {
                            binding.swipeRefreshLayout.setRefreshing(false);
                        }
                        newsAdapter.showFailedState(v -> loadPage(targetPage));
                        PopTip.show(R.drawable.ic_info, e.getMessage());
                    }
                });
    }

    @Override
    public void initView() {
        binding = RecyclerRefreshBinding.bind(getView());
        setTitleText("教务公告");
        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getAppActivity()));
        newsAdapter = new NewsListAdapter();
        newsAdapter.newsBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<News>() {
            @Override
            public void onChildClick2(View v, News data, int itemPosition) {
                // Type 0 items are treated as files; others are rendered by WebFragment from the
                // address CacheDirs.newsPage builds from the item URL.
                if (data.type == 0) {
                    openNews(data);
                } else {
                    WebFragment.createPage(CacheDirs.newsPage(data.url), "公告详情")
                            .show2(NewsFragment.this.getActivityFragmentManager());
                }
            }
        });
        binding.recyclerView.setAdapter(newsAdapter);
        // Load-more stays off while the first page does not fill the screen, so loadNextPage runs
        // only once the list is scrolled to its end.
        newsAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);
        newsAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // The first load uses the page field, which is 1 for a new instance.
        loadPage(page);
    }

    @Override
    public boolean isPaddingSkipped() {
        // Adds the header padding to the adapter itself and returns true to report that padding is
        // handled here.
        addHeaderPadding(newsAdapter);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public String getPageName() {
        return "教务公告";
    }
}
