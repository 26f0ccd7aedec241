/*
 * Binds a user card from a User, showing a rank badge, level icon, follower count, names and
 * avatar.
 */
package xyz.alvomex.wuster.list;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import app.binding.UserCardBinding;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;

import list.ClickableAdapter;

import app.support.UserHelper;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;

public class UserItemBinder extends ClickableItemBinder<User, UserItemBinder.UserViewHolder> {


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(ClickableAdapter.inflateItem(parent, R.layout.item_user));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(UserViewHolder holder, User user) {
        // The badge shows only for rank exactly 1; any other rank, including 0, hides it.
        holder.binding.ivRank.setVisibility(user.getRank() == 1 ? View.VISIBLE : View.GONE);
        holder.binding.ivLevel.setImageResource(UserHelper.levelIcon(user.getPoints()));
        // The fans count is joined with a fixed suffix, so 12 becomes "12人关注".
        holder.binding.tvFollowCount.setText(user.getFansCount() + "人关注");
        holder.binding.tvNickname.setText(user.getNickname());
        // A char plus a String concatenates, so the username "demo" is shown as "@demo".
        holder.binding.tvUsername.setText('@' + user.getUsername());
        // The avatar is loaded from the whole User rather than from a single URL.
        UserHelper.loadUserAvatar(user, holder.binding.ivAvatar);
    }


    public static class UserViewHolder extends BaseViewHolder {
        public UserCardBinding binding;

        public UserViewHolder(View itemView) {
            super(itemView);
            binding = UserCardBinding.bind(itemView);
        }

    }
}
