package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Stand-in for PersistentCookieJar's CookieCache (not served here): the in-memory cookies of the
 * tree's app.support.PersistentCookieJar. Its iterator supports remove.
 */
public interface CookieCache extends Iterable<Cookie> {
    /** Adds the cookies; each replaces a held cookie with the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
