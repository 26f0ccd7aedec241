/*
 * Bundles a status code with optional banner images, notice items, a version and a point flag.
 * Only status is set by the constructor; the rest stay null, 0 or false.
 */
package xyz.alvomex.wuster.event;

import java.util.ArrayList;

import xyz.alvomex.wuster.bean.SchoolImageInfo;
import xyz.alvomex.wuster.list.NoticeListItem;

public class SchoolListEvent {

    public int status, version;

    public boolean point;

    public ArrayList<SchoolImageInfo> bannerImages;

    public ArrayList<NoticeListItem> listItems;

    public SchoolListEvent(int status) {
        this.status = status;
    }

}
