/*
 * An anonymous feed entry presented through the same FeedItem interface as Post, but without
 * author fields. getNickname returns an empty string, getUser returns null and isAnonymous always
 * returns true. isPost returns false, so callers can tell it from a Post. As in Post, equality and
 * hash code depend on id only.
 */
package xyz.alvomex.wuster.bean;

import java.util.List;

import app.core.common.model.FeedItem;

public class TreeHoleItem extends MultiDataEntity implements FeedItem {
    private int commentsCount;
    private String content;
    private int gender;
    private int id;
    private List<String> images;
    private boolean liked;
    private int likesCount;
    private String remark;
    private String time;
    private boolean isSelf;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TreeHoleItem treeHoleItem = (TreeHoleItem) obj;
        // Only items of exactly this class with the same id are equal; likes, comments and content
        // are ignored in the comparison.
        return id == treeHoleItem.id;
    }

    @Override
    public int getCommentsCount() {
        return commentsCount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getNickname() {
        // FeedItem callers get a non-null empty nickname here but a null from getUser, so code
        // that reads the user has to handle null for these items.
        return "";
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public List<String> getImages() {
        return images;
    }

    @Override
    public int getLikesCount() {
        return likesCount;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public String getUser() {
        return null;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean isAnonymous() {
        // Unlike Post, this depends on no field, so every instance reports itself as anonymous.
        return true;
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    @Override
    public boolean isSelf() {
        return isSelf;
    }

    @Override
    public boolean isPost() {
        return false;
    }

    @Override
    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    @Override
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
