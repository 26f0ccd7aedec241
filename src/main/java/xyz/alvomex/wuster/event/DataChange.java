/*
 * Pairs an event code with the affected item. Both are final and have no setters, so an event
 * cannot change after it is posted.
 */
package xyz.alvomex.wuster.event;

/**
 * A change to one item, posted on the event bus so that every list showing it can follow. type
 * says what happened; the codes in use are 459 (added), 607 (changed) and 741 (removed).
 */
public class DataChange<T> {

    private final int type;
    private final T data;

    public DataChange(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
