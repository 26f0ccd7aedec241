/*
 * Keeps the signed-in user as a lazily loaded static instance backed by JSON in AppPrefs.store,
 * and broadcasts every replacement through a LiveData. getInstance parses the stored JSON once.
 * setInstance stores and then publishes, and setDefaultInstance deletes and then publishes a fresh
 * empty user. publish swaps the instance and pushes it to the LiveData if one exists. The instance
 * methods tell which accounts are signed in from whether token and studentId are empty, and they
 * carry the follow state for user cards.
 */
package xyz.alvomex.wuster.bean;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.util.Objects;

import app.support.AppPrefs;

import data.FollowListBean;

/**
 * A user of the app: a community ("planet") account, a bound academic account, or both. Field
 * names are the keys of the server's user JSON.
 *
 * <p>The static side holds the current user. It is kept as JSON under "user" in AppPrefs.store
 * (logout removes that key), and observers of getLiveDataInstance() see every change.
 */
public class User extends MultiDataEntity implements FollowListBean, Cloneable {

    /**
     * Cached after the first getInstance. publish replaces it, so every later getInstance sees the
     * new user without reading the store again.
     */
    private static User instance;
    /**
     * Null until the first getLiveDataInstance; until then publish only updates the instance.
     */
    private static MutableLiveData<User> liveData;

    private int id, gender, rank, points, fansCount, followCount;
    private String username, password, nickname, name, avatar, birthday, mbti,
            college, major, clazz, studentId, univId, token;
    private boolean isFollowing;

    /**
     * One-shot requests to whoever observes the next change: fetch the messages after a
     * community login, import the timetable after an academic login. Not stored.
     */
    public transient boolean shouldGetEvents;
    /**
     * Transient, so Gson neither writes it to the store nor reads it back.
     */
    private transient boolean importSchedule;

    /**
     * The stored user, or the default (signed-out) user when none is stored.
     */
    public static User getInstance() {
        if (instance == null) {
            String json = AppPrefs.store.getString("user", null);
            User user = null;
            try {
                // Gson's parse errors are RuntimeExceptions, so corrupt stored JSON is logged and
                // treated as if no user were stored.
                if (json != null) user = new Gson().fromJson(json, User.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            instance = user == null ? new User() : user;
        }
        return instance;
    }

    public static void setInstance(User user) {
        // apply writes the store in the background, while publish updates memory at once, so
        // getInstance returns the new user immediately.
        AppPrefs.store.edit().putString("user", new Gson().toJson(user)).apply();
        publish(user);
    }

    /**
     * Signs out: the current user becomes the default user and nothing stays stored.
     */
    public static void setDefaultInstance() {
        AppPrefs.store.edit().remove("user").apply();
        publish(new User());
    }

    public static LiveData<User> getLiveDataInstance() {
        // Starts from the current instance, so an observer added later still receives the user who
        // is current now.
        if (liveData == null) liveData = new MutableLiveData<>(getInstance());
        return liveData;
    }

    public static int getUserID() {
        return getInstance().getId();
    }

    private static void publish(User user) {
        instance = user;
        if (liveData == null) return;
        // setValue delivers synchronously but may only be called on the main thread. From any
        // other thread, postValue hands the value to the main thread, and several posts before it
        // runs deliver only the last.
        if (Looper.myLooper() == Looper.getMainLooper()) liveData.setValue(user);
        else liveData.postValue(user);
    }

    /**
     * The default user is signed in nowhere: no community token and no bound student id.
     */
    public boolean isDefault() {
        // For example, a user with a token but no studentId is signed in to the community and is
        // not default.
        return !isPlanetLogin() && !isBind();
    }

    /**
     * Signed in with the community account, which is what hands out the token.
     */
    public boolean isPlanetLogin() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * An academic account is bound to this user.
     */
    public boolean isBind() {
        return !TextUtils.isEmpty(studentId);
    }

    /**
     * Rank 1 marks an administrator.
     */
    public boolean isNormalUser() {
        // Any other rank, 0 included, counts as a normal user.
        return rank != 1;
    }

    public boolean shouldImportSchedule() {
        return importSchedule;
    }

    public void setImportSchedule(boolean importSchedule) {
        this.importSchedule = importSchedule;
    }

    public void setShouldGetEvents(boolean shouldGetEvents) {
        this.shouldGetEvents = shouldGetEvents;
    }

    @Override
    public int getFollowId() {
        return id;
    }

    @Override
    public int getFollowType() {
        return 0;
    }

    @Override
    public boolean isFollowing() {
        return isFollowing;
    }

    @Override
    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    @Override
    public int getFansCount() {
        return fansCount;
    }

    @Override
    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getId() {
        return id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getRank() {
        return rank;
    }

    public int getPoints() {
        return points;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMbti() {
        return mbti;
    }

    public void setMbti(String mbti) {
        this.mbti = mbti;
    }

    public String getCollege() {
        return college;
    }

    public String getMajor() {
        return major;
    }

    public String getClazz() {
        return clazz;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setUnivId(String univId) {
        this.univId = univId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public User clone() {
        try {
            // Returns a shallow copy. Every instance field is a primitive or a String, so the copy
            // can be edited without changing the original.
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Equal when the same account shows the same profile; this is how the profile editor tells
     * whether anything was changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User u = (User) o;
        // Leaves out counts, rank, token and follow state, so a refreshed copy with other counts
        // still equals the original.
        return id == u.id && gender == u.gender && Objects.equals(username, u.username)
                && Objects.equals(nickname, u.nickname) && Objects.equals(avatar, u.avatar)
                && Objects.equals(birthday, u.birthday) && Objects.equals(mbti, u.mbti);
    }

    @Override
    public int hashCode() {
        // Uses only id, which equal users always share, so it stays consistent with equals.
        return id;
    }
}
