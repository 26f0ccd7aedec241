/*
 * Callback that WebManager calls with the current url whenever load progress reaches 100.
 */
package web;

public interface PageFinishedListener {
    void onPageFinished(String url);
}
