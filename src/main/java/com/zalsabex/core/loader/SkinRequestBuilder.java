/*
 * Binds one context and creates a new SkinRequest for each skin name and callback passed to build.
 */
package com.zalsabex.core.loader;

import android.content.Context;

/**
 * 创建皮肤加载请求
 */
public class SkinRequestBuilder {

    private final Context context;

    public SkinRequestBuilder(Context context) {
        this.context = context;
    }

    public SkinRequest build(String skinName, SkinCallback callback) {
        return new SkinRequest(context, skinName, callback);
    }
}
