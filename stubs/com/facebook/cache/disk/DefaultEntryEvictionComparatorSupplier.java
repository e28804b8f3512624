// Stands for the image library's default EntryEvictionComparatorSupplier (com.facebook.cache.disk.DefaultEntryEvictionComparatorSupplier), which the disk-cache config builder starts with.
package com.facebook.cache.disk;

public class DefaultEntryEvictionComparatorSupplier implements EntryEvictionComparatorSupplier {
}
