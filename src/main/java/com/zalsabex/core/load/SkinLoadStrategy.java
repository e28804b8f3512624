/*
 * Names the places a skin package is taken from; each constant acts as the SkinCallback that turns
 * a skin name into a file path. ASSETS copies assets/skins/<name> into an AndroidSkin folder under
 * the external cache directory, or the internal one when getExternalCacheDir gives null, and
 * returns the copy's absolute path.
 */
package com.zalsabex.core.load;

import android.content.Context;

import com.zalsabex.core.loader.SkinCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 皮肤包从哪里加载
 */
public enum SkinLoadStrategy implements SkinCallback {

    /**
     * 皮肤包在应用的assets/skins下，复制到缓存目录AndroidSkin下再加载
     */
    ASSETS {
        @Override
        public String getSkinPath(Context context, String skinName) throws Exception {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            File skinDir = new File(dir, "AndroidSkin");
            if (!skinDir.exists() && !skinDir.mkdirs()) {
                throw new IllegalStateException("can not create " + skinDir);
            }
            File skinFile = new File(skinDir, skinName);
            InputStream in = context.getAssets().open("skins/" + skinName);
            // Overwrites any copy left by an earlier load, so each call takes the current asset.
            OutputStream out = new FileOutputStream(skinFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return skinFile.getAbsolutePath();
        }
    }
}
