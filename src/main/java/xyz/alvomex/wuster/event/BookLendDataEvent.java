/*
 * Wraps a list of book lending records in one event object; getList returns the very list passed
 * in.
 */
package xyz.alvomex.wuster.event;

import java.util.ArrayList;

import xyz.alvomex.wuster.bean.BookLendInfo;

public class BookLendDataEvent {

    private final ArrayList<BookLendInfo> list;

    public BookLendDataEvent(ArrayList<BookLendInfo> list) {
        this.list = list;
    }

    public ArrayList<BookLendInfo> getList() {
        return list;
    }
}
