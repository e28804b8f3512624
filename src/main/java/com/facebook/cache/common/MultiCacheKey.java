/*
 * Combines several cache keys into one that matches a uri when any member key does, and reports
 * the first member's uri string as its own.
 */
package com.facebook.cache.common;

import android.net.Uri;

import java.util.List;

public class MultiCacheKey implements CacheKey {

    List<CacheKey> mCacheKeys;

    @Override
    public String getUriString() {
        // Needs at least one key; an empty list throws here.
        return mCacheKeys.get(0).getUriString();
    }

    @Override
    public boolean containsUri(Uri uri) {
        for (int i = 0; i < mCacheKeys.size(); i++) {
            if (mCacheKeys.get(i).containsUri(uri)) {
                return true;
            }
        }
        return false;
    }

    public List<CacheKey> getCacheKeys(){
        return mCacheKeys;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof MultiCacheKey) {
            MultiCacheKey other = (MultiCacheKey) o;
            // Compares the lists element by element, so the same keys in another order are not
            // equal; hashCode follows the same list.
            return mCacheKeys.equals(other.mCacheKeys);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return mCacheKeys.hashCode();
    }

    @Override
    public String toString() {
        return "MultiCacheKey:" + mCacheKeys.toString();
    }
}
