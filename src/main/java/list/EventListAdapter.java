/*
 * Builds a multi-type list of section headings, event entries and users by registering one binder
 * for each item class, keeping each binder in a public field. It shows the header and footer even
 * while the list is empty.
 */
package list;

import com.chad.library.adapter.base.BaseQuickAdapter;
import home.SectionTextItem;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.bean.UserEvent;
import xyz.alvomex.wuster.list.EventItemBinder;
import xyz.alvomex.wuster.list.SectionTextBinder;
import xyz.alvomex.wuster.list.UserItemBinder;

public class EventListAdapter extends BaseListFragment implements LoadMoreModule {

    public final SectionTextBinder sectionBinder = new SectionTextBinder();
    public final EventItemBinder eventBinder;
    public final UserItemBinder userBinder;

    public EventListAdapter() {
        addItemBinder(SectionTextItem.class, sectionBinder);
        eventBinder = new EventItemBinder();
        addItemBinder(UserEvent.EventItem.class, eventBinder);
        userBinder = new UserItemBinder();
        addItemBinder(User.class, userBinder);
        setHeaderWithEmptyEnable(true);
        setFooterWithEmptyEnable(true);
    }

    /**
     * Supplies the library's LoadMoreModule hook by wrapping the given adapter in a new
     * BaseLoadMoreModule each time it is called.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }
}
