/*
 * Feeds a list of MenuItem objects to a popup list, one row per item showing its title and icon.
 * getView uses the view-holder pattern: a row is inflated and its two views looked up only the
 * first time, the holder is stored as the row's tag, and recycled rows read it back.
 */
package list;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xyz.alvomex.wuster.R;

public class MenuAdapter extends BaseAdapter {

    public final List<MenuItem> items;

    public MenuAdapter(List<MenuItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the menu items' own ids, so they are unique only as far as those ids are.
        return items.get(i).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupHolder holder;

        if (convertView == null) {
            holder = new PopupHolder();
            // With attachToRoot false, the list attaches the row itself while the row still takes
            // its layout params from the parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_popup, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.item_list_popupTv);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_list_popupIv);
            // The tag lets a recycled row skip findViewById on later calls.
            convertView.setTag(holder);
        } else {
            holder = (PopupHolder) convertView.getTag();
        }

        MenuItem menuItem = items.get(position);
        holder.title.setText(menuItem.getTitle());
        holder.icon.setImageDrawable(menuItem.getIcon());

        return convertView;
    }

    public static class PopupHolder {
        public TextView title;
        public ImageView icon;
    }
}
