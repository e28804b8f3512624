package com.facebook.cache.common;

import android.net.Uri;

/**
 * A cache key: getUriString() gives the key's text, containsUri(Uri) tells whether the key stands for the uri.
 */
public interface CacheKey {
    String getUriString();

    /**
     * Each implementation decides what matching means; MultiCacheKey matches when any key in its
     * list does.
     */
    boolean containsUri(Uri uri);
}
