/*
 * Shows a menu resource in a ListPopupWindow anchored to a view. The resource is inflated once
 * into a Menu borrowed from an androidx PopupMenu. Each show copies the currently visible items
 * into the list the MenuAdapter reads. Clicks go to the caller's listener, whose return value
 * decides whether the popup stays open.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import app.support.DisplayUtils;
import list.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

import xyz.alvomex.wuster.App;

public class PopupMenu {
    public final ListPopupWindow popup;
    /**
     * Shared with the adapter and filled only by updateVisibleItems, so visibility changes appear
     * on the next show.
     */
    public final List<MenuItem> visibleItems = new ArrayList<>();
    public final Menu menu;
    public final GradientDrawable background;
    public final MenuAdapter adapter;

    public PopupMenu(Activity activity, int menuRes) {
        this.popup = new ListPopupWindow(activity);
        this.adapter = new MenuAdapter(visibleItems);
        popup.setAdapter(adapter);
        background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtils.dp2px(App.getContext(), 8));

        // Used only for its Menu; this androidx popup is never shown, so it needs no anchor.
        androidx.appcompat.widget.PopupMenu v = new androidx.appcompat.widget.PopupMenu(activity, null);
        menu = v.getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
    }

    private void onItemClick(OnMenuItemClickListener listener, AdapterView<?> assParent, View assView, int pos, long assId) {
        if (listener != null) {
            MenuItem item = visibleItems.get(pos);
            boolean b = listener.onMenuItemClick(this, pos, item);
            // A listener returning true keeps the popup open; with no listener, any click closes
            // it.
            if (!b) {
                // 没有消费click，隐藏popup
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public final void updateVisibleItems() {
        visibleItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
    }

    public PopupMenu setItemVisible(int itemId, boolean visible) {
        // findItem returns null for an id that is not in the inflated menu, so itemId must come
        // from menuRes.
        this.menu.findItem(itemId).setVisible(visible);
        return this;
    }

    public void show(View anchor, OnMenuItemClickListener listener) {
        // The list is refreshed before the adapter is notified, so the rows match current
        // visibility.
        updateVisibleItems();
        adapter.notifyDataSetChanged();

        popup.setBackgroundDrawable(background);
        int px = (int) DisplayUtils.dp2px(App.getContext(), 150);
        popup.setWidth(px);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setDropDownGravity(Gravity.END);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        // Replaced on each show, so only the listener from the latest call handles clicks.
        popup.setOnItemClickListener((parent, view, pos, id) -> onItemClick(listener, parent, view, pos, id));
        popup.setVerticalOffset((int) DisplayUtils.dp2px(App.getContext(), -48));
        popup.setHorizontalOffset((int) DisplayUtils.dp2px(App.getContext(), -4));
        popup.show();
    }

    public static interface OnMenuItemClickListener {
        boolean onMenuItemClick(PopupMenu popupMenu, int pos, MenuItem menuItem);
    }

}
