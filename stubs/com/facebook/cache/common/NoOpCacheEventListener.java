// Stands for the image library's default CacheEventListener (com.facebook.cache.common.NoOpCacheEventListener): one shared instance.
package com.facebook.cache.common;

public class NoOpCacheEventListener implements CacheEventListener {
    private static NoOpCacheEventListener instance;

    public static synchronized NoOpCacheEventListener getInstance() {
        if (instance == null) {
            instance = new NoOpCacheEventListener();
        }
        return instance;
    }
}
