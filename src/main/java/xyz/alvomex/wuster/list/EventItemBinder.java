/*
 * Fills one event row from a UserEvent.EventItem, putting its content summary in the title view
 * and its count in the view named tvDate.
 */
package xyz.alvomex.wuster.list;

import android.view.View;
import android.view.ViewGroup;

import app.binding.EventItemBinding;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.UserEvent;

/** Binds one like or reply of the user's events: what it was on, and how many. */
public class EventItemBinder extends ClickableItemBinder<UserEvent.EventItem, EventItemBinder.EventViewHolder> {

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(inflateAdapterView(parent, R.layout.item_event));
    }

    @Override
    public void convert(EventViewHolder holder, UserEvent.EventItem item) {
        holder.binding.tvTitle.setText(item.getContentSummary());
        // String.valueOf is needed because TextView.setText(int) would take the count as a string
        // resource id and throw for a number such as 3 that names no resource.
        holder.binding.tvDate.setText(String.valueOf(item.getCount()));
    }

    public static class EventViewHolder extends BaseViewHolder {
        public final EventItemBinding binding;

        public EventViewHolder(View itemView) {
            super(itemView);
            binding = EventItemBinding.bind(itemView);
        }
    }
}
