/*
 * Wraps a list of books in one event object; the getter returns the same list reference the
 * constructor received.
 */
package xyz.alvomex.wuster.event;

import java.util.ArrayList;

import xyz.alvomex.wuster.bean.Book;

public class BookDataEvent {

    private final ArrayList<Book> books;

    public BookDataEvent(ArrayList<Book> books) {
        this.books = books;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }
}
