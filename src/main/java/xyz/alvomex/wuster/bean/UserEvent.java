/*
 * Holds one snapshot of a user's notifications: an unread message count, four lists of like and
 * reply events on posts and comments, and a list of new followers. The list getters hand back a
 * fresh empty list when a field is null, so callers can iterate without null checks. haveNew reads
 * the raw fields directly instead of going through those getters. The raw JSON text can be
 * attached with setJson, and because the field is transient it is left out when the object is
 * Java-serialized.
 */
package xyz.alvomex.wuster.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserEvent implements Serializable {

    private int newMsgCount;
    private List<EventItem> likedPostList;
    private List<EventItem> likedCommentList;
    private List<EventItem> repliedPostList;
    private List<EventItem> repliedCommentList;
    private List<User> newFansList;

    /**
     * Being transient, this is not written by Java serialization, so after deserializing getJson
     * returns null until setJson is called again.
     */
    private transient String json;

    public String getJson() {
        return json;
    }

    public List<EventItem> getLikedCommentList() {
        // The substitute list is new on every call and not stored, so adding to it changes nothing
        // here; only a non-null field is returned by reference, and edits to that list do show up
        // in this object.
        if (likedCommentList == null) return new ArrayList<>();
        return likedCommentList;
    }

    public List<EventItem> getLikedPostList() {
        if (likedPostList == null) return new ArrayList<>();
        return likedPostList;
    }

    public List<User> getNewFansList() {
        if (newFansList == null) return new ArrayList<>();
        return newFansList;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public List<EventItem> getRepliedCommentList() {
        if (repliedCommentList == null) return new ArrayList<>();
        return repliedCommentList;
    }

    public List<EventItem> getRepliedPostList() {
        if (repliedPostList == null) return new ArrayList<>();
        return repliedPostList;
    }

    // New fans are not counted here, only messages, likes and replies
    public boolean haveNew() {
        // A null list counts as empty. The result is true if newMsgCount is anything but zero, or
        // if at least one of the four like/reply lists has an item. For example, a count of 0 with
        // one entry in likedPostList gives true.
        return newMsgCount != 0 || !((likedCommentList == null || likedCommentList.size() == 0) &&
                (likedPostList == null || likedPostList.size() == 0) &&
                (repliedCommentList == null || repliedCommentList.size() == 0) &&
                (repliedPostList == null || repliedPostList.size() == 0));
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setLikedCommentList(List<EventItem> likedCommentList) {
        this.likedCommentList = likedCommentList;
    }

    public void setLikedPostList(List<EventItem> likedPostList) {
        this.likedPostList = likedPostList;
    }

    public void setNewFansList(List<User> newFansList) {
        this.newFansList = newFansList;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public void setRepliedCommentList(List<EventItem> repliedCommentList) {
        this.repliedCommentList = repliedCommentList;
    }

    public void setRepliedPostList(List<EventItem> repliedPostList) {
        this.repliedPostList = repliedPostList;
    }

    /**
     * One like or reply entry: ids, a count, an integer type code, a summary text and a section
     * type string, with toString printing all six fields.
     */
    public static class EventItem implements Serializable {
        private int id;
        private int contentId;
        private int count;
        private int itemType;
        private String contentSummary;
        private String sectionType;

        public int getContentId() {
            return contentId;
        }

        public String getContentSummary() {
            return contentSummary;
        }

        public int getCount() {
            return count;
        }

        public int getId() {
            return id;
        }

        public int getItemType() {
            return itemType;
        }

        public String getSectionType() {
            return sectionType;
        }

        public void setContentId(int contentId) {
            this.contentId = contentId;
        }

        public void setContentSummary(String contentSummary) {
            this.contentSummary = contentSummary;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setSectionType(String sectionType) {
            this.sectionType = sectionType;
        }

        @Override
        public String toString() {
            return "EventItem{" +
                    "id=" + id +
                    ", contentId=" + contentId +
                    ", count=" + count +
                    ", itemType=" + itemType +
                    ", contentSummary='" + contentSummary + '\'' +
                    ", sectionType='" + sectionType + '\'' +
                    '}';
        }
    }
}
