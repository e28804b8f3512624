/*
 * Describes one skinnable attribute of a view, either a built-in kind (background, src or
 * textColor) or a custom callback, together with the resource id it references. SkinLoader keeps
 * these per view and calls apply at creation and after each skin change. apply fetches the
 * resource through SkinManager each time, so the current skin's version is used.
 */
package com.zalsabex.core.attr;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;

/**
 * 一个可换肤的属性：属性种类和它引用的资源id。apply时从当前皮肤取资源设置到view
 */
public class AttrType {

    /**
     * 支持换肤的android属性
     */
    public enum AttrKind {
        BACKGROUND("background"),
        SRC("src"),
        TEXT_COLOR("textColor");

        private final String name;

        AttrKind(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * 按属性名查找，不支持的属性返回null
         */
        public static AttrKind of(String name) {
            // Matches the exact names "background", "src" and "textColor"; anything else gives
            // null.
            for (AttrKind kind : values()) {
                if (kind.name.equals(name)) {
                    return kind;
                }
            }
            return null;
        }
    }

    private final AttrKind kind;
    private final int resId;
    private final SkinViewCallback callback;

    public AttrType(AttrKind kind, int resId) {
        this(kind, resId, null);
    }

    /**
     * 自定义属性，由callback设置到view
     */
    public AttrType(int resId, SkinViewCallback callback) {
        this(null, resId, callback);
    }

    private AttrType(AttrKind kind, int resId, SkinViewCallback callback) {
        this.kind = kind;
        this.resId = resId;
        this.callback = callback;
    }

    /**
     * 同一view上的同一属性，后设置的替换先设置的
     */
    public boolean isSameAttr(AttrType other) {
        // The resource id is ignored: two BACKGROUND entries with ids A and B count as the same,
        // and custom entries match only when they share the same callback instance.
        return kind == other.kind && callback == other.callback;
    }

    @SuppressWarnings("unchecked")
    public void apply(View view) {
        SkinManager manager = SkinManager.getInstance();
        if (callback != null) {
            // Custom callbacks always receive the resource fetched as a drawable, whatever its
            // type.
            callback.apply(resId, view, manager.getDrawable(resId));
            return;
        }
        switch (kind) {
            case BACKGROUND:
                Drawable background = manager.getDrawable(resId);
                view.setBackground(background);
                break;
            case SRC:
                // A src on a view that is not an ImageView is left unchanged; text colors likewise
                // need a TextView.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(manager.getDrawable(resId));
                }
                break;
            case TEXT_COLOR:
                if (view instanceof TextView) {
                    ColorStateList colors = manager.getColorStateList(resId);
                    if (colors != null) {
                        ((TextView) view).setTextColor(colors);
                    }
                }
                break;
        }
    }
}
