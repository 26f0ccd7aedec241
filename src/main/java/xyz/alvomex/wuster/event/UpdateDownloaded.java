/*
 * Event holding the File reference passed to its constructor.
 */
package xyz.alvomex.wuster.event;

import java.io.File;

public class UpdateDownloaded {
    public File file;

    public UpdateDownloaded(File file) {
        this.file = file;
    }
}
