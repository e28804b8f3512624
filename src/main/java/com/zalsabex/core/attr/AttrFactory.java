/*
 * Builds an AttrType from a kind and the id it references, giving null for an unknown kind, a zero
 * id, an id the app cannot resolve, or another type such as a dimen.
 */
package com.zalsabex.core.attr;

import android.content.Context;
import android.content.res.Resources;

/**
 * 创建可换肤属性：只有引用颜色或图片资源的属性才能换肤
 */
public class AttrFactory {

    public static AttrType create(Context context, AttrType.AttrKind kind, int resId) {
        // 0 means the attribute holds a literal value, not a resource reference.
        if (kind == null || resId == 0) {
            return null;
        }
        String typeName;
        try {
            // Throws for an id unknown to the app's resources, which yields null below.
            typeName = context.getResources().getResourceTypeName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if ("color".equals(typeName) || "drawable".equals(typeName) || "mipmap".equals(typeName)) {
            return new AttrType(kind, resId);
        }
        return null;
    }
}
