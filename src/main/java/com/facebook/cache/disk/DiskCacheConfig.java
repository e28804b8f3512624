/*
 * Holds the settings of a disk cache, fixed once built: a version, a base directory name with a
 * supplier for its parent path, three size limits, an eviction comparator supplier, and error,
 * event and trim hooks. Builder starts with defaults, and build() supplies a cache-directory
 * supplier from the context when none is set. The private constructor then copies the builder's
 * fields, checking the required ones and replacing missing hooks with no-op instances. Consumers
 * read everything through getters and can change nothing afterwards.
 */
package com.facebook.cache.disk;

import android.content.Context;

import com.facebook.cache.common.CacheErrorLogger;
import com.facebook.cache.common.CacheEventListener;
import com.facebook.cache.common.NoOpCacheErrorLogger;
import com.facebook.cache.common.NoOpCacheEventListener;
import com.facebook.common.disk.DiskTrimmableRegistry;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Supplier;

import java.io.File;

public class DiskCacheConfig {
    private final int mVersion;
    private final String mBaseDirectoryName;
    private final Supplier<File> mBaseDirectoryPathSupplier;

    /**
     * Three byte limits, copied from the builder's max cache size, its size on low disk space and
     * its size on very low disk space, in that order.
     */
    private final long mDefaultSizeLimit;
    private final long mLowDiskSpaceSizeLimit;
    private final long mMinimumSizeLimit;
    private final EntryEvictionComparatorSupplier mEntryEvictionComparatorSupplier;
    private final CacheErrorLogger mCacheErrorLogger;
    private final CacheEventListener mCacheEventListener;
    private final DiskTrimmableRegistry mDiskTrimmableRegistry;

    private final Context mContext;
    private final boolean mIndexPopulateAtStartupEnabled;

    /**
     * mCacheErrorLogger, mCacheEventListener and mDiskTrimmableRegistry fall back to defaults
     * when they are null.
     */
    private DiskCacheConfig(Builder builder) {
        this.mVersion = builder.mVersion;
        // Fails unless a name is present; the builder's default "image_cache" satisfies it.
        this.mBaseDirectoryName = Preconditions.checkNotNull(builder.mBaseDirectoryName);
        // build() always leaves a supplier set before calling this constructor, so this check
        // holds for configs made through it.
        this.mBaseDirectoryPathSupplier = Preconditions.checkNotNull(builder.mBaseDirectoryPathSupplier);
        this.mDefaultSizeLimit = builder.mMaxCacheSize;
        this.mLowDiskSpaceSizeLimit = builder.mMaxCacheSizeOnLowDiskSpace;
        // The builder's very-low-disk-space size becomes the minimum limit here, which
        // getMinimumSizeLimit returns.
        this.mMinimumSizeLimit = builder.mMaxCacheSizeOnVeryLowDiskSpace;
        // The builder starts with a DefaultEntryEvictionComparatorSupplier instance in this field.
        this.mEntryEvictionComparatorSupplier = Preconditions.checkNotNull(builder.mEntryEvictionComparatorSupplier);
        this.mCacheErrorLogger = builder.mCacheErrorLogger == null ? NoOpCacheErrorLogger.getInstance() : builder.mCacheErrorLogger;
        this.mCacheEventListener = builder.mCacheEventListener == null ? NoOpCacheEventListener.getInstance() : builder.mCacheEventListener;
        this.mDiskTrimmableRegistry = builder.mDiskTrimmableRegistry == null ? NoOpDiskTrimmableRegistry.getInstance() : builder.mDiskTrimmableRegistry;
        // May be null when a base directory supplier was given instead of a context.
        this.mContext = builder.mContext;
        this.mIndexPopulateAtStartupEnabled = builder.mIndexPopulateAtStartupEnabled;
    }

    /**
     * The context may be null, but then build() needs a base directory supplier to succeed.
     */
    public static Builder newBuilder(Context context){
        return new Builder(context);
    }



    public int getVersion() {
        return mVersion;
    }

    public String getBaseDirectoryName() {
        return mBaseDirectoryName;
    }

    public Supplier<File> getBaseDirectoryPathSupplier() {
        return this.mBaseDirectoryPathSupplier;
    }

    public long getDefaultSizeLimit(){return mDefaultSizeLimit;}

    public long getLowDiskSpaceSizeLimit(){
        return mLowDiskSpaceSizeLimit;
    }

    public long getMinimumSizeLimit(){
        return mMinimumSizeLimit;
    }

    public EntryEvictionComparatorSupplier getEntryEvictionComparatorSupplier() {
        return this.mEntryEvictionComparatorSupplier;
    }

    public CacheErrorLogger getCacheErrorLogger() {return mCacheErrorLogger;}

    public CacheEventListener getCacheEventListener() {
        return this.mCacheEventListener;
    }

    public DiskTrimmableRegistry getDiskTrimmableRegistry() {
        return this.mDiskTrimmableRegistry;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean getIndexPopulateAtStartupEnabled() {
        return mIndexPopulateAtStartupEnabled;
    }

    public static class Builder{
        private int mVersion = 1;
        /**
         * Used when the builder leaves these unset: mVersion = 1 and directory name "image_cache".
         */
        private String mBaseDirectoryName = "image_cache";
        private Supplier<File> mBaseDirectoryPathSupplier;

        /**
         * Defaults: 40 × 1024 × 1024 = 41,943,040 bytes normally, 10 MiB (10,485,760) and 2 MiB
         * (2,097,152) for the two low-disk-space limits; the l suffix keeps each product in long
         * arithmetic.
         */
        private long mMaxCacheSize = 40l*1024l*1024l;
        private long mMaxCacheSizeOnLowDiskSpace = 10l*1024l*1024l;
        private long mMaxCacheSizeOnVeryLowDiskSpace = 2l*1024l*1024l;
        private EntryEvictionComparatorSupplier mEntryEvictionComparatorSupplier = new DefaultEntryEvictionComparatorSupplier();
        private CacheErrorLogger mCacheErrorLogger;
        private CacheEventListener mCacheEventListener;

        private DiskTrimmableRegistry mDiskTrimmableRegistry;
        private final Context mContext;
        /**
         * Left false, the Java default, unless set.
         */
        private boolean mIndexPopulateAtStartupEnabled;

        private Builder(Context context){
            this.mContext = context;
        }

        public DiskCacheConfig build(){
            // A builder with neither a context nor a supplier, such as one from newBuilder(null),
            // fails here before any config is made.
            Preconditions.checkArgument(this.mBaseDirectoryPathSupplier != null || this.mContext != null, "Either a non-null context or a base directory path or supplier must be provided.");
            if (this.mBaseDirectoryPathSupplier == null && this.mContext != null) {
                // The fallback supplier asks the application context for its cache directory on
                // every call. get() gives the same result.
                this.mBaseDirectoryPathSupplier = new Supplier<File>() {
                    public File getCacheDir() {
                        return Builder.this.mContext.getApplicationContext().getCacheDir();
                    }

                    @Override
                    public File get() {
                        return this.getCacheDir();
                    }
                };
            }

            // Each call makes a new config from the builder's current fields; the supplier created
            // above stays on the builder for later builds.
            return new DiskCacheConfig(this);
        }
    }

}
