/*
 * Tree-hole model implementing the follow, like and favourite actions. It mirrors PostItem but
 * adds an optional toUser recipient and has no rank or category. Images are kept as JSON text in
 * images, and getImageList parses them lazily into imageList. setImageList overwrites both forms
 * together. Identity is the numeric id alone, shared by equals and hashCode. isMine compares
 * userId with User.getUserID().
 */
package home;

import android.text.TextUtils;

import action.FavoriteAction;
import action.FollowAction;
import action.LikeAction;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.User;

/**
 * 树洞 Item
 */
public class TreeHoleItem extends MultiDataEntity implements FollowAction, LikeAction, FavoriteAction{

    private final String itemType = "treeHole";

    /**
     * anonymous is an int flag: only 1 reads as anonymous.
     */
    private int anonymous, gender, id, likeCount, favoriteCount, userId, commentCount, visitCount;
    /**
     * toUser names a recipient; an empty or null value means none, as hasToUser checks.
     */
    private String avatar, content, createdTime, nickname, toUser, images;
    private List<String> imageList;
    private boolean isFavorite, isLiked;

    @Override
    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<String> getImageList() {
        // Empty or null images gives a fresh empty list each call, and nothing is cached.
        if (TextUtils.isEmpty(images))
            return new ArrayList<>();
        // Parses once and then returns the same cached list on later calls.
        if (imageList == null) {
            try {
                imageList = new Gson().fromJson(images, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                // On malformed JSON, the cache stays null, so the next call parses again.
                return new ArrayList<>();
            }
        }
        return imageList;
    }

    public String getToUser() {
        return toUser;
    }

    public int getVisitCount() {
        return visitCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TreeHoleItem treeHoleItem = (TreeHoleItem) o;
        // Only id is compared; hashCode below returns id so hashed collections agree with this.
        return id == treeHoleItem.id;
    }

    public boolean isAnonymous() {
        return anonymous == 1;
    }

    public boolean hasToUser() {
        // TextUtils.isEmpty treats both null and "" as no recipient.
        return !TextUtils.isEmpty(getToUser());
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        // Returned unchanged, with no zero-width suffix as PostItem adds.
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    @Override
    public int getFavoriteCount() {
        return favoriteCount;
    }

    @Override
    public boolean isLiked() {
        return isLiked;
    }

    @Override
    public int getLikeType() {
        // Tree-hole items report like type 1; posts report 0.
        return 1;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    @Override
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isMine() {
        // True only when the logged-in user's id equals this item's userId.
        return User.getUserID() == getUserId();
    }

    @Override
    public int getType() {
        // Tree-hole items report type 4; posts report 3.
        return 4;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void setAnonymous(boolean anonymous) {
        // Maps true to 1 and false to 0, the encoding isAnonymous reads back.
        this.anonymous = anonymous ? 1 : 0;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
        // Keeps the JSON text in step with the list; a null list is stored as the text "null".
        this.images = new Gson().toJson(imageList);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
