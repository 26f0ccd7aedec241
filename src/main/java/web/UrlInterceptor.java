/*
 * Base for deciding which links the WebView must not load itself. WebManager's client returns
 * shouldOverride's answer, and subclasses replace it to act on particular links.
 */
package web;

/**
 * Sees each link the page opens. shouldOverride answers whether the page must not load it itself.
 */
public abstract class UrlInterceptor {

    /**
     * The page loads http(s) links itself; other schemes (wuster:, intent:, tel:, ...) it can't.
     */
    public boolean shouldOverride(String url) {
        return !url.startsWith("http");
    }
}
