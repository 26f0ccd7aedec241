/*
 * Specialises DataChange for TreeHoleItem values, passing type and data to the parent.
 */
package xyz.alvomex.wuster.event;

import home.TreeHoleItem;

public class TreeHoleChange extends DataChange<TreeHoleItem> {

    public TreeHoleChange(int type, TreeHoleItem data) {
        super(type, data);
    }
}
