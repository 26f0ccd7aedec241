/*
 * Lists weeks as cards showing the week number and a lesson count, and highlights one selected
 * card. The selection is stored only as an adapter position in selectedPosition. convert compares
 * each holder's position against it, and setSelectedPosition redraws just the old and new cards.
 */
package list;

import android.graphics.Color;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.binding.WeekCardBinding;
import com.chad.library.adapter.base.BaseQuickAdapter;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Week;

public class ScheduleWeekAdapter extends BaseQuickAdapter<Week, ScheduleWeekAdapter.ScheduleWeekHolder> {

    /**
     * -1 means no card is selected; the value is a position, not a week number.
     */
    public int selectedPosition = -1;

    public ScheduleWeekAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(ScheduleWeekHolder holder, Week item) {
        holder.binding.tvCount.setText(holder.itemView.getResources().getString(R.string.lessons, item.getCount()));
        holder.binding.tvWeek.setText(holder.itemView.getResources().getString(R.string.schedule_week, String.valueOf(item.getWeek())));
        // The match uses the holder's absolute adapter position, the same numbering
        // setSelectedPosition receives.
        if (selectedPosition == holder.getAbsoluteAdapterPosition()) {
            holder.binding.weekCard.setCardBackgroundColor(holder.itemView.getResources().getColor(R.color.colorAccent));
            holder.binding.tvWeek.setTextColor(Color.WHITE);
            holder.binding.tvCount.setTextColor(Color.WHITE);
        } else {
            holder.binding.weekCard.setCardBackgroundColor(Color.WHITE);
            holder.binding.tvWeek.setTextColor(holder.itemView.getResources().getColor(R.color.primaryText));
            holder.binding.tvCount.setTextColor(holder.itemView.getResources().getColor(R.color.secondaryText));
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // For example, moving from 2 to 5 redraws positions 2 and 5; a first selection from -1
        // redraws only the new card.
        int oldSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (oldSelectedPosition != -1)
            notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    public static class ScheduleWeekHolder extends BaseViewHolder {

        public final WeekCardBinding binding;

        public ScheduleWeekHolder(View view) {
            super(view);
            // The binding is created once per holder and reused on every convert.
            binding = WeekCardBinding.bind(view);
        }
    }
}
