/*
 * A DataChange for PostItem values with an optional tag. getTag turns a null tag into "", and
 * setTag returns this so calls can be chained.
 */
package xyz.alvomex.wuster.event;

import home.PostItem;

public class PostChange extends DataChange<PostItem> {

    private String tag;

    public PostChange(int type, PostItem data) {
        super(type, data);
    }

    public PostChange(int type, PostItem data, String tag) {
        super(type, data);
        this.tag = tag;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    public PostChange setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        // Prints the raw field, so an unset tag shows as null here, unlike getTag.
        return "PostChange{" +
                "tag='" + tag + '\'' +
                '}';
    }
}
