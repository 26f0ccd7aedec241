/*
 * Models one comment or reply as Gson reads it, and lets like buttons act on it through
 * FollowAction. getId, the like flag and the like count are what a like toggle reads and writes,
 * and getLikeType tells the shared endpoint which kind of item it is. Replies nest through
 * replyList, which is created on first access so callers can add to it directly. Equality and
 * hashing use only id, so a comment fetched again finds and replaces its old copy in a list.
 */
package xyz.alvomex.wuster.bean;

import java.util.ArrayList;
import java.util.List;

import action.FollowAction;

/**
 * A comment on a post (type 0) or a tree hole (type 1), or a reply inside one: replies are
 * comments too, held in replyList of the comment that they answer (replyComment). Field names are
 * the keys of the server's comment JSON.
 */
public class Comment extends MultiDataEntity implements FollowAction {

    private int id, userId, contentId, type, replyComment, replyUser, replyCount, likeCount;
    private String nickname, avatar, content, image, createdTime, replyUserNickname;
    /**
     * The current user's like as the server reported it; setLiked and setLikeCount change it
     * locally after a toggle.
     */
    private boolean isLiked;
    private List<Comment> replyList;

    /**
     * Comments are liked through the same endpoint as posts and tree holes, under a type of their
     * own.
     */
    @Override
    public int getLikeType() {
        return 2;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isLiked() {
        return isLiked;
    }

    @Override
    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(int replyComment) {
        this.replyComment = replyComment;
    }

    public int getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(int replyUser) {
        this.replyUser = replyUser;
    }

    public String getReplyUserNickname() {
        return replyUserNickname;
    }

    public void setReplyUserNickname(String replyUserNickname) {
        this.replyUserNickname = replyUserNickname;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * A server count that setReplyCount can keep in step; nothing here ties it to the size of
     * replyList.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Never null, and the list returned is the one held, so replies added to it stay.
     */
    public List<Comment> getReplyList() {
        // Created here when the JSON had no replyList, because Gson then leaves the field null.
        if (replyList == null) replyList = new ArrayList<>();
        return replyList;
    }

    /**
     * The same comment, whatever its counts say: a refreshed copy replaces the old one in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares ids only, so a copy with other counts or replies still counts as equal. indexOf
        // and remove on a list find an item through this.
        return id == ((Comment) o).id;
    }

    @Override
    public int hashCode() {
        // The id alone, which keeps hashCode consistent with equals: equal comments always hash
        // alike.
        return id;
    }
}
