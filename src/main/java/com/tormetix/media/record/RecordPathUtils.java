package com.tormetix.media.record;

import android.os.Environment;

import com.tormetix.nadklib.RNApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the paths that recordings and snapshots are saved to, under the app's external files
 * directory.
 */
public class RecordPathUtils {

    public enum FileType {
        DHVideo("video", ".mp4"), DHImage("image", ".jpg");

        private final String dir;
        private final String suffix;

        FileType(String dir, String suffix) {
            this.dir = dir;
            this.suffix = suffix;
        }
    }

    /**
     * Returns e.g. <external files>/Pictures/image/Door_20240101120000123.jpg, creating the folder.
     * The time stamp keeps each file new; an empty name leaves the time stamp alone.
     */
    public static String getPath(FileType type, String name) {
        // Every type other than DHImage goes under Movies.
        String root = type == FileType.DHImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
        File dir = new File(RNApp.getInstance().getExternalFilesDir(root), type.dir);
        // mkdirs returns false when the folder already exists, so its result does not signal a
        // failure.
        dir.mkdirs();
        // Locale.US keeps the stamp in ASCII digits whatever the device locale. Two calls with the
        // same name in the same millisecond give the same path.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        String fileName = (name == null || name.length() == 0) ? time : name + "_" + time;
        return new File(dir, fileName + type.suffix).getPath();
    }
}
