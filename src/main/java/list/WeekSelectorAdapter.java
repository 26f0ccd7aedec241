/*
 * Shows a fixed grid of 25 week cards numbered 1 to 25 and keeps the chosen week numbers in a
 * sorted set. Tapping a card toggles its week and redraws that card, while addWeeks and
 * setSelectedWeeks change the set from outside and refresh the grid. Card i stands for week i + 1,
 * so every lookup converts between position and week.
 */
package list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;
import java.util.TreeSet;

import app.binding.CardTextItemBinding;

import xyz.alvomex.wuster.R;

public class WeekSelectorAdapter extends ClickableAdapter<WeekSelectorAdapter.WeekSelectorHolder> {

    // 周数从 1 开始，对应位置 position + 1
    public Set<Integer> selectedWeeks = new TreeSet<>();

    private void toggleWeek(int position, View view) {
        // For example, tapping position 4 adds week 5 if absent or removes it if present, then
        // redraws only position 4.
        if (selectedWeeks.contains(position + 1))
            selectedWeeks.remove(position + 1);
        else selectedWeeks.add(position + 1);
        notifyItemChanged(position);
    }


    /**
     * Returns the live set, so changes made by the caller show on the next redraw.
     */
    public Set<Integer> getSelectedWeeks() {
        return selectedWeeks;
    }

    @Override
    public void onBindViewHolder(WeekSelectorHolder holder, int position) {
        if (selectedWeeks.contains(position + 1)) {
            holder.binding.cardRoot.setCardBackgroundColor(holder.binding.cardRoot.getResources().getColor(R.color.colorPrimary));
            holder.binding.textView.setTextColor(Color.WHITE);
        } else {
            // Unselected cards use a hard-coded ARGB color rather than a resource.
            holder.binding.cardRoot.setCardBackgroundColor(0xfff0f0f0);
            holder.binding.textView.setTextColor(holder.binding.cardRoot.getResources().getColor(R.color.primaryText));
        }
        holder.binding.textView.setText(String.valueOf(position + 1));
        // The lambda captures the bound position, and toggleWeek turns it into a week number.
        holder.binding.cardRoot.setOnClickListener(v -> toggleWeek(position, v));
    }

    @Override
    public WeekSelectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeekSelectorHolder(inflateItem(parent, R.layout.item_week_selector));
    }

    public void addWeeks(int[] weeks) {
        if (weeks == null || weeks.length == 0) return;
        // Only weeks from 0 to 25 are added; other values are dropped without notice.
        for (int week : weeks)
            if (week <= 25 && week >= 0)
                selectedWeeks.add(week);
        // A single week w redraws only position w - 1, so {7} redraws position 6; two or more
        // weeks redraw the whole grid.
        if (weeks.length == 1)
            notifyItemChanged(weeks[0] - 1);
        else notifyDataSetChanged();
    }

    public void setSelectedWeeks(Set<Integer> selectedWeeks) {
        // The caller's set is stored as is, so later toggles also change that same set.
        this.selectedWeeks = selectedWeeks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The grid always has 25 cards, whatever the set holds.
        return 25;
    }

    public static class WeekSelectorHolder extends RecyclerView.ViewHolder {
        public CardTextItemBinding binding;

        public WeekSelectorHolder(View itemView) {
            super(itemView);
            binding = CardTextItemBinding.bind(itemView);
        }
    }
}
