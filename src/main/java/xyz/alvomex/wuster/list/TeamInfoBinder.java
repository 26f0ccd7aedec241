/*
 * Fills an item_team row from a Team: avatar, content, contest, major with an optional MBTI, tags,
 * post time and nickname. The tag listener is handed to the TagTextView on every bind. The item
 * listener is reached only through the avatar's click handler, which checks for null at tap time.
 * Both listeners are public fields with setters, and either may stay null.
 */
package xyz.alvomex.wuster.list;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import xyz.alvomex.wuster.adapter.ViewInflater;
import xyz.alvomex.wuster.base.ItemClickHolder;
import xyz.alvomex.wuster.common.DateFormatter;
import xyz.alvomex.wuster.databinding.ItemTeamBinding;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Team;
import xyz.alvomex.wuster.views.TagTextView;

public class TeamInfoBinder extends ItemClickHolder<Team, TeamInfoBinder.TeamViewHolder> {

    /**
     * Passed to the tag view unchanged on each bind, including when it is null.
     */
    public TagTextView.OnTagClickListener tagClickListener;
    public TeamClickListener itemClickListener;

    public TeamInfoBinder() {
    }

    @NonNull
    @Override
    public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TeamViewHolder(ViewInflater.inflate(parent, R.layout.item_team));
    }

    public void setTagClickListener(TagTextView.OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setItemClickListener(TeamClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(@NonNull final TeamViewHolder holder, @NonNull final Team data) {
        loadAvatar(holder.binding.ivAvatar, data.getAvatar());
        holder.binding.tvContent.setText(data.getContent());
        holder.binding.tvContest.setText(data.getContest());
        // isEmpty treats null and "" alike; with major "CS" and MBTI "INTJ" the row shows
        // "CS•INTJ", and with no MBTI only "CS".
        if (TextUtils.isEmpty(data.getMbti())) {
            holder.binding.tvMajor.setText(data.getMajor());
        } else {
            holder.binding.tvMajor.setText(data.getMajor() + "•" + data.getMbti());
        }
        holder.binding.tagTextView.setTags(data.getTags());
        holder.binding.tagTextView.setOnTagClickListener(tagClickListener);
        holder.binding.tvPostTime.setText(DateFormatter.format(data.getPostTime(), true));
        holder.binding.tvNickname.setText(data.getNickname());
        // Only the avatar triggers the item listener; no other view in the row gets a click
        // handler here.
        holder.binding.ivAvatar.setOnClickListener(v -> onItemClick(data, v));
    }

    private void onItemClick(Team data, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, data);
        }
    }

    /**
     * Receives the tapped view and the Team bound to that row.
     */
    public interface TeamClickListener {
        void onItemClick(View v, Team data);
    }

    public static class TeamViewHolder extends BaseViewHolder {
        public ItemTeamBinding binding;

        public TeamViewHolder(View view) {
            super(view);
            binding = ItemTeamBinding.bind(view);
        }
    }
}
