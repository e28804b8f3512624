// Stands for the image library's CacheEventListener (com.facebook.cache.common.CacheEventListener): com.facebook.cache.disk.DiskCacheConfig only holds it.
package com.facebook.cache.common;

/**
 * Empty here; the image library's interface declares onHit, onMiss and more.
 */
public interface CacheEventListener {
}
