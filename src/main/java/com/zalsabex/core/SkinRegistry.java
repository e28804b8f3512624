/*
 * Keeps custom skinnable attributes keyed by attribute id, each with the callback that applies it,
 * and turns the registered ones found in a view's layout attributes into AttrType entries for
 * SkinLoader.
 */
package com.zalsabex.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.zalsabex.core.attr.AttrType;
import com.zalsabex.core.attr.SkinViewCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义换肤属性的注册表：属性id对应它的换肤回调
 */
public class SkinRegistry {

    private static final SkinRegistry INSTANCE = new SkinRegistry();

    private final SparseArray<SkinViewCallback> callbacks = new SparseArray<>();

    private SkinRegistry() {
    }

    public static SkinRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * 注册自定义属性，同一属性再次注册时替换原回调
     */
    public void register(int attrResId, SkinViewCallback callback) {
        if (callback == null) {
            // Passing null unregisters the attribute.
            callbacks.remove(attrResId);
        } else {
            callbacks.put(attrResId, callback);
        }
    }

    /**
     * 从布局属性中读出已注册的自定义属性，属性值须引用资源
     */
    public List<AttrType> resolveAttrs(Context context, AttributeSet attrs) {
        List<AttrType> result = new ArrayList<>();
        for (int i = 0; i < callbacks.size(); i++) {
            // One styled-attribute lookup per registered attribute, so the cost for each inflated
            // view grows with the number registered.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{callbacks.keyAt(i)});
            int refId = ta.getResourceId(0, 0);
            ta.recycle();
            // 0 means the attribute is absent or holds a literal value rather than a resource
            // reference, and such attributes are skipped.
            if (refId != 0) {
                result.add(new AttrType(refId, callbacks.valueAt(i)));
            }
        }
        return result;
    }
}
