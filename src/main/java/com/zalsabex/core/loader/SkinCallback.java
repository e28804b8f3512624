package com.zalsabex.core.loader;

import android.content.Context;

/**
 * 加载皮肤时回调，取得皮肤包文件的路径；在后台线程调用
 */
public interface SkinCallback {

    /**
     * @param skinName 皮肤包名称
     * @return 皮肤包文件的绝对路径
     */
    String getSkinPath(Context context, String skinName) throws Exception;
}
