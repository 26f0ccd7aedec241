package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Baidu Mobile Stat's StatService (an analytics SDK, not rebuilt): records each call
 * in memory (the last 500) and in the log, and sends nothing anywhere.
 */
public final class StatService {
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private StatService() {
    }

    public static void start(Context context) {
        record("start", context, null);
    }

    public static void onResume(Context context) {
        record("onResume", context, null);
    }

    public static void onPause(Context context) {
        record("onPause", context, null);
    }

    public static void onPageStart(Context context, String pageName) {
        record("onPageStart", context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("onPageEnd", context, pageName);
    }

    /** The calls recorded so far, e.g. "onPageStart MainActivity 社区". */
    public static List<String> getRecordedCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /**
     * getRecordedCalls and this record-keeping have no counterpart in the real StatService.
     */
    private static void record(String call, Context context, String page) {
        String entry = call + " " + (context == null ? "null" : context.getClass().getSimpleName())
                + (page == null ? "" : " " + page);
        synchronized (calls) {
            if (calls.size() == 500) calls.remove(0);
            calls.add(entry);
        }
        Log.d("StatService", entry);
    }
}
