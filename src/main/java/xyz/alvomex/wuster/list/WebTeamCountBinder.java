/*
 * Shows a TeamCountItem's title and subtitle in an item_team_count row. convert sets the two text
 * views by id through BaseViewHolder.setText rather than through a binding. The holder still binds
 * the inflated view to AvatarGroupBinding once, when it is created.
 */
package xyz.alvomex.wuster.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;
import home.TeamCountItem;
import app.binding.AvatarGroupBinding;

import xyz.alvomex.wuster.R;

public class WebTeamCountBinder extends ClickableItemBinder<TeamCountItem, WebTeamCountBinder.TeamCountViewHolder> {
    public WebTeamCountBinder() {
    }

    @Override
    public void convert(@NonNull TeamCountViewHolder holder, @NonNull TeamCountItem data) {
        holder.setText(R.id.tvTitle, data.title);
        holder.setText(R.id.tvSubTitle, data.subTitle);
    }

    @NonNull
    @Override
    public TeamCountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TeamCountViewHolder(inflateAdapterView(parent, R.layout.item_team_count));
    }

    public static class TeamCountViewHolder extends BaseViewHolder {
        /**
         * Created once per holder from the inflated row view.
         */
        public AvatarGroupBinding binding;

        public TeamCountViewHolder(View view) {
            super(view);
            binding = AvatarGroupBinding.bind(view);
        }
    }
}
