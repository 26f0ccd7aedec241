/*
 * Carries one banner photo between screens by writing its four strings to a Parcel and reading
 * them back through CREATOR, which the Parcelable machinery calls. Here the fields are set only by
 * the Parcel constructor, and the class has no setters.
 */
package xyz.alvomex.wuster.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A campus photo of the school page's banner, {url, author, description, source}; handed to the
 * photo pager as a Parcelable.
 */
public class SchoolImageInfo implements Parcelable {

    private String url, author, description, source;

    /**
     * Must read in the same order that writeToParcel writes: url, author, description, source.
     * Swapping two lines would silently swap the fields.
     */
    protected SchoolImageInfo(Parcel in) {
        url = in.readString();
        author = in.readString();
        description = in.readString();
        source = in.readString();
    }

    public static final Creator<SchoolImageInfo> CREATOR = new Creator<SchoolImageInfo>() {
        @Override
        public SchoolImageInfo createFromParcel(Parcel in) {
            return new SchoolImageInfo(in);
        }

        @Override
        public SchoolImageInfo[] newArray(int size) {
            return new SchoolImageInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }
}
