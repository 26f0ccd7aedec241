/*
 * Shows scores grouped under semester headers by registering one binder for score rows and one for
 * semester rows; unlike most adapters here, it has no load-more support.
 */
package list;

import home.SemesterItem;

import xyz.alvomex.wuster.bean.ScoreItem;

public class ScoreListAdapter extends BaseListFragment {

    public final ScoreItem.ScoreItemBinder scoreBinder = new ScoreItem.ScoreItemBinder();
    public final SemesterItem.SemesterItemBinder headerBinder;

    public ScoreListAdapter() {
        addItemBinder(ScoreItem.class, scoreBinder);
        headerBinder = new SemesterItem.SemesterItemBinder();
        addItemBinder(SemesterItem.class, headerBinder);
    }
}
