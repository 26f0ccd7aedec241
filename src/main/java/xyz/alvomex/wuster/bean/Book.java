package xyz.alvomex.wuster.bean;

import java.util.List;

/**
 * A book found by the library search. holdings is the JSON text of its copies, a list of
 * BookLendInfo.
 */
public class Book {

    private String title, author, publisher, pubYear, isbn, cover, holdings;
    private List<String> findIds;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPubYear() {
        return pubYear;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The call numbers of the book.
     */
    public List<String> getFindIds() {
        return findIds;
    }

    public String getHoldings() {
        return holdings;
    }
}
