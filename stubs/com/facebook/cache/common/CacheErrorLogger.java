// Stands for the image library's CacheErrorLogger (com.facebook.cache.common.CacheErrorLogger): com.facebook.cache.disk.DiskCacheConfig only holds it.
package com.facebook.cache.common;

/**
 * Empty here; the image library's interface declares logError.
 */
public interface CacheErrorLogger {
}
