/*
 * A feed post with author details, content, images, and like and comment counts, exposed through
 * the FeedItem interface alongside TreeHoleItem. Identity rests on id alone: equals compares only
 * id and hashCode returns it, so a refreshed copy of a post with new counts matches the old entry.
 * A post counts as anonymous when its category is 3. isPost always returns true, which sets a post
 * apart from a TreeHoleItem.
 */
package xyz.alvomex.wuster.bean;

import java.util.List;

import app.core.common.model.FeedItem;

public class Post extends MultiDataEntity implements FeedItem {
    private String avatar;
    private int category;
    private int commentsCount;
    private String content;
    private int gender;
    private int id;
    private List<String> images;
    private boolean liked;
    private int likesCount;
    private String nickname;
    private String remark;
    private String time;
    private String title;
    private String user;
    private boolean isSelf;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because of the getClass check, a Post never equals a TreeHoleItem or an instance of a
        // subclass, even when the ids match.
        if (obj == null || getClass() != obj.getClass()) return false;
        Post post = (Post) obj;
        return id == post.id;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCategory() {
        return category;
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

    @Override
    public String getNickname() {
        return nickname;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals: two posts with id 42 but different
        // likesCount are equal and land in the same hash bucket.
        return id;
    }

    @Override
    public boolean isAnonymous() {
        // Anonymity is derived from category rather than stored, so calling setCategory also
        // changes what isAnonymous returns.
        return getCategory() == 3;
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
        return true;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCategory(int category) {
        this.category = category;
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

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
