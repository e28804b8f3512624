// Stands for the image library's EntryEvictionComparatorSupplier (com.facebook.cache.disk.EntryEvictionComparatorSupplier): com.facebook.cache.disk.DiskCacheConfig only holds it.
package com.facebook.cache.disk;

/**
 * Empty here; the image library's interface declares get().
 */
public interface EntryEvictionComparatorSupplier {
}
