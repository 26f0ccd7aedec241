/*
 * Shows a list of FunctionItem tiles in a grid. The constructor hands the items and the tile
 * layout to BaseQuickAdapter and gives the recycler view its grid layout manager, and convert
 * fills each tile from its item.
 */
package xyz.alvomex.wuster.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import home.FunctionItem;
import xyz.alvomex.wuster.R;

/**
 * The grid of function tiles (icon over label). The recycler view it is built for gets a grid of
 * spanCount columns; the caller sets the adapter on it.
 */
public class FunctionListAdapter extends BaseQuickAdapter<FunctionItem, BaseViewHolder> {

    public FunctionListAdapter(List<FunctionItem> items, RecyclerView recyclerView, int spanCount) {
        super(R.layout.item_function, items);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
    }

    @Override
    protected void convert(BaseViewHolder holder, FunctionItem item) {
        // Runs each time a tile is bound or rebound, so a recycled tile always shows the icon and
        // label of the item now at its position.
        holder.setImageResource(R.id.ivIcon, item.iconRes);
        holder.setText(R.id.tvTitle, item.label);
    }
}
