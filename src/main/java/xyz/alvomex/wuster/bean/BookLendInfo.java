/*
 * Exposes the JSON fields id, position and lendState under the names getFindId, getLib and
 * getStatus. It has no setters, so the values come only from parsing.
 */
package xyz.alvomex.wuster.bean;

import java.io.Serializable;

/**
 * One copy of a book in the library, an element of Book's holdings JSON
 * [{id, name, position, lendState}]: its call number, where it stands and whether it is lent.
 */
public class BookLendInfo implements Serializable {

    private String id, position, lendState;

    public String getFindId() {
        return id;
    }

    public String getLib() {
        return position;
    }

    public String getStatus() {
        return lendState;
    }
}
