/*
 * Is filled by Gson from a search reply and only read; books can be null when the reply lacks it.
 */
package xyz.alvomex.wuster.bean;

import java.util.List;

/**
 * One page of a library search: the books found and the number of the page.
 */
public class BookResult {

    private List<Book> books;
    private int page;

    public List<Book> getBooks() {
        return books;
    }

    public int getPage() {
        return page;
    }
}
