// Stands for the image library's DiskTrimmableRegistry (com.facebook.common.disk.DiskTrimmableRegistry): com.facebook.cache.disk.DiskCacheConfig only holds it.
package com.facebook.common.disk;

/**
 * Empty here; the image library's interface declares registerDiskTrimmable and
 * unregisterDiskTrimmable.
 */
public interface DiskTrimmableRegistry {
}
