package list;

import g5.j_2;
import home.SectionTextItem;
import m5.f_2;
import m5.i_2;

import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.bean.UserEvent;
import xyz.alvomex.wuster.list.EventItemBinder;
import xyz.alvomex.wuster.list.SectionTextBinder;
import xyz.alvomex.wuster.list.UserItemBinder;

public class EventListAdapter extends BaseListFragment implements i_2 {

    public final SectionTextBinder sectionBinder = new SectionTextBinder();
    public final EventItemBinder eventBinder;
    public final UserItemBinder userBinder;

    /**
     * Section headers, events and users share this list. sectionBinder is created at field
     * initialisation, before this constructor registers it.
     */
    public EventListAdapter() {
        N0(SectionTextItem.class, sectionBinder);
        eventBinder = new EventItemBinder();
        N0(UserEvent.EventItem.class, eventBinder);
        userBinder = new UserItemBinder();
        N0(User.class, userBinder);
        A0(true);
        y0(true);
    }

    @Override
    public f_2 b(j_2<?, ?> adapter) {
        return new f_2(adapter);
    }
}
