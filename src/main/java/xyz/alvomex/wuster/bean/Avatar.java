/*
 * Describes a user avatar in one of three modes: icon, picture, or a custom image stored at a file
 * path. The path is kept as a string and turned into a File lazily by getFile, and setPath
 * replaces both together so they stay in step. clone makes a shallow copy, so the copy shares the
 * cached File and the strings.
 */
package xyz.alvomex.wuster.bean;

import java.io.File;

public class Avatar implements Cloneable {
    public static final transient int MODE_ICON = 0;
    public static final transient int MODE_PICTURE = 1;
    public static final transient int MODE_CUSTOM = 2;
    public int mode;
    public String bgPicture = "";
    public String pictureUrl = "";
    private transient File file;

    private String path = "";

    public Avatar(int mode) {
        this.mode = mode;
    }

    public Avatar(String path) {
        this.mode = MODE_CUSTOM;
        this.path = path;
    }

    public File getFile() {
        if (file == null) {
            file = new File(path);
        }
        return file;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPath(String path) {
        file = new File(path);
        this.path = path;
    }

    @Override
    public Avatar clone() {
        try {
            return (Avatar) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }
}
