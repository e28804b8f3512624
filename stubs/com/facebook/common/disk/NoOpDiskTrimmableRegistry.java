// Stands for the image library's default DiskTrimmableRegistry (com.facebook.common.disk.NoOpDiskTrimmableRegistry): one shared instance.
package com.facebook.common.disk;

public class NoOpDiskTrimmableRegistry implements DiskTrimmableRegistry {
    private static NoOpDiskTrimmableRegistry instance;

    public static synchronized NoOpDiskTrimmableRegistry getInstance() {
        if (instance == null) {
            instance = new NoOpDiskTrimmableRegistry();
        }
        return instance;
    }
}
