/*
 * A key/value pair shown as a RecyclerView row, with a nested view holder that binds the row view
 * through KeyValueItemBinding once, when the holder is created.
 */
package xyz.alvomex.wuster.bean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.KeyValueItemBinding;

public class UserInfoItem {

    public String key;
    public String value;

    public UserInfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static class UserInfoViewHolder extends RecyclerView.ViewHolder {
        public KeyValueItemBinding binding;
        public UserInfoViewHolder(View itemView) {
            super(itemView);
            binding = KeyValueItemBinding.bind(itemView);
        }
    }
}
