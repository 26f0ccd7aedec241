/*
 * Binds a profile screen rooted in a CoordinatorLayout. Its children are an AppBarLayout, a
 * Toolbar, two CircleImageView avatars, a LikeButton, a RecyclerView, an EmptyStatusBar and a set
 * of text views and buttons. bind looks up all twenty-three children one after another in field
 * order and stops at the first one missing, throwing a NullPointerException that names it. Only
 * when every child is found does it build the holder. The holder stores references and adds no
 * behavior, so callers set what each view shows through the public fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.EmptyStatusBar;
import xyz.alvomex.wuster.views.like.LikeButton;

public final class UserProfileBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Found among the root's descendants like every other field here; the lookup does not require
     * it to be a direct child.
     */
    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final Button btnEdit;

    /**
     * Despite the btn prefix, this field and btnFollowCount are typed as TextView, so only
     * TextView methods are available on them.
     */
    @NonNull
    public final TextView btnFansCount;

    @NonNull
    public final LikeButton btnFollow;

    @NonNull
    public final TextView btnFollowCount;

    /**
     * Bound to R.id.emptyStatusBar8, an id that does not match the field name.
     */
    @NonNull
    public final EmptyStatusBar emptyStatusBar;

    /**
     * Both avatars are CircleImageView; they are told apart only by R.id.ivAvatar and
     * R.id.ivBarAvatar.
     */
    @NonNull
    public final CircleImageView ivAvatar;

    @NonNull
    public final CircleImageView ivBarAvatar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvBarTitle;

    @NonNull
    public final TextView tvCollege;

    @NonNull
    public final TextView tvConstellation;

    @NonNull
    public final TextView tvFansCount;

    @NonNull
    public final TextView tvFollowCount;

    @NonNull
    public final TextView tvGender;

    @NonNull
    public final TextView tvLevel;

    @NonNull
    public final TextView tvNickname;

    /**
     * tvPostCount, tvRank and tvUsername are AppCompatTextView. The other tv fields are TextView,
     * or Button for tvSchoolUserInfo. The layout must place a view of at least the declared class
     * under each of these ids.
     */
    @NonNull
    public final AppCompatTextView tvPostCount;

    @NonNull
    public final AppCompatTextView tvRank;

    /**
     * Typed as Button despite the tv prefix, so the view under R.id.tvSchoolUserInfo must be a
     * Button or a subclass.
     */
    @NonNull
    public final Button tvSchoolUserInfo;

    @NonNull
    public final TextView tvUnknownUserTip;

    @NonNull
    public final AppCompatTextView tvUsername;

    /**
     * Copies the twenty-four references, root included, into final fields in parameter order. Many
     * parameters share the TextView type, so passing two in swapped positions still compiles and
     * mixes up the fields. Keep the argument order in bind matching this signature.
     */
    public UserProfileBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull Button btnEdit, @NonNull TextView btnFansCount, @NonNull LikeButton btnFollow,
            @NonNull TextView btnFollowCount, @NonNull EmptyStatusBar emptyStatusBar,
            @NonNull CircleImageView ivAvatar, @NonNull CircleImageView ivBarAvatar,
            @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar, @NonNull TextView tvBarTitle,
            @NonNull TextView tvCollege, @NonNull TextView tvConstellation, @NonNull TextView tvFansCount,
            @NonNull TextView tvFollowCount, @NonNull TextView tvGender, @NonNull TextView tvLevel,
            @NonNull TextView tvNickname, @NonNull AppCompatTextView tvPostCount,
            @NonNull AppCompatTextView tvRank, @NonNull Button tvSchoolUserInfo,
            @NonNull TextView tvUnknownUserTip, @NonNull AppCompatTextView tvUsername) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.btnEdit = btnEdit;
        this.btnFansCount = btnFansCount;
        this.btnFollow = btnFollow;
        this.btnFollowCount = btnFollowCount;
        this.emptyStatusBar = emptyStatusBar;
        this.ivAvatar = ivAvatar;
        this.ivBarAvatar = ivBarAvatar;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.tvBarTitle = tvBarTitle;
        this.tvCollege = tvCollege;
        this.tvConstellation = tvConstellation;
        this.tvFansCount = tvFansCount;
        this.tvFollowCount = tvFollowCount;
        this.tvGender = tvGender;
        this.tvLevel = tvLevel;
        this.tvNickname = tvNickname;
        this.tvPostCount = tvPostCount;
        this.tvRank = tvRank;
        this.tvSchoolUserInfo = tvSchoolUserInfo;
        this.tvUnknownUserTip = tvUnknownUserTip;
        this.tvUsername = tvUsername;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserProfileBinding bind(@NonNull View rootView) {
        // Reset before every lookup, so after a break it holds the id that failed. If the first
        // eight succeed and recyclerView is missing, id is R.id.recyclerView and the fourteen
        // later lookups are skipped.
        int id;
        // The labeled block gives one exit for all twenty-three possible misses, so the error
        // reporting code exists once instead of once per lookup.
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.btnEdit;
            Button btnEdit = ViewBindings.findChildViewById(rootView, id);
            if (btnEdit == null) {
                break missingId;
            }

            id = R.id.btnFansCount;
            TextView btnFansCount = ViewBindings.findChildViewById(rootView, id);
            if (btnFansCount == null) {
                break missingId;
            }

            id = R.id.btnFollow;
            LikeButton btnFollow = ViewBindings.findChildViewById(rootView, id);
            if (btnFollow == null) {
                break missingId;
            }

            id = R.id.btnFollowCount;
            TextView btnFollowCount = ViewBindings.findChildViewById(rootView, id);
            if (btnFollowCount == null) {
                break missingId;
            }

            id = R.id.emptyStatusBar8;
            // The view must be an EmptyStatusBar or a subclass; another type fails with
            // ClassCastException at this assignment rather than at the null check.
            EmptyStatusBar emptyStatusBar = ViewBindings.findChildViewById(rootView, id);
            if (emptyStatusBar == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.ivBarAvatar;
            CircleImageView ivBarAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivBarAvatar == null) {
                break missingId;
            }

            // Uses the same R.id.recyclerView as other bindings. The search is confined to this
            // root's descendants, so only the list in this layout is picked up.
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvBarTitle;
            TextView tvBarTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvBarTitle == null) {
                break missingId;
            }

            id = R.id.tvCollege;
            TextView tvCollege = ViewBindings.findChildViewById(rootView, id);
            if (tvCollege == null) {
                break missingId;
            }

            id = R.id.tvConstellation;
            TextView tvConstellation = ViewBindings.findChildViewById(rootView, id);
            if (tvConstellation == null) {
                break missingId;
            }

            id = R.id.tvFansCount;
            TextView tvFansCount = ViewBindings.findChildViewById(rootView, id);
            if (tvFansCount == null) {
                break missingId;
            }

            id = R.id.tvFollowCount;
            TextView tvFollowCount = ViewBindings.findChildViewById(rootView, id);
            if (tvFollowCount == null) {
                break missingId;
            }

            id = R.id.tvGender;
            TextView tvGender = ViewBindings.findChildViewById(rootView, id);
            if (tvGender == null) {
                break missingId;
            }

            id = R.id.tvLevel;
            TextView tvLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvLevel == null) {
                break missingId;
            }

            id = R.id.tvNickname;
            TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
            if (tvNickname == null) {
                break missingId;
            }

            id = R.id.tvPostCount;
            AppCompatTextView tvPostCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPostCount == null) {
                break missingId;
            }

            id = R.id.tvRank;
            AppCompatTextView tvRank = ViewBindings.findChildViewById(rootView, id);
            if (tvRank == null) {
                break missingId;
            }

            id = R.id.tvSchoolUserInfo;
            Button tvSchoolUserInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvSchoolUserInfo == null) {
                break missingId;
            }

            id = R.id.tvUnknownUserTip;
            TextView tvUnknownUserTip = ViewBindings.findChildViewById(rootView, id);
            if (tvUnknownUserTip == null) {
                break missingId;
            }

            id = R.id.tvUsername;
            AppCompatTextView tvUsername = ViewBindings.findChildViewById(rootView, id);
            if (tvUsername == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view. The root itself is cast to
            // CoordinatorLayout here and is not checked beforehand.
            return new UserProfileBinding((CoordinatorLayout) rootView, appBarLayout, btnEdit, btnFansCount,
                    btnFollow, btnFollowCount, emptyStatusBar, ivAvatar, ivBarAvatar, recyclerView, toolbar, tvBarTitle,
                    tvCollege, tvConstellation, tvFansCount, tvFollowCount, tvGender, tvLevel, tvNickname, tvPostCount,
                    tvRank, tvSchoolUserInfo, tvUnknownUserTip, tvUsername);
        }
        // getResourceName gives the package-qualified name of the failed id, so the message
        // identifies the view by its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // bind throws NullPointerException rather than returning null, so callers never receive a
        // partly filled holder.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
