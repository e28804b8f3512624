// Stands for the image library's default CacheErrorLogger (com.facebook.cache.common.NoOpCacheErrorLogger): one shared instance.
package com.facebook.cache.common;

public class NoOpCacheErrorLogger implements CacheErrorLogger {
    private static NoOpCacheErrorLogger instance;

    public static synchronized NoOpCacheErrorLogger getInstance() {
        if (instance == null) {
            instance = new NoOpCacheErrorLogger();
        }
        return instance;
    }
}
