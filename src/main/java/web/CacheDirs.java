/*
 * Builds the web addresses the app opens by appending a page name and one query parameter to a
 * common base. It also holds a fixed captcha address and a resolver for relative news links.
 */
package web;

/**
 * Addresses of the web pages the app opens: its own pages (home, privacy policy, phone book,
 * school calendar), a news item's page, and the registration captcha image.
 */
public class CacheDirs {
    private static final String PAGES = "https://app.service.example/pages/";
    public static final String phoneBookPage = PAGES + "phonebook.html";

    /** The captcha image for registration, from the host that checks it. */
    public static String get() {
        return "https://api.campus.example/user/captcha";
    }

    public static String pageUrl(String appName) {
        // appName, like the other parameters here, is appended without URL encoding, so a space or
        // an ampersand in it changes the query.
        return PAGES + "index.html?app=" + appName;
    }

    public static String privacyPolicyPage(String appName) {
        return PAGES + "privacy.html?app=" + appName;
    }

    public static String calendarPage(String semester) {
        return PAGES + "calendar.html?semester=" + semester;
    }

    /** A news item's page; the academic office's links are relative to its site. */
    public static String newsPage(String url) {
        // Any url starting with "http", https included, is returned unchanged; anything else, such
        // as a path beginning with "/", gets the office's host in front.
        return url.startsWith("http") ? url : "http://jwc.wust.edu.cn" + url;
    }
}
