// Stands for the Umeng analytics wrapper (com.umeng.share.UmengInterface): counts sessions and page time.
package com.umeng.share;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UmengInterface {
    private static final String TAG = "UmengInterface";
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static final Map<String, Long> pageTimes = new HashMap<>();
    private static String resumed;
    private static int sessions;

    /** A screen came to the front; a new session starts when none was in front. */
    public static synchronized void onResume(Context context) {
        if (resumed == null) {
            sessions++;
        }
        resumed = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(resumed)) {
            resumed = null;
        }
    }

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    /** Adds the time since the page's start to its total; an end without a start is ignored. */
    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start == null) {
            return;
        }
        long total = SystemClock.elapsedRealtime() - start + (pageTimes.containsKey(page) ? pageTimes.get(page) : 0L);
        pageTimes.put(page, total);
        Log.d(TAG, "page " + page + ": " + total + " ms in " + sessions + " sessions");
    }
}
