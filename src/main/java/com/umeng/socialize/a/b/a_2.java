/*
 * Chooses a folder named umeng_cache on external storage, or on the data directory when external
 * storage reports no path, and saves it in c_2.cachePath. It then creates the folder if missing
 * and empties it; b() just repeats a(). Cleanup errors are caught and logged, so a() still returns
 * normally.
 */
package com.umeng.socialize.a.b;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.UmengText;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class a_2 {

	public static void a() {

		boolean has_sdcard = false;
		if (Environment.getExternalStorageDirectory() != null
				&& !TextUtils
						.isEmpty(Environment.getExternalStorageDirectory()
								.getPath())) {
			has_sdcard = true;
		}
		c_2.cachePath = (has_sdcard ? Environment
				.getExternalStorageDirectory().getPath() : Environment
				.getDataDirectory().getPath())
				+ File.separator
				+ "umeng_cache"
				+ File.separator;

		File dir = new File(c_2.cachePath);
		if (!dir.exists()) {
			// mkdir creates only the last folder level.
			dir.mkdir();
		}

		try {
			cleanCache(c_2.cachePath);
		} catch (Exception e) {
			Log.um(UmengText.CLEAN_CACHE_ERROR + e.toString());
		}
	}

	/**
	 * 清除文件
	 * 
	 * @param directory
	 *            文件夹的路径
	 */
	private static void cleanCache(String directory) {
		File rootFiles = new File(directory);
		File[] walks = rootFiles.listFiles();

		// A missing or unreadable folder lists as null; that case and an empty folder return at
		// once.
		if (walks == null)
			return;
		if (walks.length == 0)
			return;

		// Sums entry lengths so that any entry with content triggers cleanup; free space is
		// queried only when the sum is 0.
		int size = 0;
		for (int i = 0; i < walks.length; i++) {
			size += walks[i].length();
		}
		// 缓存文件夹非空，或者sd卡剩余内存不足
		if (size > 0 || 40 > getSdFreeMb()) {
			int sumFiles = walks.length;

			// Entries are sorted oldest modification first, and then every entry is deleted in
			// that order.
			Arrays.sort(walks, new LastModifiedComparator());

			for (int j = 0; j < sumFiles; j++) {
				// 删除移除文件
				walks[j].delete();
			}
		}
	}

	public static void b() {
		a();
	}

	private static int getSdFreeMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Free bytes divided by 1048576, then truncated: 10240 blocks of 4096 bytes is exactly 40
		// MB, which does not trigger cleanup.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / 1048576;
		return (int) sdFreeMB;
	}

	/**
	 * 按照修改时间进行排序
	 */
	private static class LastModifiedComparator implements Comparator {

		public int compareFiles(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified())
				return 1;
			if (file1.lastModified() == file2.lastModified())
				return 0;
			else {
				return -1;
			}
		}

		// Compares its two arguments for order. Returns a negative integer,
		// zero, or a positive integer as the first argument is less than, equal
		// to, or greater than the second.
		@Override
		public int compare(Object object, Object object2) {
			return compareFiles((File) object, (File) object2);
		}

	}

}
