/*
 * Adapts FileDownloader's byte-offset progress callbacks into a single whole-percent callback for
 * subclasses; the other override hooks shown do nothing.
 */
package app.support;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public abstract class ProgressListener extends FileDownloadListener {
    public abstract void onPercentChanged(int percent);

    @Override
    public void progress(BaseDownloadTask task, int currentOffset, int totalLength) {
        // Float division avoids integer truncation to 0 before scaling, and the cast truncates the
        // result; for example, 512 of 2048 bytes gives 0.25 × 100 = 25.
        onPercentChanged((int) (0.0f + currentOffset / (float) totalLength * 100));
    }

    @Override
    public void pending(BaseDownloadTask task, int currentOffset, int totalLength) {

    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void warn(BaseDownloadTask task) {

    }
}
