package com.zalsabex.core.attr;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 自定义属性的换肤回调：布局中带有已注册属性的view，在创建和每次换肤时收到该属性引用的资源
 */
public interface SkinViewCallback<T extends View> {

    /**
     * @param attrValueRefId       属性值引用的资源id
     * @param skinView             带有该属性的view
     * @param attrValueRefDrawable 当前皮肤中该资源对应的Drawable
     */
    void apply(int attrValueRefId, T skinView, Drawable attrValueRefDrawable);
}
