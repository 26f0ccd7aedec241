/*
 * WebView that tracks whether the user has touched the page since its last programmatic navigation
 * and uses that to decide how link loads are handled. A touch down sets the flag, and every load,
 * post and reload made through this class clears it, except javascript: URLs. setWebViewClient
 * wraps the given client so that it still decides first. After that, untouched navigations get the
 * default WebViewClient result and touched ones are loaded through this view's loadUrl.
 */
package xyz.alvomex.wuster.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class BaseWebView extends WebView {
    public boolean touched;
    
    public boolean isNotTouched() {
        return !touched;
    }
    
    public void resetTouched() {
        touched = false;
    }
    
    public final void onUrlChanged(String url) {
        // A javascript: call runs script in the current page and leaves the flag as it is; a null
        // or empty URL, which getUrl can return, still clears it.
        if (!TextUtils.isEmpty(url) && url.startsWith("javascript:")) {
            return;
        }
        resetTouched();
    }
    
    @Override
    public final void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        onUrlChanged(getUrl());
    }
    
    @Override
    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        onUrlChanged(getUrl());
    }
    
    @Override
    public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        onUrlChanged(url);
    }
    
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        onUrlChanged(url);
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so a single tap or the start of a scroll counts as a touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = true;
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public final void postUrl(String url, byte[] postData) {
        super.postUrl(url, postData);
        onUrlChanged(url);
    }
    
    @Override
    public void reload() {
        super.reload();
        onUrlChanged(getUrl());
    }
    
    @Override
    public void setWebViewClient(WebViewClient delegate) {
        // The wrapper captures delegate; a null delegate skips straight to the touch check.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = delegate != null && delegate.shouldOverrideUrlLoading(view, url);
                if (handled) {
                    return true;
                }
                // With no touch since the last load, the default WebViewClient result applies.
                if (isNotTouched()) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Here loadUrl resolves to this BaseWebView's loadUrl, since WebViewClient has
                // none, so the new load also clears touched and the next untouched hop takes the
                // default path.
                loadUrl(url);
                return true;
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean handled = delegate != null && delegate.shouldOverrideUrlLoading(view, request);
                if (handled) {
                    return true;
                }
                if (isNotTouched()) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }
    
    // ---------------
    // Constructors
    // --------------
    
    public BaseWebView(Context context) {
        super(context);
    }
    
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
