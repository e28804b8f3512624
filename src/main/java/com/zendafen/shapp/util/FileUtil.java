/*
 * Deletes files on disk: old skin packages in a cache directory, or a single file given by path.
 * Both methods print and swallow exceptions and ignore whether delete succeeded.
 */
package com.zendafen.shapp.util;

import java.io.File;

public class FileUtil {

    /**
     * 删除AndroidSkin目录下除指定文件外的皮肤文件
     *
     *
     * @param subPath 保留的皮肤文件名
     */
    public static void deleteSkinFiles(File cacheDir, String subPath) {
        try {
            File filePath = new File(cacheDir, "AndroidSkin");
            // Only direct children are scanned, and a file is removed when its name contains the
            // skin prefix and is not exactly subPath, so the skin to keep must be given by its
            // plain file name.
            if (filePath.exists() && filePath.isDirectory()) {
                File[] files = filePath.listFiles();
                // listFiles returns null on an I/O error, which is treated like an empty folder.
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.getName().contains("anelife_skin_") && !file.getName().equals(subPath)) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除指定路径的文件
     *
     * @param filePath
     */
    public static void deleteFile(String filePath) {
        try {
            final File file = new File(filePath);
            // Directories and missing paths are left alone; a null filePath throws in the File
            // constructor and is caught below.
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
