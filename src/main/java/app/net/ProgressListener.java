/*
 * Callback that reports progress as a percentage together with the current and total lengths.
 */
package app.net;

public interface ProgressListener {
    void onProgress(int pct, long currentLen, long totalLen);
}
