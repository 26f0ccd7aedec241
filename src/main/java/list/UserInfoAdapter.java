/*
 * Shows user profile fields as key/value rows from a list of UserInfoItem. Tapping a row's key
 * area reports the row's index to the inherited listener after a debounce check. The list is read
 * directly, so callers change it and notify the adapter themselves.
 */
package list;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import app.support.DebouncedClickListener;

import java.util.List;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.UserInfoItem;

public class UserInfoAdapter extends ClickableAdapter<UserInfoItem.UserInfoViewHolder> {

    public final List<UserInfoItem> userInfos;

    public UserInfoAdapter(List<UserInfoItem> userInfos) {
        this.userInfos = userInfos;
    }

    @Override
    public int getItemCount() {
        return userInfos.size();
    }

    @Override
    public void onBindViewHolder(UserInfoItem.UserInfoViewHolder holder, @SuppressLint("RecyclerView") int position) {
        UserInfoItem info = userInfos.get(position);
        holder.binding.key.setText(info.key);
        holder.binding.value.setText(info.value);
        holder.binding.keyBg.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when no listener is set or the debounce check refuses them.
                if (listener != null && isClickAllowed())
                    listener.onItemClick(position);
            }
        });
    }

    @Override
    public UserInfoItem.UserInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserInfoItem.UserInfoViewHolder(inflateItem(parent, R.layout.item_user_info));
    }
}
