/*
 * Holds a notice's HTML text, image URL and intent URL for a home list row, reports item type 2,
 * and passes the week to its parent.
 */
package xyz.alvomex.wuster.list;

import home.HomeItem;

public class NoticeListItem extends HomeItem {
    public String text;
    public String imgUrl;
    public String intentUrl;

    public NoticeListItem(int week) {
        super(week);
    }

    @Override
    public int getItemType() {
        return 2;
    }

}
