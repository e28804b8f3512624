/*
 * Pairs a context and skin name with the SkinCallback that resolves the package path; getSkinPath
 * hands both to that callback.
 */
package com.zalsabex.core.loader;

import android.content.Context;

/**
 * 一次皮肤加载请求：皮肤名称和取得皮肤包路径的回调
 */
public class SkinRequest {

    private final Context context;
    private final String skinName;
    private final SkinCallback callback;

    /**
     * Package-private, so requests come from SkinRequestBuilder or other classes of this package.
     */
    SkinRequest(Context context, String skinName, SkinCallback callback) {
        this.context = context;
        this.skinName = skinName;
        this.callback = callback;
    }

    public String getSkinName() {
        return skinName;
    }

    /**
     * 由回调取得皮肤包路径，可能读写文件，须在后台线程调用
     */
    public String getSkinPath() throws Exception {
        return callback.getSkinPath(context, skinName);
    }
}
