package xyz.alvomex.wuster.bean;

/**
 * A notice of the academic office. type 0 is a file to download from url (relative to the office's
 * site); other types open url as a page. intentUrl is where the school page's list sends a tap.
 */
public class News {

    public int id, type;
    public String title, date, url, intentUrl;
}
