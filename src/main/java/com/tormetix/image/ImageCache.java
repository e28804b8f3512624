/*
 * Loads bitmaps through a layered cache: a shared LruCache in memory first, then a file on disk,
 * and for fetchBitmap finally the remote URL, whose decoded result is written back to disk as
 * JPEG. All paths store what they decode through putBitmap, which keeps the first bitmap stored
 * for a key. loadDrawable runs fetchBitmap on a pool thread and hands the result to the callback
 * on the main thread. URLs that fail with an IOException go into a shared list and are refused
 * afterwards without another network attempt.
 */
package com.tormetix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.tormetix.ResultCallback;
import com.tormetix.dispatch.MainThreadDispatcher;
import com.tormetix.dispatch.ThreadPoolHolder;
import com.tormetix.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/*
简单图像缓存，优先从内存中加载图片，如果内存中没有再从磁盘中加载，如果磁盘中也没有则从URL中加载。
1.根据图像的url作为缓存的key；
2.图像进行采样；
3.如果URL无法加载，则加入黑名单；
4.保存到LruCache内存缓存中；
5.没有cancel机制，不支持进度；
6.不支持Svga、Gif等动画图片；
 */
public class ImageCache {

    /**
     * The cache budget is measured in KB and is a tenth of the heap limit, for example 256 MB max
     * heap gives 262144 KB and a 26214 KB cache.
     */
    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private static final int cacheSizeKb = maxMemoryKb / 10;
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSizeKb) {
        // Entries are weighed in KB to match the KB budget; a 1000x750 ARGB_8888 bitmap is 3000000
        // bytes, weighed as 2929.
        protected int sizeOfBitmap(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }
    };
    /**
     * Entries are never removed and a URL may be added more than once; every access locks on the
     * list itself.
     */
    private static ArrayList<String> unavailableUrls = new ArrayList<>();

    //根据期望的大小，计算合适的压缩采样率；
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The names are swapped, but the comparisons still pair the image's height with reqHeight
        // and its width with reqWidth. For a 4000x3000 image and a 500x500 request, halves are
        // 1500 and 2000; the loop yields 2, then 4, and stops at 375, so the result is 4 and the
        // decode is 1000x750.
        int width = options.outHeight;
        int height = options.outWidth;
        int inSampleSize = 1;

        if (width > reqHeight || height > reqWidth) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            // Doubling stops as soon as either halved side would no longer exceed its request, so
            // neither side of the decoded image drops below its requested size.
            while ((halfWidth / inSampleSize) > reqHeight && (halfHeight / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The first pass only fills outWidth and outHeight without allocating pixels; the second pass
     * decodes with the computed sample size.
     */
    private static Bitmap decodeSampled(String source, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(source, options);
    }

    //加载图像，优先从内存缓存中加载，如果没有再从文件中加载
    public synchronized static Bitmap loadBitmapSized(String filePath, int reqWidth, int reqHeight, boolean refresh) {
        // The size is part of the key, so the same file at different sizes gets separate entries,
        // e.g. "/a.png" at 100x200 is keyed "/a.png100200".
        String fileKey = filePath + reqWidth + reqHeight;
        // With refresh the cached entry is dropped first; without this, putBitmap would keep the
        // old bitmap for the key.
        if (refresh) {
            removeFromMemory(fileKey);
        }
        Bitmap bitmap = getBitmapFromMemory(fileKey);
        if (bitmap == null) {
            Logger.debug("SimpleImageCache", "loadBitmapFromDisk: " + fileKey);
            File file = new File(filePath);
            Logger.debug("SimpleImageCache", "exists: " + file.exists());
            Logger.debug("SimpleImageCache", "length: " + file.length());
            // A missing or empty file yields null and nothing is cached.
            if (file.exists() && file.length() > 0) {
                // A width or height of zero or below means decode at full size, which is what
                // loadBitmap relies on by passing 0, 0.
                if (reqWidth > 0 && reqHeight > 0) {
                    bitmap = decodeSampled(filePath, reqWidth, reqHeight);
                } else {
                    bitmap = BitmapFactory.decodeFile(filePath);
                }
                putBitmap(fileKey, bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap fetchBitmap(String imageUrl, String imageFile, Context context) {
        //跳过不支持的url，避免重复加载
        if (isUnavailable(imageUrl)) {
            Logger.warn("SimpleImageCache", "not available: " + imageUrl);
            return null;
        }
        //首先，尝试从内存缓存中加载；
        Bitmap bitmap = getBitmapFromMemory(imageUrl);
        if (bitmap == null) {
            InputStream inputStream = null;
            boolean storeToDisk = false;
            try {
                //尝试解析磁盘缓存的图片；
                if (context != null && !TextUtils.isEmpty(imageFile)) {
                    File file = new File(imageFile);
                    if (file.exists()) {
                        if (file.length() > 0) {
                            inputStream = new FileInputStream(file);
                            Logger.debug("SimpleImageCache", "load image from disk: " + file.getAbsolutePath());
                        } else {
                            // A zero-length file is deleted so that the download below can write a
                            // fresh copy.
                            file.delete();
                        }
                    }
                }
                //尝试解析远程url图片并缓存到磁盘；
                if (inputStream == null) {
                    // Checked again because another thread may have blacklisted the URL while this
                    // one was reading the disk.
                    if (isUnavailable(imageUrl)) {
                        Logger.warn("SimpleImageCache", "not available: " + imageUrl);
                        return null;
                    }
                    storeToDisk = true;
                    inputStream = new URL(imageUrl).openStream();
                    Logger.debug("SimpleImageCache", "load image from url: " + imageUrl);
                }
                // The FlushedInputStream wrapper lets the decoder's skips span network reads that
                // return no bytes yet.
                bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                if (storeToDisk && bitmap != null) {
                    saveBitmapToDisk(bitmap, imageFile);
                }
            } catch (IOException e) {
                //记录不支持的图片；
                synchronized (unavailableUrls) {
                    unavailableUrls.add(imageUrl);
                }
                Logger.error("SimpleImageCache", "not available: " + imageUrl);
            } finally {
                // Also runs on the early return above, so an opened stream is closed on every
                // path.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap != null) {
                putBitmap(imageUrl, bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap loadBitmap(String filePath, boolean refresh) {
        return loadBitmapSized(filePath, 0, 0, refresh);
    }

    /**
     * Returns a drawable at once only on a memory hit; otherwise it returns null and later
     * delivers the result, which may be null, to the callback on the main thread with code 0. The
     * "http" prefix check also accepts https URLs.
     */
    public static Drawable loadDrawable(Context context, String imgUrl, ResultCallback callback) throws Exception {
        if (TextUtils.isEmpty(imgUrl)) {
            throw new Exception("null imageUrl");
        } else if (!imgUrl.startsWith("http")) {
            throw new Exception("invalid image url: " + imgUrl);
        }
        Bitmap bitmap = getBitmapFromMemory(imgUrl);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        ThreadPoolHolder.execute(new Runnable() {
            @Override
            public void run() {
                // The disk file name is the MD5 of the URL plus ".jpg", so each URL maps to one
                // file in the app's external files directory.
                String fileName = Md5Util.md5(imgUrl);
                File imageFile = new File(context.getExternalFilesDir(null), fileName + ".jpg");
                Bitmap bitmap = ImageCache.fetchBitmap(imgUrl, imageFile.getAbsolutePath(), context);
                BitmapDrawable drawable = null;
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
                MainThreadDispatcher.dispatch(callback, 0, drawable);
            }
        });
        return null;
    }

    //保存图像到文件中
    public synchronized static void saveBitmapToDisk(Bitmap bitmap, String filePath) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            // Quality 100 keeps the saved copy as close as JPEG allows; any failure is printed and
            // the bitmap stays only in memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            Logger.debug("SimpleImageCache", "save image to disk: " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //加入到内存缓存中
    public static void putBitmap(String imageUrl, Bitmap bitmap) {
        if (TextUtils.isEmpty(imageUrl) || bitmap == null) {
            Logger.warn("SimpleImageCache", "invalid key or value: " + imageUrl);
        } else {
            synchronized (bitmapCache) {
                Bitmap savedBitmap = getBitmapFromMemory(imageUrl);
                // An existing entry wins, and the check and put share one lock so two threads
                // cannot both insert for the same key.
                if (savedBitmap == null) {
                    bitmapCache.put(imageUrl, bitmap);
                }
            }
        }
    }

    public static boolean isUnavailable(String imageUrl) {
        synchronized (unavailableUrls) {
            int size = unavailableUrls.size();
            for (int i = 0; i < size; i++) {
                // A linear scan; TextUtils.equals treats two nulls as equal.
                if (TextUtils.equals(unavailableUrls.get(i), imageUrl)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static Bitmap getBitmapFromMemory(String key) {
        synchronized (bitmapCache) {
            Bitmap bitmap = bitmapCache.get(key);
            return bitmap;
        }
    }

    private static void removeFromMemory(String key) {
        synchronized (bitmapCache) {
            bitmapCache.remove(key);
        }
    }
}
