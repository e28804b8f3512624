/*
 * Loads a skin package from a file into its own Resources object and lets callers read colors and
 * drawables through ResourcesProxy, which maps each app resource id to the skin's resource of the
 * same type and name. A skin shows only when it is both loaded and enabled; the enabled flag, name
 * and path are kept in shared preferences so loadDefault can restore them at the next start. The
 * loaded resources, package name and id cache are guarded by this object's monitor, which the
 * proxy's lookups also take.
 */
package com.zalsabex.core.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.zalsabex.core.SkinListener;
import com.zalsabex.core.SkinLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

/**
 * 皮肤资源：皮肤包是一个资源包，皮肤启用时，其中与应用资源同名（类型和名称相同）的颜色和图片代替应用自己的；
 * 恢复默认皮肤后用回应用自己的资源。当前皮肤记录在本地，下次启动时可以直接加载
 */
public class SkinResources {

    private static final String PREFS_NAME = "zalsabex_skin";
    private static final String KEY_NAME = "skin_name";
    private static final String KEY_PATH = "skin_path";
    private static final String KEY_ENABLED = "skin_enabled";

    private final Context context;
    private final SharedPreferences preferences;
    private final ResourcesProxy resourcesProxy = new ResourcesProxy();
    // Skin ids keyed by app id, 0 when the skin has no resource of that name.
    private final SparseIntArray skinIds = new SparseIntArray();

    private Resources skinResources;
    private String skinPackageName;
    /**
     * Separate from loading: load leaves it unchanged, so a freshly loaded skin shows only once
     * enabled.
     */
    private boolean skinEnabled;
    private SkinListener listener;

    public SkinResources(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 加载上次启用的皮肤；皮肤包已不可用时恢复默认
     */
    public void loadDefault() {
        String path = preferences.getString(KEY_PATH, null);
        // Nothing is restored unless the skin was last enabled and a path is stored.
        if (!preferences.getBoolean(KEY_ENABLED, false) || path == null) {
            return;
        }
        try {
            load(preferences.getString(KEY_NAME, null), path);
            skinEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A stored package that no longer loads is forgotten, and the enabled flag is stored
            // as false.
            clearSkin();
            setSkinEnabled(false);
        }
    }

    /**
     * 从皮肤包文件创建皮肤资源，失败时抛出异常，当前皮肤不变
     */
    public void load(String name, String path) throws Exception {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("skin package not found: " + path);
        }
        // Reads the archive's package name, under which skin ids are looked up; null means the
        // file is not a package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            throw new IllegalArgumentException("not a skin package: " + path);
        }
        // addAssetPath is hidden framework API, so it is called through reflection on a fresh
        // AssetManager; it returns 0 when the path cannot be added.
        AssetManager assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        if ((Integer) addAssetPath.invoke(assets, path) == 0) {
            throw new IllegalArgumentException("can not add skin package: " + path);
        }
        Resources appResources = context.getResources();
        // The app's display metrics and configuration make the skin pick the same density and
        // locale qualifiers as the app.
        Resources resources = new Resources(assets, appResources.getDisplayMetrics(), appResources.getConfiguration());
        synchronized (this) {
            skinResources = resources;
            skinPackageName = info.packageName;
            // Cached ids belong to the previous package, so they are cleared in the same locked
            // step as the swap.
            skinIds.clear();
        }
        // Saved only after the swap succeeds, so a failed load leaves the stored skin untouched.
        preferences.edit().putString(KEY_NAME, name).putString(KEY_PATH, path).apply();
    }

    /**
     * 丢弃已加载的皮肤
     */
    public synchronized void clearSkin() {
        skinResources = null;
        skinPackageName = null;
        skinIds.clear();
        // The enabled flag stays stored, but hasSkin is false until another package loads.
        preferences.edit().remove(KEY_NAME).remove(KEY_PATH).apply();
    }

    /**
     * 启用或停用皮肤，并把当前资源重新设置到已记录的view
     */
    public void setSkinEnabled(boolean enabled) {
        skinEnabled = enabled;
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
        SkinLoader.from(context).applySkin();
    }

    /**
     * 设置换肤监听，皮肤已启用时立即通知成功
     */
    public void setListener(SkinListener listener) {
        this.listener = listener;
        if (listener != null && hasSkin()) {
            listener.onSuccess();
        }
    }

    /**
     * 清除资源id的缓存
     */
    public synchronized void refresh() {
        skinIds.clear();
    }

    public synchronized boolean hasSkin() {
        return skinEnabled && skinResources != null;
    }

    public ResourcesProxy getResources() {
        return resourcesProxy;
    }

    /**
     * 按资源id取值：皮肤启用且皮肤包中有同类型同名的资源时取皮肤的，否则取应用自己的
     */
    public class ResourcesProxy {

        /**
         * @param typeName  资源类型，与entryName一起给出时按名称找应用的资源id
         * @param entryName 资源名称
         * @param defaultId 没有按名称找到时使用的资源id
         * @return 应用的资源id，取值时再换成皮肤中的
         */
        public int getResourceId(String typeName, String entryName, int defaultId) {
            // Example: getResourceId("color", "primary", def) returns the app's id for color
            // primary when it exists, otherwise def; a null name skips the lookup.
            if (typeName != null && entryName != null) {
                int id = context.getResources().getIdentifier(entryName, typeName, context.getPackageName());
                if (id != 0) {
                    return id;
                }
            }
            return defaultId;
        }

        public int getColor(int resId) {
            // The same monitor as load and clearSkin, so the skin cannot be swapped between
            // finding the id and reading it.
            synchronized (SkinResources.this) {
                int skinId = skinIdOf(resId);
                if (skinId != 0) {
                    return skinResources.getColor(skinId);
                }
            }
            return context.getResources().getColor(resId);
        }

        public ColorStateList getColorStateList(int resId) {
            synchronized (SkinResources.this) {
                int skinId = skinIdOf(resId);
                if (skinId != 0) {
                    return skinResources.getColorStateList(skinId);
                }
            }
            return context.getResources().getColorStateList(resId);
        }

        public Drawable getDrawable(int resId) {
            return getDrawable(resId, null);
        }

        public Drawable getDrawable(int resId, Resources.Theme theme) {
            synchronized (SkinResources.this) {
                int skinId = skinIdOf(resId);
                if (skinId != 0) {
                    // The app's theme does not belong to the skin package.
                    return skinResources.getDrawable(skinId, null);
                }
            }
            return context.getResources().getDrawable(resId, theme);
        }

        /**
         * Callers hold the monitor. Gives 0 when no skin is shown, the id is not the app's own, or
         * the skin lacks that name.
         */
        private int skinIdOf(int resId) {
            if (!hasSkin()) {
                return 0;
            }
            int index = skinIds.indexOfKey(resId);
            // Cached zeros count too, so a missing resource is looked up by name only once until
            // the cache is cleared.
            if (index >= 0) {
                return skinIds.valueAt(index);
            }
            int skinId = 0;
            Resources appResources = context.getResources();
            try {
                // Only the app's own resources can be skinned, not the framework's.
                if (context.getPackageName().equals(appResources.getResourcePackageName(resId))) {
                    // Example: the app id of color "primary" becomes getIdentifier("primary",
                    // "color", skinPackageName) in the skin.
                    skinId = skinResources.getIdentifier(appResources.getResourceEntryName(resId),
                            appResources.getResourceTypeName(resId), skinPackageName);
                }
            } catch (Resources.NotFoundException e) {
                // An id unknown to the app's resources is treated as not skinned and cached as 0.
                skinId = 0;
            }
            skinIds.put(resId, skinId);
            return skinId;
        }
    }
}
