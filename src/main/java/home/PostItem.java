/*
 * Post model that implements the follow, like and favourite actions. Images are kept in two forms:
 * images holds JSON text, and imageList holds the parsed list. getImageList fills imageList
 * lazily, and setImageList overwrites both forms together. Identity is the numeric id alone, used
 * by both equals and hashCode. isMine compares userId with User.getUserID().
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
 * 动态 Item
 */
public class PostItem extends MultiDataEntity implements FollowAction, LikeAction, FavoriteAction {

  private final String itemType = "post";

  /**
   * anonymous is an int flag: only 1 reads as anonymous, any other value reads as not anonymous.
   */
  private int category, commentCount, anonymous, favoriteCount, gender, id, likeCount, userId, visitCount, rank;
  /**
   * images holds a JSON array of strings that getImageList parses.
   */
  private String avatar, content, createdTime, nickname, images;
  @com.google.gson.annotations.Expose(deserialize = false, serialize = false)
  private List<String> imageList;
  private boolean isFavorite, isLiked;

  public void setCategory(int category) {
    this.category = category;
  }

  @Override
  public void setFavoriteCount(int favoriteCount) {
    this.favoriteCount = favoriteCount;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public List<String> getImageList() {
    // Empty or null images gives a new empty list on each call, and nothing is cached, so edits to
    // it are lost.
    if(TextUtils.isEmpty(images))
      return new ArrayList<>();
    // Parses once; later calls return the same cached list, so changes a caller makes to it stay
    // visible.
    if(imageList == null) {
      try {
        imageList = new Gson().fromJson(images, new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType());
      } catch (Exception e) {
        // On malformed JSON, imageList stays null, so the parse is tried again on the next call.
        return new ArrayList<>();
      }
    }
    return imageList;
  }

  public int getVisitCount() {
    return visitCount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PostItem postItem = (PostItem) o;
    // Only id is compared, so two posts with the same id but different content are equal; hashCode
    // returns id to match.
    return id == postItem.id;
  }

  @Override
  public int hashCode() {
    return id;
  }

  public boolean isAnonymous() {
    return anonymous == 1;
  }

  public boolean isMine() {
    // True only when the logged-in user's id equals this post's userId.
    return User.getUserID() == getUserId();
  }

  public void setAnonymous(boolean anonymous) {
    // Maps true to 1 and false to 0, the encoding isAnonymous reads back.
    this.anonymous = anonymous ? 1 : 0;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getContent() {
    // Appends a zero-width space (U+200B); a null content gives "null" followed by that character.
    return content + "\u200b";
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
    // Posts report like type 0; tree-hole items report 1.
    return 0;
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

  public int getRank() {
    return rank;
  }

  public int getUserId() {
    return userId;
  }

  @Override
  public int getType() {
    // Posts report type 3; tree-hole items report 4.
    return 3;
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

  public void setRank(int rank) {
    this.rank = rank;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }
}
