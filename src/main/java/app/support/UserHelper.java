/*
 * Holds user-related helpers: avatar and gender resource lookup, level-to-icon mapping, avatar
 * upload, follow toggling and login. Network methods return RxJava Observables built on RxHttp,
 * whose asResult calls yield APIResult values that are mapped into User or FollowListBean objects.
 * toggleFollow updates its LikeButton optimistically and restores it on error.
 */
package app.support;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import data.FollowListBean;
import rxhttp.RxHttp;
import session.UserSession;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.views.like.LikeButton;

public class UserHelper {

    /**
     * Indexed directly by gender: 0 female, 1 male, 2 unknown, matching genderNames.
     */
    public static final int[] avatarIcons = new int[]{
            R.drawable.ic_anonymous_female,
            R.drawable.ic_anonymous_male,
            R.drawable.ic_anonymous_unknown

    };
    public static final int[] genderNames = new int[]{
            R.string.female,
            R.string.male,
            R.string.unknown_gneder,
    };
    /**
     * Index 0 holds 0 rather than a drawable, so level 0 maps to no icon resource.
     */
    public static final int[] levelIcons = new int[]{
            0,
            R.drawable.ic_level_1,
            R.drawable.ic_level_2,
            R.drawable.ic_level_3,
            R.drawable.ic_level_4,
            R.drawable.ic_level_5,
            R.drawable.ic_level_6,
            R.drawable.ic_level_7,
            R.drawable.ic_level_8,
            R.drawable.ic_level_9,
    };

    /**
     * Shows a loading indicator, uploads the file to the "avatars" folder, then saves the returned
     * path into the user profile.
     */
    public static Observable<User> uploadAvatar(String path) {
        Loading.create().show();
        return CosUploader.uploadFileAsync(path, "avatars")
                .flatMap(avatar -> updateUserAvatar(avatar))
                .compose(ThreadSchedulers.getTransformer());
    }

    public static ObservableSource updateUserAvatar(String url) throws Throwable {
        User user = User.getInstance();
        // The shared User instance gets the new avatar before the server confirms it, and the
        // whole object is sent as JSON.
        user.setAvatar(url);
        String jx = new Gson().toJson(user);
        return RxHttp.postForm("user/setUserInfo")
                .add("user", jx).asResult(null)
                .map(result -> verifyUserInfo(user, result));
    }

    /**
     * Passes the user on when the server reports success; otherwise it raises an error so the
     * stream fails.
     */
    public static User verifyUserInfo(User user, APIResult result) throws Throwable {
        if (result.isSuccessful()) {
            return user;
        }
        throw new Exception("设置用户信息错误");
    }

    /**
     * gender % 3 keeps non-negative values within the three entries; for example, 4 maps to index
     * 1.
     */
    public static int genderName(int gender) {
        return genderNames[gender % 3];
    }

    public static void loadUserAvatar(User user, ImageView imageView) {
        loadAvatar(user.getAvatar(), user.getGender(), imageView);
    }

    /**
     * gender indexes avatarIcons directly, so it must be 0–2. Empty avatars show the gender icon,
     * "avatars/"-prefixed paths load through ApiUtils.toPreviewUrl, and anything else is loaded as
     * a local file.
     */
    public static void loadAvatar(String avatar, int gender, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .error(avatarIcons[gender]).placeholder(avatarIcons[gender]);
        if (TextUtils.isEmpty(avatar)) {
            imageView.setImageResource(avatarIcons[gender]);
        } else if (avatar.startsWith("avatars/")) {
            Glide.with(imageView)
                    .load(ApiUtils.toPreviewUrl(avatar))
                    .apply(options).into(imageView);
        } else {
            Glide.with(imageView)
                    .load(new File(avatar))
                    .apply(options).into(imageView);
        }
    }

    public static Observable<FollowListBean> toggleFollow(LikeButton view, FollowListBean followListBean) {
        // The button shows the target state at once and is disabled until the request settles.
        view.setLiked(!followListBean.isFollowing());
        view.setEnabled(false);
        return RxHttp.postForm("https://api.campus.example/community/follow")
                .add("followId", followListBean.getFollowId())
                .add("type", followListBean.getFollowType())
                .add("isFollowing", followListBean.isFollowing() ? 1 : 0)
                .asResult(null).compose(ThreadSchedulers.<APIResult>getTransformer())
                .map(apiResult -> applyFollowResult(view, followListBean, apiResult))
                .doOnError(e -> {
                    view.setEnabled(true);
                    view.setLiked(followListBean.isFollowing());
                });
    }

    /**
     * On success the server's isFollowing value replaces the local flag, and the fan count moves
     * by +1 or −1 to match. On a failed result the bean is left unchanged, although the button
     * stays in its optimistic state.
     */
    public static FollowListBean applyFollowResult(LikeButton view, FollowListBean followListBean, APIResult result) throws Throwable {
        view.setEnabled(true);
        if (result.isSuccessful()) {
            followListBean.setFollowing(result.getData().getBoolean("isFollowing"));
            followListBean.setFansCount(followListBean.getFansCount() + (followListBean.isFollowing() ? 1 : -1));
            view.setLiked(followListBean.isFollowing());
        }
        return followListBean;
    }

    /**
     * Maps a level score to an icon index using thresholds 100, 500, 800, 1000, 4000, 8000, 15000
     * and 20000. For example, 450 gives 2 and 20000 gives 9. Exactly 0 gives 0, and any other
     * value below 100, negatives included, gives 1.
     */
    public static int levelIndex(int level) {

        if (level == 0) {
            return 0;
        } else if (level < 100) {
            return 1;//0+
        } else if (level < 500) {
            return 2;//100+
        } else if (level < 800) {
            return 3;//500+
        } else if (level < 1000) {
            return 4;//800+
        } else if (level < 4000) {
            return 5;//1000+
        } else if (level < 8000) {
            return 6;//4000+
        } else if (level < 15000) {
            return 7;//8000+
        } else if (level < 20000) {
            return 8;//15000+
        } else {
            return 9;
        }
    }

    public static int levelIcon(int level) {
        return levelIcons[levelIndex(level)];
    }

    /**
     * The session's login stream emits a user/password pair, which is then logged in synchronously
     * on the io scheduler.
     */
    public static Observable<User> loginUser(UserSession lg, String user, String password) {
        return lg.login(user, password, null)
                .map(loginTask -> loginFromCredentials(lg, loginTask))
                .subscribeOn(Schedulers.io());
    }

    /**
     * newTask must hold at least two entries: the user at index 0 and the password at index 1.
     */
    public static User loginFromCredentials(UserSession lg, String[] newTask) throws Throwable {
        /*
         *  同步逻辑
         */
        String user = newTask[0];
        String password = newTask[1];
        return lg.loginBlocking(user, password);
    }

    /**
     * Posts the credentials as a form and turns the response into a User, or into an error, on the
     * io scheduler.
     */
    public static Observable<User> login(String user, String password) {
        return RxHttp.postForm("https://api.campus.example/user/login")
                .add("user", user).add("password", password).asResult(null)
                .map(UserHelper::parseUser)
                .subscribeOn(Schedulers.io());
    }

    /**
     * A failed result becomes an ApiException carrying the server's code and message, which
     * ErrorObserver can act on.
     */
    public static User parseUser(APIResult result) throws Throwable {
        if (!result.isSuccessful()) {
            throw new ApiException(result.getCode(), result.getMsg());
        }
        User user = new Gson().fromJson(result.getDataString(), User.class);
        // Gson returns null for null or empty data text, reported as login failure code 10.
        if (user == null) {
            throw new ApiException(10, "登录失败：登录信息获取失败");
        }
        return user;
    }
}
