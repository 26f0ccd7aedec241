/*
 * Builder that puts a WebView and a thin progress bar into a parent view and routes link decisions
 * and load progress to callbacks. with() starts the chain and the setters store the parent, layout
 * params, WebView, bar color, interceptor and listener. load() must come last, because it reads
 * them all and adds both views. The host then forwards onResume, onPause, destroy and back-key
 * events, all of which use the WebView set earlier.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Puts a WebView with a loading bar into a parent view, hands its links to a UrlInterceptor and
 * follows the page's lifecycle.
 */
public class WebManager {
    private final Activity activity;
    private ViewGroup parent;
    private ViewGroup.LayoutParams layoutParams;
    private WebView webView;
    private int indicatorColor;
    private UrlInterceptor urlInterceptor;
    private PageFinishedListener pageFinishedListener;

    private WebManager(Activity activity) {
        this.activity = activity;
    }

    public static WebManager with(Activity activity) {
        return new WebManager(activity);
    }

    /**
     * The params apply to the WebView only; the progress bar always gets FrameLayout params.
     */
    public WebManager setParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        this.layoutParams = layoutParams;
        return this;
    }

    public WebManager setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    /**
     * An ARGB color int; left unset it is 0, which gives a fully transparent bar.
     */
    public WebManager setIndicatorColor(int color) {
        this.indicatorColor = color;
        return this;
    }

    public WebManager setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
        return this;
    }

    public WebManager setPageFinishedListener(PageFinishedListener listener) {
        this.pageFinishedListener = listener;
        return this;
    }

    /**
     * Adds the views to the parent and loads the url, if there is one.
     */
    public WebManager load(String url) {
        // Call load once: a second call adds the same WebView to the parent again, which Android
        // rejects because the view already has a parent.
        ProgressBar indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        indicator.setProgressTintList(ColorStateList.valueOf(indicatorColor));
        parent.addView(webView, layoutParams);
        // 8 is pixels, not dp, so the bar's height varies with screen density.
        parent.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no interceptor, the same http rule as UrlInterceptor's default applies;
                // returning true keeps the WebView from loading the link.
                return urlInterceptor != null ? urlInterceptor.shouldOverride(url) : !url.startsWith("http");
            }
        });
        // BaseWebView wraps the WebViewClient and passes on only the link calls, so the page's
        // start and end are followed through its progress.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                indicator.setProgress(newProgress);
                // The bar hides at 100 and shows again when a later load reports less.
                indicator.setVisibility(newProgress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
                // Progress can reach 100 more than once for a page, so the listener may be called
                // repeatedly with the same url.
                if (newProgress == 100 && pageFinishedListener != null) pageFinishedListener.onPageFinished(view.getUrl());
            }
        });
        // A null url sets everything up without loading anything.
        if (url != null) webView.loadUrl(url);
        return this;
    }

    public void onResume() {
        webView.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        webView.resumeTimers();
    }

    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
    }

    public void destroy() {
        // Removed from the parent before it is destroyed; the WebView can't be used afterwards.
        parent.removeView(webView);
        webView.destroy();
    }

    /**
     * Back goes back in the page's history while there is one.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves the back key to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The pages here start no activity for a result (no file choosers), so none is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
