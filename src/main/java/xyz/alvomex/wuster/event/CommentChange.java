/*
 * Specialises DataChange for Comment values, passing type and data to the parent; toString prints
 * the data.
 */
package xyz.alvomex.wuster.event;

import xyz.alvomex.wuster.bean.Comment;

public class CommentChange extends DataChange<Comment> {

    public CommentChange(int type, Comment data) {
        super(type, data);
    }

    @Override
    public String toString() {
        return "OnChange:" + getData().toString();
    }
}
