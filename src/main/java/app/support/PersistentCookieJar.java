/*
 * OkHttp cookie jar that holds cookies in a CookieCache and mirrors them into SharedPreferences,
 * one entry per cookie, keyed by scheme, domain, path and name. The constructor loads the stored
 * cookies into the cache. Responses add cookies to both stores. Each request removes expired
 * cookies from both and returns the live cookies that match the URL. Saving, loading and clearing
 * are synchronized on the jar.
 */
package app.support;

import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {
    /**
     * 缓存
     */
    public final CookieCache cookieCache;
    /**
     * 持久化 (sharedPref)
     */
    public final SharedPreferences sharedPrefs;

    /**
     * 执行初始化
     *
     * @param cookieCache cookie缓存
     * @param sharedPrefs 持久化
     */
    public PersistentCookieJar(CookieCache cookieCache, SharedPreferences sharedPrefs) {
        this.cookieCache = cookieCache;
        this.sharedPrefs = sharedPrefs;
        // Runs once at construction, so cookies stored by an earlier process are sent again; any
        // expired ones among them are dropped on the first loadForRequest.
        this.cookieCache.addAll(loadPersistedCookies());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieCache.addAll(cookies);
        // Stored under createCookieKey, so a cookie with the same scheme, domain, path and name
        // overwrites the earlier entry.
        persistCookies(cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        // Expired cookies are collected so they can be dropped from preferences in one edit after
        // the loop.
        List<Cookie> removingCookies = new ArrayList<>();
        List<Cookie> matchCookies = new ArrayList<>();

        Iterator<Cookie> iterator = cookieCache.iterator();
        while (iterator.hasNext()) { // 先进行遍历 然后"匹配"
            Cookie next = iterator.next();
            if (isExpired(next)) { // 判断是否过期
                removingCookies.add(next);
                // Removes through the iterator so the loop can continue over the cache.
                iterator.remove();
            } else if (next.matches(url)) { // 如果不是过期的
                matchCookies.add(next);
            }
        }
        removeCookies(removingCookies); // 移除已经过期的

        return matchCookies; // 返回匹配的
    }

    /**
     * 清除所有
     */
    public synchronized void clearAll() {
        cookieCache.clear();
        // Wipes every key in these preferences, so the SharedPreferences given must hold only
        // cookies.
        sharedPrefs.edit().clear().apply();
    }

    /**
     * 创建 cookie 的唯一存储键
     *
     * @param cookie cookie
     * @return name
     */
    public static String createCookieKey(Cookie cookie) {
        return ((cookie.secure()) ? "https" : "http")
                + "://"
                + cookie.domain()
                + cookie.path()
                + "|"
                + cookie.name();
    }

    /**
     * 判断是否过期
     */
    public static boolean isExpired(Cookie cookie) {
        // Millisecond wall-clock comparison; a cookie that expires exactly now still counts as
        // live.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * 加载本地的cookie
     */
    public List<Cookie> loadPersistedCookies() {
        List<Cookie> result = new ArrayList<>(sharedPrefs.getAll().size());
        for (Map.Entry<String, ?> entry : sharedPrefs.getAll().entrySet()) {
            // Every value is cast to String, so a non-String entry throws here; entries that
            // decode to null are skipped.
            String serializedCookie = (String) entry.getValue();
            Cookie cookie = new SerializableCookie().decode(serializedCookie);
            if (cookie != null) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * 从持久化中移除cookie
     */
    public void removeCookies(Collection<Cookie> cookies) {
        SharedPreferences.Editor prefsWriter = sharedPrefs.edit();
        for (Cookie cookie : cookies) {
            prefsWriter.remove(createCookieKey(cookie));
        }
        // One editor for the whole batch; apply updates memory at once and writes to disk
        // asynchronously.
        prefsWriter.apply();
    }

    /**
     * 持久化(存储)cookie
     *
     * @param cookies cookies
     */
    public void persistCookies(Collection<Cookie> cookies) {
        SharedPreferences.Editor prefsWriter = sharedPrefs.edit();
        for (Cookie cookie : cookies) {
            // Each cookie is encoded by a fresh SerializableCookie.
            prefsWriter.putString(createCookieKey(cookie), new SerializableCookie().encode(cookie));
        }
        prefsWriter.apply();
    }

}
